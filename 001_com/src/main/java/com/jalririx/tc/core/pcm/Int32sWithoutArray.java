/*
 * Holds one signed 32-bit property value as an int and converts it between text, a 4-byte
 * big-endian array and JDBC statement parameters. The text, byte and int setters check the input
 * against the PropertyInfo rules: a range check, or, for bytes, the enumerated map when one
 * exists. They then store it through setValuePrivate, which returns 2 on a change and 1 when the
 * value is unchanged; rejected input gives 0. Methods that read or write by value index accept
 * only index 0 and log an error otherwise. The propertyInfo and synched fields are inherited from
 * AbstractProperty.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import org.w3c.dom.Element;

public class Int32sWithoutArray extends AbstractProperty {
	private static String TYPE = "Int32s"; //$NON-NLS-1$
	private static final int PROPERTY_SIZE_IN_BITS = 32;
	private static final int PROPERTY_SIZE_IN_BYTES = 4;
	private static final int BYTE_SIZE_IN_BITS = 8;
	/**
	 * Added to a negative signed byte to get its unsigned 0..255 value, and also used as the base
	 * of each byte's weight when decoding; byte -1 becomes 255.
	 */
	private static int TWOS_COMPLEMENT = 256;
	
	private static final int MAX_INT32S = Integer.MAX_VALUE;
	private static final int MIN_INT32S = Integer.MIN_VALUE;
	
	private static final String NATURAL_MAX = Integer.toString(MAX_INT32S);
	private static final String NATURAL_MIN = Integer.toString(MIN_INT32S);
	private static final String NATURAL_DEFAULT = "0"; //$NON-NLS-1$
	
	/**
	 * Zero until initFirstValue or populateWithDefault copies in the PropertyInfo default.
	 */
	private int currentValue;
	
	public Int32sWithoutArray(PropertyInfo m_propertyInfo) {
		super(m_propertyInfo);
	}

	public Int32sWithoutArray(PropertyInfo m_propertyInfo, boolean m_persisted) {
		super(m_propertyInfo, m_persisted);
	}

	public Int32sWithoutArray(PropertyInfo m_propertyInfo, boolean m_persisted,
			boolean m_viewOnly) {
		super(m_propertyInfo, m_persisted, m_viewOnly);
	}
	 

	public Int32sWithoutArray(Element m_propertyElement) {
		super(m_propertyElement);
	}

	public Int32sWithoutArray(Element m_propertyElement, boolean m_synched) {
		super(m_propertyElement, m_synched);
	}

	public Int32sWithoutArray(Element m_propertyElement, boolean m_synched,
			boolean m_viewOnly) {
		super(m_propertyElement, m_synched, m_viewOnly);
	}

	/**
	 * PropertyInfo fills arrays, so a one-element scratch array receives the default and its only
	 * cell becomes currentValue.
	 */
	public void initFirstValue() {
		int[] iValue = new int[1];
		propertyInfo.initCurrentValuesWithDefault(iValue);
		currentValue = iValue[0];
	}
	
	public void populateWithDefault() {		
		initFirstValue();
	}

	public String getValue() {
		String value = Integer.toString(currentValue);	
		return value;
	}
	
	/**
	 * Only index 0 exists; any other index logs an error and returns the empty string instead of
	 * throwing.
	 */
	public String getValue(int index) {
		String value = ""; //$NON-NLS-1$
		if (index != 0) {
			Log.write( "ArrayOutOfBounds, Method: getValue(index), Class Int32sWithoutArray", "level=error"); //$NON-NLS-1$ //$NON-NLS-2$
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
	 * Encodes big-endian: byte k takes the value shifted right by 32-8(k+1) and masked, so 258
	 * gives {0,0,1,2} and -1 gives four 0xFF bytes. A non-zero index logs and returns null.
	 */
	public byte[] getValueByteArray(int index) {
		
		byte[] valueArray = new byte[PROPERTY_SIZE_IN_BYTES];				
		if (index == 0) {
			for (int bytePos = 0; bytePos < valueArray.length; bytePos++) {
				valueArray[bytePos] = (byte) (( currentValue >> (PROPERTY_SIZE_IN_BITS - (bytePos+1)*BYTE_SIZE_IN_BITS)) & 0x000000FF);
			}							
		} else {
			valueArray = null;
			Log.write( "ArrayOutOfBounds, Method: getValue(index), Class Int32sWithoutArray", "level=error"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return valueArray;
	}
	
	/**
	 * Integer.decode accepts hex (0x1F, #1F) and leading-zero octal, so "010" stores 8. Unparsable
	 * text throws NumberFormatException, a subclass of IllegalArgumentException, which is logged
	 * and gives a 0 result. When skipValidation is true, the PropertyInfo range check is bypassed.
	 */
	protected int setValueSpecific(String value, int index, boolean skipValidation) {
		int res = 0;
		try {
			if (index != 0) {
				throw new IllegalArgumentException ("Index must be 0 in");
			}
			
			int intvalue = Integer.decode(value).intValue();		
			if (skipValidation) {
				res = setValuePrivate(intvalue, index);
			} else {
				if (propertyInfo.validateValue(intvalue)) {
					res = setValuePrivate(intvalue, index);
				}
			}
		} catch (IllegalArgumentException e) {
			Log.write("IllegalArgumentException in class Int32sWithoutArray, method setValue() " + e.getMessage(), "level=error"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return res;
	}
	/**
	 * Decodes the bytes as a big-endian unsigned number of any length; {0x01, 0xFF} gives 1*256 +
	 * 255 = 511.
	 */
	protected int setValueSpecific(byte[] value, int index) {
		int res = 0;
		try {
			if (index != 0) {
				throw new IllegalArgumentException ("Index must be 0 in");
			}					
			int numericValue = 0;
			for (int i = 0; i < value.length; i++) {
		    	int aux = value[i];
		    	if (aux < 0) {
		    		aux = aux + TWOS_COMPLEMENT;
		    	}
		    	numericValue = numericValue + aux*(int)Math.pow(TWOS_COMPLEMENT,value.length-i-1);
		    }
			
			/*Check if value is in the enumerated values list, if it's not, it won't be set. */
			Map enumeratedValues = this.getPropertyInfo().getEnumeratedValues();
			// When the property has an enumerated map, the value's decimal text must appear among
			// the map's values, and this replaces the range check; otherwise validateValue
			// decides.
			if (enumeratedValues == null) {
				if (propertyInfo.validateValue(numericValue)) {
					res = setValuePrivate(numericValue, index);
				}
			} else {
				if (enumeratedValues.containsValue(Integer.toString(numericValue))) {
					res = setValuePrivate(numericValue, index);
				}
			}
		} catch (IllegalArgumentException e) {
			Log.write("IllegalArgumentException in class Int32sWithoutArray, method setValue() " + e.getMessage(), "level=error"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return res;
	}
	
	/**
	 * Returns 2 when currentValue changed and 1 when the new value equals the old one; index is
	 * ignored because only one cell exists.
	 */
	private int setValuePrivate(int value, int index) {
		int res = 2;
		if (value != currentValue) {
			//Value is different to the current value. It can be set.
			currentValue = value;
		} else {
			//Current value and discovered value are the same
			res = 1;
		}
		return res;
	}

	public String getSqlType() {
		return "INT"; //$NON-NLS-1$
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
	 * Casts that to this class, so a Property of another class throws ClassCastException;
	 * PropertyInfo is compared by reference.
	 */
	public boolean equals(Property that) {
		boolean result = (this.getPropertyInfo() == ((Int32sWithoutArray) that).getPropertyInfo() && this.currentValue == ((Int32sWithoutArray) that).currentValue);		
		return result;
	}
	
    public Object clone() {
		Int32sWithoutArray newProp = (Int32sWithoutArray) super.clone();
		newProp.currentValue = currentValue;
		return newProp;
	}
    
	/**
	 * Returns false after logging when the driver rejects the parameter, instead of propagating
	 * the SQLException.
	 */
	public boolean fillPreparedStatement (PreparedStatement ps, int columnIndex) {
		boolean result = true;
		try {
			ps.setInt(columnIndex, currentValue);
		} catch (SQLException e) {
			Log.write("Error in fillPreparedStatement: unable to setInt", "level=error"); //$NON-NLS-1$ //$NON-NLS-2$
			result = false;
		}
		return result;
		
	}
	
	/**
	 * Binds three positional parameters in a fixed order: row id, value index, then the value. The
	 * statement must expect them in that order.
	 */
	public boolean fillPreparedStmtAtPropIndex (PreparedStatement ps, int propertyRowId, int indexRow) {
		boolean result = true;
		try {
			ps.setInt(1, propertyRowId);
			ps.setInt(2,indexRow);
			ps.setInt(3, currentValue);
		} catch (SQLException e) {
			Log.write("Error in fillPreparedStatement: unable to setBigDecimal", "level=error"); //$NON-NLS-1$ //$NON-NLS-2$
			result = false;
		}
		
		return result;
	}

	/**
	 * Marks the property unsynchronized only when the value actually changes; copying an equal
	 * value leaves synched as it was. Always returns true.
	 */
	protected boolean setValueFromProperty (Property prop) {
		if (this.currentValue != ((Int32sWithoutArray) prop).currentValue) {
			this.currentValue = ((Int32sWithoutArray) prop).currentValue;
			this.synched = false;
		}
		return true;
	}

	public String getType() {
		return TYPE ;
	}
	
	/**
	 * Unlike the string setter, this one has no bypass: the value must pass validateValue before
	 * setValuePrivate decides between 2 and 1.
	 */
	public int setPropertyValueAsInt(int value, int index) {
		int res =  0;
		try {
			if (index != 0) {
				throw new IllegalArgumentException ("Invalid index in class Int32sWithoutArray, Index must be 0");
			}					
			if (propertyInfo.validateValue(value)) {
				res = setValuePrivate(value, index);
			}
		} catch (IllegalArgumentException e) {
			Log.write("IllegalArgumentException in class Int32sWithoutArray, method setValue() " + e.getMessage(), "level=error"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return res;
	}

	/**
	 * A non-zero index logs an error and returns -1.
	 */
	public int getPropertyValueAsInt(int index) {
		int res =  -1;
		if (index != 0) {
			Log.write( "ArrayOutOfBounds, Method: getValue(index), Class Int32sWithoutArray", "level=error"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			res = currentValue;
		}
		return res;
	}
}
