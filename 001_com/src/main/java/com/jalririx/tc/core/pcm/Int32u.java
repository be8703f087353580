/*
 * Holds an unsigned 32-bit property as a long array, one cell per element, and converts the cells
 * between text, 4-byte big-endian arrays and JDBC parameters. Either initFirstValue (one cell) or
 * populateWithDefault (PropertyInfo count cells) must run first, because the accessors dereference
 * currentValue. Text and byte setters validate the input and then go through setValuePrivate. That
 * method updates a cell, appends one, or grows the array with defaults in the gap, while
 * setPropertyValueAsLong only updates existing cells. The setters return 2 on a change, 1 when
 * unchanged and 0 when rejected.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;

import org.w3c.dom.Element;

public class Int32u extends AbstractProperty {
	private static String TYPE = "Int32u"; //$NON-NLS-1$
	
	private static final int PROPERTY_SIZE_IN_BITS = 32;
	private static final int PROPERTY_SIZE_IN_BYTES = 4;
	private static final int BYTE_SIZE_IN_BITS = 8;
	private static final int TWOS_COMPLEMENT = 256;
	
	/**
	 * 4294967295, the largest unsigned 32-bit value, held in a long because it exceeds
	 * Integer.MAX_VALUE.
	 */
	private static final long MAX_INT32U = Long.parseLong("ffffffff", 16); //$NON-NLS-1$
	private static final long MIN_INT32U = 0;
	
	private static final String NATURAL_DEFAULT = "0"; //$NON-NLS-1$
	private static final String NATURAL_MIN = "0"; //$NON-NLS-1$
	private static final String NATURAL_MAX = Long.toString(MAX_INT32U);	
		
	/**
	 * One entry per array element; its length is the count of values. setValuePrivate can grow it
	 * and resizeCurrrentValueArray can resize it.
	 */
	private long[] currentValue;
	
	public Int32u(PropertyInfo m_propertyInfo) {
		super(m_propertyInfo);
	}

	public Int32u(PropertyInfo m_propertyInfo, boolean m_persisted) {
		super(m_propertyInfo, m_persisted);
	}

	public Int32u(PropertyInfo m_propertyInfo, boolean m_persisted,
			boolean m_viewOnly) {
		super(m_propertyInfo, m_persisted, m_viewOnly);
	}
	 

	public Int32u(Element m_propertyElement) {
		super(m_propertyElement);
	}

	public Int32u(Element m_propertyElement, boolean m_synched) {
		super(m_propertyElement, m_synched);
	}

	public Int32u(Element m_propertyElement, boolean m_synched,
			boolean m_viewOnly) {
		super(m_propertyElement, m_synched, m_viewOnly);
	}
	
	public void initFirstValue() {
		this.currentValue = new long[1];
		propertyInfo.initCurrentValuesWithDefault(currentValue);
	}
	
	public void populateWithDefault() {
		// Sized by PropertyInfo.getCount(), unlike initFirstValue, which always creates one cell.
		this.currentValue = new long[this.getPropertyInfo().getCount()];
		propertyInfo.initCurrentValuesWithDefault(currentValue);
		
	}
	
	public String getValue() {
		return getValue(0);
	}

	/**
	 * An out-of-range index logs an error and yields the empty string.
	 */
	public String getValue(int index) {
		String value = ""; //$NON-NLS-1$
		if (index >= 0 && index < currentValue.length) {
			value = Long.toString(currentValue[index]);
		} else {
			Log.write( "ArrayOutOfBounds, Method: getValue(index), Class Int32u", "level=error"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return value;
	}
	
	public int getPropSizeInBytes() {
		return PROPERTY_SIZE_IN_BYTES;
	}
	
	public int getNoOfValues() {
		return currentValue.length;
	}
	
	/**
	 * Big-endian, 4 bytes per cell: the long is shifted by 24, 16, 8 and 0 and masked, so
	 * 4294967295 gives four 0xFF bytes and 258 gives {0,0,1,2}. Bits above the low 32 are dropped.
	 */
	public byte[] getValueByteArray(int index) {
		
		byte[] valueArray = new byte[PROPERTY_SIZE_IN_BYTES];
		
		if (index >=0 && index < currentValue.length) {
			
			for (int bytePos = 0; bytePos < valueArray.length; bytePos++) {
				valueArray[bytePos] = (byte) (( currentValue[index] >> (PROPERTY_SIZE_IN_BITS - (bytePos+1)*BYTE_SIZE_IN_BITS)) & 0x000000FF);
			}			
		} else {
			valueArray = null;
			Log.write( "ArrayOutOfBounds, Method: getValue(index), Class Int32u", "level=error"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return valueArray;
	}
	
	/**
	 * Writes every cell back to back from targetIndex, with cell k at targetIndex+4k. With two
	 * cells and targetIndex 10, bytes 10 to 17 are written, so target needs 4*length bytes past
	 * targetIndex.
	 */
	public void getValueByteArray(byte[] target, int targetIndex) {
		int valCtr = 0;
		int totalValues = currentValue.length;
				
		while (valCtr < totalValues) {

			for (int bytePos = 0; bytePos < PROPERTY_SIZE_IN_BYTES; bytePos++) {
				target[targetIndex + PROPERTY_SIZE_IN_BYTES*(valCtr+1) - PROPERTY_SIZE_IN_BYTES + bytePos] = (byte) (( currentValue[valCtr] >> (PROPERTY_SIZE_IN_BITS - (bytePos+1)*BYTE_SIZE_IN_BITS)) & 0x000000FF);
			}
			valCtr++;
		}			
	}
	
	/**
	 * There is no index check here: setValuePrivate accepts an index at or beyond the current
	 * length and grows the array.
	 */
	protected int setValueSpecific(String value, int index, boolean skipValidation) {
		int res = 0;
		try {			
			if (skipValidation) {
				res = setValuePrivate(Long.decode(value).longValue(), index);
			} else {
				// True only when the text contains no '.', since the replace changes the string
				// otherwise. Dotted text is parsed as a double and truncated toward zero, so
				// "12.9" stores 12. In the skipValidation branch above, Long.decode rejects such
				// text and the NumberFormatException is logged with a 0 result.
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
			Log.write( "IllegalArgumentException in class Int32u, method setValue() " + e.getMessage(), "level=error"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return res;
	}
	
	/**
	 * Decodes big-endian unsigned in long arithmetic so that four bytes up to 0xFFFFFFFF fit:
	 * {0xFF,0xFF,0xFF,0xFF} gives 4294967295.
	 */
	protected int setValueSpecific(byte[] value, int index) {
		int res = 0;
		try {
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
			// With an enumerated map, the value's decimal text must be among the map's values;
			// without one, validateValue applies.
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
			Log.write( "IllegalArgumentException in class Int32u, method setValue() " + e.getMessage(), "level=error"); //$NON-NLS-1$ //$NON-NLS-2$
		}		
		
		return res;
	}
	
	/**
	 * Three cases by index. An index inside the array updates that cell, returning 1 if the value
	 * is equal. An index exactly at the end appends a cell. An index beyond the end grows the
	 * array to index+1 and fills the gap with defaults: length 2 and index 4 copies cells 0-1,
	 * defaults 2-3 and stores the value at 4. Growth returns 2.
	 */
	private int setValuePrivate(long value, int index) {
		int res = 2;

		if (index < currentValue.length) {
			//Cell already exists in object.
			if (value != currentValue[index]) {
				//Value is different to the current value. It can be set.
				currentValue[index] = value;					
			} else {
				//Set value is the same as the original, this does not modify the current value. 
				res = 1;
			}
		} else if (index == currentValue.length) {
			//Cell is the next after the current last cell. 
			long[] newValues = new long[index+1];
			System.arraycopy(currentValue,0,newValues,0,index);
			newValues[index] = value;
			currentValue = newValues;
			newValues = null;
		} else {
			long[] newValues = new long[index+1];
			System.arraycopy(currentValue,0,newValues,0,currentValue.length);
			// Asks PropertyInfo to default the cells from the old length to index-1, the gap
			// before the new value; the copied cells keep their values.
			propertyInfo.initCurrentValuesWithDefault(newValues,currentValue.length,index-1);
			newValues[index] = value;
			currentValue = newValues;					
			newValues = null;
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

	public boolean equals(Property that) {
		// Arrays.equals compares the length and every cell, and PropertyInfo is compared by
		// reference. A non-Int32u argument throws ClassCastException.
		boolean result = (this.getPropertyInfo() == ((Int32u) that).getPropertyInfo() && Arrays.equals(this.currentValue, ((Int32u) that).currentValue));		
		return result;
	}
	
    public Object clone() {
		Int32u newProp = (Int32u) super.clone();
		// The array is cloned so the copy and the original do not share cells; an in-place update
		// on one leaves the other unchanged.
		newProp.currentValue = currentValue.clone();
		return newProp;
	}
    
	public boolean fillPreparedStatement (PreparedStatement ps, int columnIndex) {
		boolean result = true;
		try {
			// Only cell 0 is bound, as a double, which represents every 32-bit unsigned value
			// exactly.
			ps.setDouble(columnIndex, (double) currentValue[0]);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.write ("Error in fillPreparedStatement: unable to setLong", "level=error"); //$NON-NLS-1$ //$NON-NLS-2$
			result = false;
		}
		return result;
		
	}
	
	public boolean fillPreparedStmtAtPropIndex (PreparedStatement ps, int propertyRowId, int indexRow) {
		boolean result = true;
		try {
			ps.setInt(1, propertyRowId);
			ps.setInt(2,indexRow);
			// indexRow both selects the cell and is bound as parameter 2, so it must be a valid
			// cell index.
			ps.setDouble(3, (double) currentValue[indexRow]);
		} catch (SQLException e) {
			Log.write ("Error in fillPreparedStatement: unable to setBigDecimal", "level=error"); //$NON-NLS-1$ //$NON-NLS-2$
			result = false;
		}
		
		return result;
	}

	protected boolean setValueFromProperty (Property prop) {
		// Copies into a fresh array so this property never shares the source's array. synched is
		// cleared only when the contents differed.
		if (!Arrays.equals(this.currentValue, ((Int32u) prop).currentValue)) {
			this.currentValue = new long[((Int32u) prop).currentValue.length];
			System.arraycopy(((Int32u) prop).currentValue,0,this.currentValue,0,this.currentValue.length);
			this.synched = false;
		}
		return true;
	}

	public String getType() {
		return TYPE;
	}

	public int setPropertyValueAsLong(long value, int index) {
		int res = 0;

		try {
			// Unlike the text and byte setters, this one cannot grow the array: the index must
			// name an existing cell.
			if (index < 0 || index >= currentValue.length) {
				throw new IllegalArgumentException ("Invalid index in class Int32u,");
			}					
			if (propertyInfo.validateValue(value)) {
				res = setValuePrivate(value, index);
			}
		} catch (IllegalArgumentException e) {
			Log.write( "IllegalArgumentException in class Int32u, method setValue() " + e.getMessage(), "level=error"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return res;
	}
	
	public long getPropertyValueAsLong(int index) {
		long res = -1;

		// An out-of-range index logs an error and returns -1.
		if (index < 0 || index >= currentValue.length) {
			Log.write( "ArrayOutOfBounds, Method: getValue(index), Class Int32u", "level=error"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			res = currentValue[index];
		}
		
		return res;
	}

	/**
	 * Ignored when newSize exceeds PropertyInfo.getCount(). Shrinking keeps the first newSize
	 * cells, while growing pads with zeros rather than defaults: length 3 resized to 5 keeps cells
	 * 0-2 and sets 3-4 to 0.
	 */
	public void resizeCurrrentValueArray(int newSize) {
		if ( newSize <= this.getPropertyInfo().getCount()) {
			long[] newCurrentValue = new long[newSize];
			System.arraycopy(currentValue,0,newCurrentValue,0,Math.min(newSize, currentValue.length));
			currentValue = newCurrentValue;
		}
	}
}
