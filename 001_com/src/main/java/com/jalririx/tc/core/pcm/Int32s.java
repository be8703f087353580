package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Implementation of the Int32s type. An Int32s is a signed 32-bit integer.
 * 
 * Internally the class stores the value as an int.
 */
public class Int32s extends AbstractProperty {

	/** The String representation of the property type. */
	private static String TYPE = "Int32s";

	/** The number of bits in a Int32s property. */
	private static final int PROPERTY_SIZE_IN_BITS = 32;

	/** The number of bytes in a Int32s property. */
	private static final int PROPERTY_SIZE_IN_BYTES = PROPERTY_SIZE_IN_BITS / 8;

	private static final int BYTE_SIZE_IN_BITS = 8;
	private static int TWOS_COMPLEMENT = 256;

	/**
	 * The Java int limits, so the natural range is the whole range of the field.
	 */
	private static final int MAX_INT32S = 2147483647;
	private static final int MIN_INT32S = -2147483648;

	/**
	 * The "natural" default, maximum and minimum values of this property at
	 * the XML schema level. These values express what the property can hold
	 * without additional meta data in the PropertyInfo object, which may
	 * restrict them further.
	 */
	private static final String NATURAL_DEFAULT = "0";
	private static final String NATURAL_MAX = Integer.toString(MAX_INT32S);
	private static final String NATURAL_MIN = Integer.toString(MIN_INT32S);

	/**
	 * Internal representation of the current property value.
	 */
	private int[] currentValue;

	public Int32s(PropertyInfo propInfo) {
		super(propInfo);
	}

	public Int32s(PropertyInfo propInfo, boolean isRawData) {
		super(propInfo, isRawData);
	}

	public Int32s(PropertyInfo propInfo, boolean isOptional,
			boolean isFilledByDefault) {
		super(propInfo, isOptional, isFilledByDefault);
	}

	public Int32s(Element rootElement) {
		super(rootElement);
	}

	public Int32s(Element rootElement, boolean isRawData) {
		super(rootElement, isRawData);
	}

	public Int32s(Element rootElement, boolean isOptional,
			boolean isFilledByDefault) {
		super(rootElement, isOptional, isFilledByDefault);
	}

	public void initFirstValue() {

		currentValue = new int[1];

		// Fill with the default value
		propertyInfo.initCurrentValuesWithDefault(currentValue);
	}

	public void populateWithDefault() {
		currentValue = new int[getPropertyInfo().getCount()];
		propertyInfo.initCurrentValuesWithDefault(currentValue);
	}

	public String getValue() {
		return getValue(0);
	}

	public String getValue(int index) {
		String result = "";
		if (index >= 0 && index < currentValue.length) {
			result = Integer.toString(currentValue[index]);
		} else {
			Log.write("ArrayOutOfBounds, Method: getValue(index), Class Int32s",
					"level=error");
		}
		return result;
	}

	public int getPropSizeInBytes() {
		return PROPERTY_SIZE_IN_BYTES;
	}

	public int getNoOfValues() {

		return currentValue.length;
	}

	public byte[] getValueByteArray(int index) {
		byte[] newValueArray = new byte[PROPERTY_SIZE_IN_BYTES];
		if (index >= 0 && index < currentValue.length) {
			for (int i = 0; i < PROPERTY_SIZE_IN_BYTES; i++) {
				// Four bytes, big-endian, with shifts 24, 16, 8 and 0. The mask drops sign
				// extension, so -2 gives {0xFF, 0xFF, 0xFF, 0xFE}.
				newValueArray[i] = (byte) ((currentValue[index] >> (PROPERTY_SIZE_IN_BITS
						- (i + 1) * BYTE_SIZE_IN_BITS)) & 0xff);
			}
		} else {
			newValueArray = null;
			Log.write("ArrayOutOfBounds, Method: getValue(index), Class Int32s",
					"level=error");
		}

		return newValueArray;
	}

	protected int setValueSpecific(String value, int index,
			boolean isWithoutValidation) {
		int res = 0;
		int newValue;

		// TODO - Update error handling
		try {
			// Text beyond the int range makes Integer.decode throw: "-0x80000000" decodes but
			// "0x80000000" does not. The NumberFormatException is caught below.
			newValue = (int) Integer.decode(value);

			if (isWithoutValidation) {
				res = setValuePrivate(newValue, index);
			} else if (propertyInfo.validateValue(newValue)) {
				res = setValuePrivate(newValue, index);
			}

		} catch (IllegalArgumentException e) {
			Log.write(
					"IllegalArgumentException in class Int32s, method setValue() "
							+ e.getMessage(), "level=error");

		}
		return res;
	}

	protected int setValueSpecific(byte[] value, int index) {

		int res = 0;
		// TODO - Cater for byte order
		// TODO - Change error handling

		// Find the int value from the result.
		try {
			int temp = 0;
			int newValue = 0;

			// Unsigned bytes are weighted by powers of 256 in int arithmetic. For four bytes the
			// top product wraps, which yields the two's complement value: {0xFF, 0xFF, 0xFF, 0xFE}
			// gives -16777216 + 16711680 + 65280 + 254 = -2. An empty array gives 0.
			for (int i = 0; i < value.length; i++) {
				temp = value[i];
				if (temp < 0) {
					temp = temp + TWOS_COMPLEMENT;
				}
				newValue = newValue + temp
						* (int) Math.pow(TWOS_COMPLEMENT, (value.length - i - 1));
			}

			Map enumeratedValuesMap = getPropertyInfo().getEnumeratedValues();

			// Without enumerated values the range check decides; with them, the decimal string
			// must be one of the map's values.
			if (enumeratedValuesMap == null) {
				if (propertyInfo.validateValue(newValue)) {
					res = setValuePrivate(newValue, index);
				}

			} else {
				if (enumeratedValuesMap.containsValue(Integer
						.toString(newValue))) {
					res = setValuePrivate(newValue, index);
				}
			}

		} catch (IllegalArgumentException e) {
			Log.write(
					"IllegalArgumentException in class Int32s, method setValue() "
							+ e.getMessage(), "level=error");
		}

		return res;
	}

	/**
	 * Returns 1 for an unchanged slot and 2 otherwise. Length 2 and index 4 give length 5, with
	 * slots 2 and 3 set to defaults. A negative index throws ArrayIndexOutOfBoundsException.
	 */
	private int setValuePrivate(int newValue, int index) {
		int res = 2;
		// Check that the new value fits into the array. If not, resize the
		// array.
		if (index < currentValue.length) {
			if (newValue == currentValue[index]) {
				res = 1;
			} else {
				currentValue[index] = newValue;
			}
		} else if (index == currentValue.length) {
			int[] temp = new int[index + 1];
			System.arraycopy(currentValue, 0, temp, 0, index);
			temp[index] = newValue;
			currentValue = temp;
			temp = null;
		} else {
			int[] temp = new int[index + 1];
			System.arraycopy(currentValue, 0, temp, 0, currentValue.length);
			getPropertyInfo().initCurrentValuesWithDefault(temp,
					currentValue.length, index - 1);
			temp[index] = newValue;
			currentValue = temp;
			temp = null;
		}
		return res;
	}

	public String getSqlType() {
		return "INT";
	}

	public String getNaturalMin() {
		return NATURAL_MIN;
	}

	public String getNaturalMax() {
		return NATURAL_MAX;
	}

	public String getNaturalDefault() {
		return NATURAL_DEFAULT;
	}

	/**
	 * Overloads with a Property parameter, so equals(Object) callers never reach it. An argument
	 * of another class throws ClassCastException.
	 */
	public boolean equals(Property anotherProperty) {
		// This method assumes identity of the PropertyInfo objects. This should
		// be a safe assumption if both property objects are linked to the same
		// ComponentManagement object.
		return (getPropertyInfo() == ((Int32s) anotherProperty)
				.getPropertyInfo() && Arrays.equals(currentValue,
				((Int32s) anotherProperty).currentValue));
	}

	public Object clone() {
		Int32s clone = (Int32s) super.clone();

		// Need to make a deep copy of the current value.
		clone.currentValue = currentValue.clone(); // Only one dimension in
		// an array, so no
		// need to go deeper
		return clone;
	}

	/**
	 * Binds only the first value. An empty array throws ArrayIndexOutOfBoundsException, which is
	 * not caught here.
	 */
	public boolean fillPreparedStatement(PreparedStatement targetStatement,
			int statementParamIndex) {

		boolean res = true;

		try {
			// We are only interested in the first value for this case.
			targetStatement.setInt(statementParamIndex, currentValue[0]);

		} catch (SQLException e) {
			Log.write("Error in fillPreparedStatement: unable to setInt",
					"level=error");
			res = false;

		}

		return res;
	}

	/**
	 * Parameters 1, 2 and 3 must be row id, index and value, in that order.
	 */
	public boolean fillPreparedStmtAtPropIndex(PreparedStatement pStmt,
			int rowId, int index) {
		boolean res = true;

		try {
			pStmt.setInt(1, rowId);
			pStmt.setInt(2, index);
			pStmt.setInt(3, currentValue[index]);

		} catch (SQLException e) {
			Log.write(
					"Error in fillPreparedStatement: unable to setBigDecimal",
					"level=error");
			res = false;

		}

		return res;
	}

	protected boolean setValueFromProperty(Property initializedProperty) {

		boolean isSynched = true;

		// This version of the class assumes, that the array does not
		// need to be sparse. Instead, the array is filled linearly
		// and it is checked whether the value has actually changed.
		if (!Arrays.equals(currentValue,
				((Int32s) initializedProperty).currentValue)) {

				// Copies the source array instead of sharing it, so later writes stay separate.
				currentValue = new int[((Int32s) initializedProperty).currentValue.length];
				System.arraycopy(((Int32s) initializedProperty).currentValue, 0,
						currentValue, 0, currentValue.length);
				synched = false;

		}

		return isSynched;
	}

	public String getType() {
		return TYPE;
	}

	public int setPropertyValueAsInt(int value, int index) {

		// TODO -Can we use the setValueSpecific(String value, int index,
		// boolean isWithoutValidation) version - just pass in (value + ""), and
		// set getPropertyInfo().validateValue(newValue) to true ?
		int newValue, res = 0;

		try {
			// Only an existing index can be written; the array never grows on this path.
			if (index >= 0 && index < currentValue.length) {
				{
					newValue = value;
					if (propertyInfo.validateValue(newValue)) {
						res = setValuePrivate(newValue, index);
					}
				}
			} else {
				throw new IllegalArgumentException("Invalid Index in class Int32s");
			}

		} catch (IllegalArgumentException e) {
			Log.write(
					"IllegalArgumentException in class Int32s, method setValue() "
							+ e.getMessage(), "level=error");
		}

		return res;
	}

	// *** This method is for performance reasons. It is intended for highly
	// iterative applications. This avoids converting
	// the value into a String object.
	public int getPropertyValueAsInt(int i) {

		// -1 is also a storable Int32s value, so a returned -1 alone does not show an out-of-range
		// index; only the log does.
		int result = -1;

		if (i >= 0 && i < currentValue.length) {

			result = currentValue[i];

		} else {

			Log.write(
					"ArrayOutOfBounds, Method: getValue(index), Class Int32s",
					"level=error");
		}

		return result;
	}
	
	public void resizeCurrrentValueArray(int newCapacity) {
        // Requests larger than the property count are ignored.
        if (newCapacity <= getPropertyInfo().getCount()) {
            int[] newArray = new int[newCapacity];
            System.arraycopy(currentValue, 0, newArray, 0, Math.min(currentValue.length, newCapacity));
            currentValue = newArray;
            newArray = null;
        }
    }

}
