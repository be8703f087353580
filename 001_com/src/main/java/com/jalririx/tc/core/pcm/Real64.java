/*
 * Holds one or more double values for a property described by a PropertyInfo, built from that info
 * or from an XML element through AbstractProperty. Values are read and written as decimal strings
 * or as 8-byte big-endian IEEE 754 bit patterns, and bound to JDBC prepared statements. Every
 * accepted write goes through setValuePrivate, which grows the array when the index is past its
 * end. The setValueSpecific methods return 2 for a changed or added value, 1 for an unchanged one
 * and 0 for rejected input.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

public class Real64 extends AbstractProperty {

	private static String TYPE="Real64";
	private final static int PROPERTY_SIZE_IN_BITS = 64;
	private final static int PROPERTY_SIZE_IN_BYTES = 8;
	private final static int BYTE_SIZE_IN_BITS = 8;
	/**
	 * 256, the byte range: adding it to a negative byte gives the unsigned value, and it is the
	 * factor between byte positions when a long is rebuilt.
	 */
	private final static int TWOS_COMPLEMENT = 1 << BYTE_SIZE_IN_BITS;
	private final static double MAX_VALUE= Double.POSITIVE_INFINITY;
	private final static double MIN_VALUE= Double.NEGATIVE_INFINITY;
	private final static String NATURAL_MAX= Double.toString(Double.POSITIVE_INFINITY);
	private final static String NATURAL_MIN= Double.toString(Double.NEGATIVE_INFINITY);
	private final static String NATURAL_DEFAULT= "0";

	private double currentValue[];

	
	public Real64(PropertyInfo propertyInfo, boolean permanent, boolean callAtPopulate) {
		super(propertyInfo, permanent, callAtPopulate);
	}

	public Real64(PropertyInfo propertyInfo, boolean permanent) {
		super(propertyInfo, permanent);
	}

	public Real64(PropertyInfo propertyInfo) {
		super(propertyInfo);
	}

	public Real64(Element e, boolean permanent, boolean callAtPopulate) {
		super(e, permanent, callAtPopulate);
	}

	public Real64(Element e,  boolean permanent) {
		super(e, permanent);
	}

	public Real64(Element e) {
		super(e);
	}
	
	public void initFirstValue() {
		currentValue = new double[1];
		propertyInfo.initCurrentValuesWithDefault(currentValue);
	}
	
	public void populateWithDefault() {
		currentValue = new double[getPropertyInfo().getCount()];
		propertyInfo.initCurrentValuesWithDefault(currentValue);
	}
	
	/**
	 * Text that is not a number throws NumberFormatException, which setValueSpecific catches as an
	 * IllegalArgumentException; a null value throws NullPointerException, which is not caught.
	 */
	private double getDouble(String value) {

		if (value.equals("Infinity")) {
			return Double.POSITIVE_INFINITY;
		} else if (value.equals("-Infinity")) {
			return Double.NEGATIVE_INFINITY;
		} else {
			return Double.parseDouble(value);
		}
	}
	
	public String getValue() {
		return getValue(0);
	}
	
	public int getPropSizeInBytes() {
			return PROPERTY_SIZE_IN_BYTES;
	}
	
	public int getNoOfValues() {
		return (currentValue.length); 
	}
	
	public String getValue(int index) {

		String result = "";
		// An index must be below both the declared count and the current array length; otherwise
		// the empty string is returned after logging.
		if (index < 0 || index >= getPropertyInfo().getCount() || index >= currentValue.length) {
			Log.write("ArrayOutOfBounds, Method: getValue(index), Class Real64", "level=error");
		} else { 
			
			result = Double.toString(currentValue[index]);
		}
		return result;	
	}
	
	public byte[] getValueByteArray(int index) {
		int j = 0;
		byte[] b = new byte[PROPERTY_SIZE_IN_BYTES];
		if (index < 0 || index >= getPropertyInfo().getCount() || index >= currentValue.length) {
			Log.write("ArrayOutOfBounds, Method: getValue(index), Class Real64", "level=error");
			b=null;
		} else {	
			// Raw IEEE 754 bits: 1.0 gives 0x3FF0000000000000, whose binary string has 62 digits,
			// so the loop below pads it with two leading zeros.
			long value = Double.doubleToLongBits(currentValue[index]);
			
			String result = Long.toBinaryString(value); 
			
			// Prepend string with '0's
			while ( result.length() != PROPERTY_SIZE_IN_BITS ) {
				result = "0" + result;
			}
			// Convert each 8-character chunk of the bit string into one byte
			for (int i = 0; i <= PROPERTY_SIZE_IN_BITS-BYTE_SIZE_IN_BITS; i+=BYTE_SIZE_IN_BITS-1, ++i) {
				int x = Integer.valueOf(result.substring(i, i+BYTE_SIZE_IN_BITS), 2);
				b[j] = (byte) x;
				++j;
			}
		}
		return b;	
	}

	/**
	 * Returns 0 when the text does not parse or validation rejects it; skipValidation bypasses the
	 * PropertyInfo check but not the parse.
	 */
	protected int setValueSpecific(String value, int index, boolean skipValidation) {
		int result = 0;
		try {
			double d = getDouble(value);
			if (skipValidation) {
				result = setValuePrivate(d, index);
			} else {
				if (propertyInfo.validateValue(d)) {
					result = setValuePrivate(d, index);
				}
			}
			
		} catch (IllegalArgumentException e) {
			Log.write("IllegalArgumentException in class Real64, method setValue() " + e.getMessage(), "level=error");
		}
		return result;
	}
	
	protected int setValueSpecific(byte[] value, int index) {
		int result = 0;
		try {
			long longVal=0;
			long power=1;
			/* byte array is 8 bytes long */
			for ( int i = PROPERTY_SIZE_IN_BYTES-1; i >= 0; --i ) {
			    long val = 0;
			    if (value[i]<0) {
			    	val = value[i] + TWOS_COMPLEMENT;
			    } else {
			    	val = value[i];
			    }
			    
			    if(i!=PROPERTY_SIZE_IN_BYTES-1) 
			    	power = power * TWOS_COMPLEMENT;
			    
			    longVal+=val * power;
			}
			
			double d = Double.longBitsToDouble(longVal);
				
			/* Check if d is an Enumerated Value. */
			Map enumValues = getPropertyInfo().getEnumeratedValues();
			if(enumValues == null) { 	
				if (propertyInfo.validateValue(d)) {
					result = setValuePrivate(d, index);
				}
			} else {
				// The decoded double must equal one of the parsed mapped values under ==, so NaN
				// never matches and an unmatched value leaves result 0; a mapped string that does
				// not parse is caught below.
				Iterator it = enumValues.keySet().iterator();
				while(it.hasNext()){
					String str = (String)enumValues.get(it.next());
					double dval = Double.parseDouble(str);
					if(dval == d) {
						result = setValuePrivate(d, index);
						break;
					}
				}
			} 
			
		} catch (IllegalArgumentException e) {
			Log.write("IllegalArgumentException in class Real64, method setValue() " + e.getMessage(), "level=error");
		}
		return result;
	}

	/**
	 * Inside the array the value is overwritten, returning 1 if it was equal (never for NaN) and 2
	 * otherwise; a negative index throws ArrayIndexOutOfBoundsException. Past the end the array
	 * grows to index+1 and PropertyInfo fills any gap. For example, length 2 and index 4 copy
	 * elements 0..1, default-fill 2..3 and set 4.
	 */
	private int setValuePrivate(double value, int index) {
		int result = 2;
		if (index < currentValue.length) {
			if (value == currentValue[index]) {
				result = 1;
			} else {
				currentValue[index] = value;
			}
		} else if (index == currentValue.length) {
			double tmp[] = new double[index + 1];
			System.arraycopy(currentValue, 0, tmp, 0, index);
			tmp[index] = value;
			currentValue = tmp;
			tmp = null;
		} else  {
			double tmp[] = new double[index + 1];
			System.arraycopy(currentValue, 0, tmp, 0, currentValue.length);
			propertyInfo.initCurrentValuesWithDefault(tmp, currentValue.length, index - 1);
			tmp[index] = value;
			currentValue = tmp;
			tmp = null;
		}
		return result;
	}


	public String getSqlType() {
		return "NUMERIC";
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

	public boolean equals(Property p) {
		
		// Needs the same PropertyInfo instance and equal arrays; Arrays.equals compares doubles by
		// bit pattern, so NaN equals NaN while 0.0 and -0.0 differ. A p of another class throws
		// ClassCastException.
		return ((this.getPropertyInfo() == ((Real64)p).getPropertyInfo()) 
				&& (Arrays.equals(this.currentValue,((Real64)p).currentValue))) ;		
	}

	public Object clone() {
		try {
			Real64 r= (Real64)super.clone();
			// Copies the array so the clone and the original do not share values.
			r.currentValue = currentValue.clone();
			return r;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public boolean fillPreparedStatement(PreparedStatement pstmt,
			int propIndexInTable) {
		
		boolean result=true;
		try {
			// Binds only the first value, at the given parameter position.
			pstmt.setDouble(propIndexInTable, currentValue[0]);
		
		} catch (SQLException e) {
			Log.write("Error in fillPreparedStatement: unable to setInt", "level=error");
			result=false;
		}
		return result;
	}
	
	public boolean fillPreparedStmtAtPropIndex (PreparedStatement pstmt, int owner_id, int propIndexInTable) {
		boolean result=true;
		try {
			// Parameters 1 to 3 are the owner id, the position and the value; propIndexInTable is
			// both the stored position and the array index read.
			pstmt.setInt(1, owner_id);
			pstmt.setInt(2, propIndexInTable);
			pstmt.setDouble(3, currentValue[propIndexInTable]);
		
		} catch (SQLException e) {
			Log.write("Error in fillPreparedStatement: unable to setBigDecimal", "level=error");
			result=false;
		}
		return result;
	}
	
	protected boolean setValueFromProperty (Property property0) {
		
		boolean result=true;
		
		// Copies only when the contents differ, so synched is cleared only on an actual change.
		if (  Arrays.equals(this.currentValue,((Real64)property0).currentValue) == false) {
			currentValue = new double [((Real64)property0).currentValue.length];
			System.arraycopy(((Real64)property0).currentValue, 0, currentValue, 0, currentValue.length);
			synched=false;
		}
		
		return result;
	}
	
	public String getType() {
		return TYPE;
	}

	// Rethrows any throwable unchanged without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
