/*
 * Holds one 64-bit counter as a property and converts it between forms. loadValue parses strings
 * into currentValue, and the getters render that same field as a decimal string, a six-digit
 * zero-padded string or an eight-byte big-endian array, while the JDBC methods bind it with
 * setLong. Only array index 0 is accepted, since the property carries a single value. A clone gets
 * its value reset from its property info's long default.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.w3c.dom.Element;

public class AutoNumber extends AbstractProperty {
	private static String TYPE = "AutoNumber";
	private static final int PROPERTY_SIZE_IN_BITS = 64;
	private static final int PROPERTY_SIZE_IN_BYTES = 8;
	private static final int BYTE_SIZE_IN_BITS = 8;
	private static final int TWOS_COMPLEMENT = 256;

	private static final String NATURAL_MAX = Long.toString(Long.MAX_VALUE);
	private static final String NATURAL_MIN = Long.toString(Long.MIN_VALUE);
	private static final String NATURAL_DEFAULT = "0";

	private static final int FORMAT_DIGITS = 6;
	/**
	 * The single stored value; every getter, formatter and JDBC method reads it, and only
	 * initFirstValue, populateWithDefault and the loadValue overloads write it.
	 */
	private long currentValue;

	public AutoNumber(PropertyInfo propertyInfoRef) {
		super(propertyInfoRef, true);
	}

	public AutoNumber(PropertyInfo propertyInfoRef, boolean ignoreInstCount) {
		super(propertyInfoRef, false);
	}

	public AutoNumber(PropertyInfo propertyInfoRef, boolean ignoreInstCount, boolean sharedReference) {
		super(propertyInfoRef, false, sharedReference);
	}

	public AutoNumber(Element element) {
		super(element);
	}

	public AutoNumber(Element element, boolean sharedReference) {
		super(element, sharedReference);
	}

	public AutoNumber(Element element, boolean ignoreInstCount, boolean sharedReference) {
		super(element, ignoreInstCount, sharedReference);
	}

	public void initFirstValue() {
		this.currentValue = 0L;
	}

	public void populateWithDefault() {
		this.currentValue = 0L;
	}

	// We do not use default value at present for AutoNumber
	public void initLocalDefault(String defaultValue) {
	}

	public byte[] getValueByteArray(int arrayIndex) {
		byte[] value = new byte[PROPERTY_SIZE_IN_BYTES];
		if (arrayIndex == 0) {
			// big-endian byte order
			for (int i = 0; i < PROPERTY_SIZE_IN_BYTES; i++) {
				// Byte i takes the bits shifted right by 56 - 8*i, so byte 0 is the most
				// significant. Example: 258 gives 0,0,0,0,0,0,1,2.
				value[i] = (byte) ((currentValue >> (PROPERTY_SIZE_IN_BITS - ((i + 1) * BYTE_SIZE_IN_BITS))) & 0xffL);
			}
		} else {
			// Any index other than 0 yields null after logging, so callers must check for null.
			value = null;
			Log.write("ArrayOutOfBounds, Method: getValue(index), Class AutoNumber", "level=error");
		}
		return value;
	}

	public String getValue() {
		return getValue(0);
	}

	public String getValue(int index) {
		// The index is not checked here, unlike getValueByteArray; every index returns the one
		// value.
		return String.valueOf(currentValue);
	}

	public boolean setValueCheckId(String value, int arrayIndex) {
		return false;
	}

	public boolean setValueCheckId(String value, int noOfValues, int arrayIndex) {
		return false;
	}

	protected int setValueSpecific(byte[] value, int noOfValues) {
		return 0;
	}

	protected int setValueSpecific(String value, int noOfValues, boolean ignoreArray) {
		return 0;
	}

	protected boolean loadValue(String value) {
		boolean success = false;
		long longValue;

		// A null value throws inside the try, so it is logged and gives false rather than
		// propagating.
		try {
			// Values containing a decimal point (e.g. exponent form such as
			// 2.345678222E9) are parsed as double and truncated.
			if (value.equals(value.replace('.', ' '))) { // looks like integer
														 // or long
				longValue = Long.decode(value).longValue();
			} else {
				// The cast truncates toward zero, so "-2.7" becomes -2, and doubles beyond the
				// long range clamp to Long.MIN_VALUE or Long.MAX_VALUE.
				longValue = (long) Double.parseDouble(value);
			}
			// Assigned only after parsing succeeds, so a failed load leaves the previous value in
			// place.
			currentValue = longValue;
			success = true;
		} catch (Exception e) {
			Log.write("Illegalvalue of AutoNumber " + e.getMessage(), "level=error");
		}
		return success;
	}

	public boolean loadValue(String value, int arrayIndex) {
		boolean success = false;
		if (arrayIndex != 0) {
			Log.write("ArrayOutOfBounds, Method: loadValue(value,index), Class AutoNumber", "level=error");
		} else {
			success = loadValue(value);
		}
		return success;
	}

	public String getSqlType() {
		return "INT";
	}

	public String validateElementContent(String value) throws IllegalArgumentException {
		try {
			// Only checks that Long.decode accepts the text, including hex forms such as "0x1F";
			// the input is returned unchanged, not normalised.
			long longValue = Long.decode(value).longValue();
		} catch (Exception e) {
			throw new IllegalArgumentException("Error in ValidateElement AutoNumber " + e.getMessage());
		}
		return value;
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

	public boolean equals(Property object) {
		// Property infos are compared by identity, so two numbers from separate but equal infos
		// differ; a non-AutoNumber argument raises ClassCastException.
		return getPropertyInfo() == ((AutoNumber) object).getPropertyInfo()
				&& currentValue == ((AutoNumber) object).currentValue;
	}

	public int getPropSizeInBytes() {
		return PROPERTY_SIZE_IN_BYTES;
	}

	public int getNoOfValues() {
		return 1;
	}

	public boolean fillPreparedStatement(PreparedStatement pStmt, int index) {
		boolean success = false;
		try {
			// The long is sent as a long, so every 64-bit value is passed exactly.
			pStmt.setLong(index, this.currentValue);
			success = true;
		} catch (SQLException sqle) {
			Log.write("Error in fillPreparedStatement: unable to setLong", "level=error");
		}
		return success;
	}

	public boolean fillPreparedStmtAtPropIndex(PreparedStatement pstStmt, int portIndex, int propIndex) {
		boolean success = false;
		try {
			// Parameter positions are fixed: 1 is the port index, 2 the property index, 3 the
			// value.
			pstStmt.setInt(1, portIndex);
			pstStmt.setInt(2, propIndex);
			pstStmt.setLong(3, this.currentValue);
			success = true;
		} catch (SQLException sqle) {
			Log.write("Error in fillPreparedStatement: unable to setBigDecimal", "level=error");
		}
		return success;

	}

	public synchronized Object clone() {

		AutoNumber cloneObj = (AutoNumber) super.clone();
		cloneObj.getPropertyInfo().setDefaultValue();
		// The info must be a PropertyInfoAutoNumber or the cast fails; the clone's value comes
		// from its long default, not from the original's currentValue.
		cloneObj.loadValue(((PropertyInfoAutoNumber) cloneObj.getPropertyInfo()).getLongDefaultValue());

		return cloneObj;
	}

	protected boolean setValueFromProperty(Property propertyRef) {
		return false;
	}

	public String getType() {
		return TYPE;
	}

	static String ZEROS1 = "0";
	static String ZEROS2 = "00";
	static String ZEROS3 = "000";
	static String ZEROS4 = "0000";
	static String ZEROS5 = "00000";

	// Pads the value with leading zeros to six digits
	public String getFormattedValue() {
		// Example: 42 gives "000042" and 123456 gives "123456"; values of 100000 or more are not
		// padded.
		if (currentValue < 10) {
			return ZEROS5 + currentValue;
		} else if (currentValue < 100) {
			return ZEROS4 + currentValue;
		} else if (currentValue < 1000) {
			return ZEROS3 + currentValue;
		} else if (currentValue < 10000) {
			return ZEROS2 + currentValue;
		} else if (currentValue < 100000) {
			return ZEROS1 + currentValue;
		} else
			return Long.toString(currentValue);
	}

	/**
	 * Sets the value directly with no parsing or range check, so it always succeeds.
	 */
	protected boolean loadValue(long value)
	{
		currentValue = value;
		return true;
	}
}
