/*
 * Holds one unsigned 32-bit property value in a long and converts it between text, a 4-byte
 * big-endian array and JDBC parameters. The text and byte setters reject any index but 0 and apply
 * the PropertyInfo checks: the range, or, for bytes, the enumerated map when one exists. They
 * store through setValuePrivate, which returns 2 on a change and 1 when the value is unchanged;
 * rejected input yields 0. getType returns "Int32u", the same text as the Int32u class.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import org.w3c.dom.Element;

public class Int32uWithoutArray extends AbstractProperty {
	private static String TYPE = "Int32u"; //$NON-NLS-1$
	
	private static final int PROPERTY_SIZE_IN_BITS = 32;
	private static final int PROPERTY_SIZE_IN_BYTES = 4;
	private static final int BYTE_SIZE_IN_BITS = 8;
	private static final int TWOS_COMPLEMENT = 256;
	
	/**
	 * 4294967295 as a long, the upper end of the unsigned 32-bit range.
	 */
	private static final long MAX_INT32U = Long.parseLong("ffffffff", 16); //$NON-NLS-1$
	private static final long MIN_INT32U = 0;
	
	private static final String NATURAL_DEFAULT = "0"; //$NON-NLS-1$
	private static final String NATURAL_MIN = "0"; //$NON-NLS-1$
	private static final String NATURAL_MAX = Long.toString(MAX_INT32U);	
		
	/**
	 * Zero until initFirstValue or populateWithDefault stores the PropertyInfo default.
	 */
	private long currentValue;
	
	public Int32uWithoutArray(PropertyInfo m_propertyInfo) {
		super(m_propertyInfo);
	}

	public Int32uWithoutArray(PropertyInfo m_propertyInfo, boolean m_persisted) {
		super(m_propertyInfo, m_persisted);
	}

	public Int32uWithoutArray(PropertyInfo m_propertyInfo, boolean m_persisted,
			boolean m_viewOnly) {
		super(m_propertyInfo, m_persisted, m_viewOnly);
	}
	 

	public Int32uWithoutArray(Element m_propertyElement) {
		super(m_propertyElement);
	}

	public Int32uWithoutArray(Element m_propertyElement, boolean m_synched) {
		super(m_propertyElement, m_synched);
	}

	public Int32uWithoutArray(Element m_propertyElement, boolean m_synched,
			boolean m_viewOnly) {
		super(m_propertyElement, m_synched, m_viewOnly);
	}
	
	/**
	 * PropertyInfo fills arrays, so a one-element scratch array carries the default into the long
	 * field.
	 */
	public void initFirstValue() {
		long uValue[];
		uValue = new long[1];
		propertyInfo.initCurrentValuesWithDefault(uValue);
		currentValue = uValue[0];
		uValue = null;
	}
	
	public void populateWithDefault() {
		initFirstValue();
	}
	
	public String getValue() {
		String value = Long.toString(currentValue);		
		return value;
	}

	/**
	 * Only index 0 exists; any other index logs an error and returns the empty string.
	 */
	public String getValue(int index) {
		String value = ""; //$NON-NLS-1$
		if (index != 0) {
			Log.write( "ArrayOutOfBounds, Method: getValue(index), Class Int32uWithoutArray", "level=error"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			value = getValue();
		}
		
		return value;
	}
	
	public int getPropSizeInBytes() {
		return PROPERTY_SIZE_IN_BYTES;
	}
	
	public int getNoOfValues() {
		return 1;
	}
	
	/**
	 * Shifts by 24, 16, 8 and 0 and masks, so only the low 32 bits reach the bytes: 4294967295
	 * becomes four 0xFF bytes. A non-zero index logs and returns null.
	 */
	public byte[] getValueByteArray(int index) {
		
		byte[] valueArray = new byte[PROPERTY_SIZE_IN_BYTES];
		
		if (index == 0) {
			for (int bytePos = 0; bytePos < valueArray.length; bytePos++) {
				valueArray[bytePos] = (byte) (( currentValue >> (PROPERTY_SIZE_IN_BITS - (bytePos+1)*BYTE_SIZE_IN_BITS)) & 0x000000FF);
			}			
		} else {
			valueArray = null;
			Log.write( "ArrayOutOfBounds, Method: getValue(index), Class Int32u", "level=error"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return valueArray;
	}
	
	/**
	 * The loop runs once because totalValues is 1, writing target[targetIndex] through
	 * target[targetIndex+3] big-endian.
	 */
	public void getValueByteArray(byte[] target, int targetIndex) {
		int valCtr = 0;
		int totalValues = 1;
				
		while (valCtr < totalValues) {

			for (int bytePos = 0; bytePos < PROPERTY_SIZE_IN_BYTES; bytePos++) {
				target[targetIndex + PROPERTY_SIZE_IN_BYTES*(valCtr+1) - PROPERTY_SIZE_IN_BYTES + bytePos] = (byte) (( currentValue >> (PROPERTY_SIZE_IN_BITS - (bytePos+1)*BYTE_SIZE_IN_BITS)) & 0x000000FF);
			}
			valCtr++;
		}			
	}
	
	/**
	 * The index is checked before parsing, so a bad index is logged even when the text is valid.
	 */
	protected int setValueSpecific(String value, int index, boolean skipValidation) {
		int res = 0;
		try {			
			if (index != 0) {
				throw new IllegalArgumentException ("Index must be 0");
			}			
			
			if (skipValidation) {
				res = setValuePrivate(Long.decode(value).longValue(), index);
			} else {
				// Text without '.' goes through Long.decode, which accepts hex and octal forms
				// ("0x10" is 16). Text with '.' is parsed as a double and truncated, so "7.99"
				// stores 7. The skipValidation branch above has no such split and logs dotted text
				// as a NumberFormatException.
				if (value.equals(value.replace('.', ' '))) {
					long longvalue = Long.decode(value).longValue();		
					if (propertyInfo.validateValue(longvalue)) {
						res = setValuePrivate(longvalue, index);
					}
				} else {
					long longvalue = (long) Double.parseDouble(value);		
					if (propertyInfo.validateValue(longvalue)) {
						res = setValuePrivate(longvalue, index);
					}
				}
			}
		} catch (IllegalArgumentException e) {
			Log.write( "IllegalArgumentException in class Int32uWithoutArray, method setValue() " + e.getMessage(), "level=error"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return res;
	}
	
	/**
	 * Big-endian unsigned decoding in long: {0x80,0,0,0} gives 128*16777216 = 2147483648, which
	 * fits here but not in an int.
	 */
	protected int setValueSpecific(byte[] value, int index) {
		int res = 0;
		try {			
			if (index != 0) {
				throw new IllegalArgumentException ("Index must be 0");
			}			
			
			long numericValue = 0;
			long aux = 0;
			for (int i = 0; i < value.length; i++) {
		    	aux = value[i];
		    	if (aux < 0) {
		    		aux = aux + TWOS_COMPLEMENT;
		    	}
		    	numericValue = numericValue + aux*(long)Math.pow(TWOS_COMPLEMENT,value.length-i-1);
		    }
			
			/*Check if value is in the enumerated values list, if it's not, it won't be set. */
			Map enumeratedValues = this.getPropertyInfo().getEnumeratedValues();
			// An enumerated map, when present, replaces the range check: the value's decimal text
			// must be among the map's values.
			if (enumeratedValues == null) {
				if (propertyInfo.validateValue(numericValue)) {
					res = setValuePrivate(numericValue, index);
				}
			} else {
				if (enumeratedValues.containsValue(Long.toString(numericValue))) {
					res = setValuePrivate(numericValue, index);
				}
			}		
		} catch (IllegalArgumentException e) {
			Log.write( "IllegalArgumentException in class Int32uWithoutArray, method setValue() " + e.getMessage(), "level=error"); //$NON-NLS-1$ //$NON-NLS-2$
		}		
		
		return res;
	}
	
	/**
	 * 2 means currentValue changed and 1 means it already held this value; index is not used
	 * because only one cell exists.
	 */
	private int setValuePrivate(long value, int index) {
		int res = 2;

		if (currentValue == value) {
			res = 1;
		} else {
			currentValue = value;
		}
		
		return res;
	}

	public String getSqlType() {
		return "NUMERIC"; //$NON-NLS-1$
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
	 * Casts that to this class, so a different Property class throws ClassCastException, and
	 * compares PropertyInfo by reference.
	 */
	public boolean equals(Property that) {
		boolean result = (this.getPropertyInfo() == ((Int32uWithoutArray) that).getPropertyInfo() && this.currentValue == ((Int32uWithoutArray) that).currentValue);		
		return result;
	}
	
    public Object clone() {
		Int32uWithoutArray newProp = (Int32uWithoutArray) super.clone();
		newProp.currentValue = currentValue;
		return newProp;
	}
    
	public boolean fillPreparedStatement (PreparedStatement ps, int columnIndex) {
		boolean result = true;
		try {
			// Bound as a double, which holds every 32-bit unsigned value exactly. On failure it
			// prints the stack trace, logs and returns false.
			ps.setDouble(columnIndex, (double) currentValue);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.write ("Error in fillPreparedStatement: unable to setLong", "level=error"); //$NON-NLS-1$ //$NON-NLS-2$
			result = false;
		}
		return result;
		
	}
	
	/**
	 * Parameters 1 to 3 are the row id, indexRow and the value; indexRow is only bound and never
	 * used to pick a value.
	 */
	public boolean fillPreparedStmtAtPropIndex (PreparedStatement ps, int propertyRowId, int indexRow) {
		boolean result = true;
		try {
			ps.setInt(1, propertyRowId);
			ps.setInt(2,indexRow);
			ps.setDouble(3, (double) currentValue);
		} catch (SQLException e) {
			Log.write ("Error in fillPreparedStatement: unable to setBigDecimal", "level=error"); //$NON-NLS-1$ //$NON-NLS-2$
			result = false;
		}
		
		return result;
	}

	/**
	 * Clears synched only when the copied value differs; always returns true.
	 */
	protected boolean setValueFromProperty (Property prop) {
		if (this.currentValue != ((Int32uWithoutArray) prop).currentValue) {
			this.currentValue = ((Int32uWithoutArray) prop).currentValue;
			this.synched = false;
		}

		return true;
	}

	public String getType() {
		return TYPE;
	}

	/**
	 * Unlike the string setter, validation cannot be skipped here, and any index but 0 is logged
	 * with a 0 result.
	 */
	public int setPropertyValueAsLong(long value, int index) {
		int res = 0;

		try {
			if (index != 0) {
				throw new IllegalArgumentException ("Invalid Index in class Int32sWithoutArray, Index must be 0");
			}					
			if (propertyInfo.validateValue(value)) {
				res = setValuePrivate(value, index);
			}
		} catch (IllegalArgumentException e) {
			Log.write( "IllegalArgumentException in class Int32uWithoutArray, method setValue() " + e.getMessage(), "level=error"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return res;
	}
	
	/**
	 * Returns -1 after logging for any index but 0.
	 */
	public long getPropertyValueAsLong(int index) {
		long res = -1;

		if (index != 0) {
			Log.write( "ArrayOutOfBounds, Method: getValue(index), Class Int32uWithoutArray", "level=error"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			res = currentValue;
		}
		
		return res;
	}
}
