package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * This class is responsible for holding and
 * interpreting the properties values of type Int16s.
 *
 */
public class Int16s extends AbstractProperty {
	
	/** Defines the type of this class in string format - 
	 * same as the class name */	
	private static String TYPE = "Int16s";
	
	/** The size of this property, in bits. */
	private static final int PROPERTY_SIZE_IN_BITS = 16;
	
	/** The size of this property, in bytes. */
	private static final int PROPERTY_SIZE_IN_BYTES = 2;
	
	/** The size of a byte, in bits. */
	private static final int BYTE_SIZE_IN_BITS = 8;
	
	/** Used to convert a negative value to its equivalent integer form 
     * if it is represented in Two_complement form*/
	private static int TWOS_COMPLEMENT = 256;
	
    /**
     * The maximum value of an Int16s.
     * The type may be used to store signed numbers
     * using "two's complement".
     */
    private static final int MAX_INT16S = Short.MAX_VALUE;

    /**
     * The minimum value of an Int16s.
     * The type may be used to store signed numbers
     * using "two's complement".
     */
    private static final int MIN_INT16S = Short.MIN_VALUE;

    /**
     * The default value of an int16s
     */
    private static final String NATURAL_DEFAULT = "0";

    /**
     *  The minimum int16s value of this class
     */
    private static final String NATURAL_MIN = Integer.toString(MIN_INT16S);

    /**
     *  The maximum int16s value of this class
     */
    private static final String NATURAL_MAX = Integer.toString(MAX_INT16S);

    /**
     * Defines the current values
     */
    private int[] currentValue;

    /**
     * Construct an instance of this class with the specified properties.
     * @param propertyInfo the property information.
     */
    public Int16s(PropertyInfo propertyInfo) {
        super(propertyInfo);
    }

    public Int16s(PropertyInfo propertyInfo, boolean fSynched ) {
		super(propertyInfo, fSynched);
	}
    
    public Int16s(PropertyInfo propertyInfo, boolean fSynched, boolean fDefaultInit) {
		super(propertyInfo, fSynched, fDefaultInit);
	}
    
    public Int16s(Element element){
    	super(element);
    }
    
    public Int16s(Element element, boolean fSynched){
    	super(element, fSynched);
    }
    
    public Int16s(Element element, boolean fSynched, boolean fDefaultInit){
    	super(element, fSynched, fDefaultInit);
    }
    
    /**
     * @see AbstractProperty#initFirstValue()
     */
	public void initFirstValue() {
        // Only one slot is allocated here. populateWithDefault sizes the array to the configured
        // count instead.
        currentValue = new int[1];
		propertyInfo.initCurrentValuesWithDefault(currentValue);
	}
	
	/**
	 * @see AbstractProperty#populateWithDefault()
	 */
	public void populateWithDefault(){
		currentValue = new int[getPropertyInfo().getCount()];
		propertyInfo.initCurrentValuesWithDefault(currentValue);		
	}
	
    /**
     * @see com.jalririx.tc.core.pcm.Property#getValue()
     */
    public String getValue() {
		return getValue(0);
	}
    
    /**
     * 
     * @see com.jalririx.tc.core.pcm.Property#getValue(int)
     */
    public String getValue(int n) {
        String strReturn = "";
		// An index out of range logs an error and returns "" rather than throwing.
		if (n<0 || n>=currentValue.length){
			Log.write("ArrayOutOfBounds, Method: getValue(index), Class Int16s", 
					"level=error");
		}else{
			strReturn = Integer.toString(currentValue[n]);	
		}
		return strReturn;
	}
    
    /**
     * @see Property#getPropSizeInBytes()
     */
    public int getPropSizeInBytes() {
    	return PROPERTY_SIZE_IN_BYTES; 
    }
    
    
    /**
     * @see Property#getNoOfValues()
     */
    public int getNoOfValues() {
    	return currentValue.length; 
    }
    
    /** This method returns property value as a byte array
     * i.e if property value is 520, 1st byte is 2 and 2nd byte is 8.
     * @param index
     * @return byte[] where byte[0] is higher byte and byt[len] is the lowest byte
     */
    public byte[] getValueByteArray(int index) {
    	// Bytes are big-endian: 520 = 0x0208 gives {0x02, 0x08}, and -1 gives {0xFF, 0xFF}. Bits
    	// above the low 16 are dropped. A bad index returns null.
    	byte[] nbytes = new byte [PROPERTY_SIZE_IN_BYTES];
    	if (index < 0 || index >= currentValue.length){
    		nbytes = null;
    		Log.write("ArrayOutOfBounds, Method: getValue(index), Class Int16s", 
					"level=error");
    	}else{
    		for (int i = 0; i < PROPERTY_SIZE_IN_BYTES; i++){
				nbytes[i] = (byte) ((this.currentValue[index] >> (PROPERTY_SIZE_IN_BITS 
    				- (i + 1) * BYTE_SIZE_IN_BITS)) & 0xFF);
				}
    	}
    	return nbytes;
    } 
    /**
     * @see AbstractProperty#setValueSpecific(String, int, boolean)
     */
    protected int setValueSpecific(String delimitValue, int index,
			boolean fSkipValidation) {
    	int iErrCode = 0;
    	try {
    		// Integer.decode also accepts hex and octal forms, so "0x10", "#10" and "020" all give
    		// 16. A parse failure is a NumberFormatException, which is an
    		// IllegalArgumentException, so it is logged and 0 is returned. A value that fails
    		// validation also returns 0.
    		int iVal = Integer.decode(delimitValue).intValue();
    		if (fSkipValidation) {
    			iErrCode = setValuePrivate(iVal, index);
   			} else if (propertyInfo.validateValue(iVal)) {
				iErrCode = setValuePrivate(iVal, index);
			}
		} catch (IllegalArgumentException e) {
			Log.write("IllegalArgumentException in class Int16s, method setValue() " + e.getMessage(), 
			          "level=error");
		}
		return iErrCode;
	}
    
    /**
     * @see AbstractProperty#setValueSpecific(byte[], int)
     */
    protected int setValueSpecific(byte[] delimitValue, int index) {
    	int iErrCode = 0;
    	try {
    		int sum = 0;
    		int counter = 0;
		    for (counter = 0; counter < delimitValue.length; counter++){
    			// Bytes are read big-endian as unsigned. {0x02, 0x08} gives 2*256+8 = 520, {0xFF,
    			// 0xFF} gives -1 after the two-byte sign extension below, and an empty array gives 0.
    			int bval = (int) delimitValue[counter];
    			if (bval < 0){
    				bval = TWOS_COMPLEMENT + bval;  // handling for negative byte values
    			}
    			sum = sum + bval * (int)Math.pow(256, delimitValue.length -(counter+1));
    		}
		    if (delimitValue.length == PROPERTY_SIZE_IN_BYTES) {
		    	sum = (short) sum;
		    }
			/* In case there are enumerated values, the decoded value
			 * must be one of them */
			Map enumerators = getPropertyInfo().getEnumeratedValues();
			// When enumerators exist, membership replaces validateValue. The sum is compared as a
			// decimal string against the map values.
			if (enumerators == null) {
    			if (propertyInfo.validateValue(sum))
    			iErrCode = setValuePrivate(sum, index);
    		} else if (enumerators.containsValue(Integer.toString(sum))) {
                    iErrCode = setValuePrivate(sum, index);
                }
		} catch (IllegalArgumentException e) {
			Log.write("IllegalArgumentException in class Int16s, method setValue() " + e.getMessage(), 
			          "level=error");
		}
		return iErrCode;
	}
    
    /**
     * This method is used to set the value of this property
     * for an internal purpose.
     * This does not check the value against legality of the property.
     * @param iVal the new value to be applied
     * @param n the index of the property in case property is an array
     * @return 1 if the value was unchanged, else 2
     */
	private int setValuePrivate(int iVal, int n) {
		int iErrCode;
		// Returns 1 if unchanged and 2 if changed. Callers return 0 when nothing was set.
		if (n < currentValue.length){
			if (iVal == currentValue[n]){
				iErrCode = 1;
			}else{
				currentValue[n] = iVal;
				iErrCode = 2;
			}
		}else if (n == currentValue.length) {
			int iOldArray[] = currentValue;
			currentValue = new int[n+1];
			System.arraycopy(iOldArray, 0, currentValue, 0, iOldArray.length);
			currentValue[n] = iVal;
			iOldArray = null;
			iErrCode = 2;
		}else{
			int iOldArray[] = currentValue;
			currentValue = new int[n+1];
			System.arraycopy(iOldArray, 0, currentValue, 0, iOldArray.length);
			propertyInfo.initCurrentValuesWithDefault(currentValue,
					iOldArray.length, n-1);
			currentValue[n] = iVal;
			iOldArray = null;
			iErrCode = 2;
		}
	return iErrCode;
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
     * @see Property#equals(Property)
     */
    public boolean equals(Property prop){
    	// An argument that is not an Int16s throws ClassCastException. PropertyInfo is compared by
    	// identity.
    	return  (getPropertyInfo() == ((Int16s)prop).getPropertyInfo()) &&
    		Arrays.equals(currentValue, ((Int16s)prop).currentValue);
    }
    
    /**
     * @see AbstractProperty#clone()
     */
    public Object clone(){
    	Int16s cloneObject = (Int16s)(super.clone());
    	// The array is copied so the clone and the original do not share values.
    	cloneObject.currentValue = currentValue.clone();
    	return cloneObject;
    }
    
    /**
	 * @see com.jalririx.tc.core.pcm.ConnectionHandler#fillPreparedStatement(PreparedStatement,
	 *      int)
	 */
    public boolean fillPreparedStatement(PreparedStatement preparedStmt, int index) {
		boolean fSuccess = true;
		try {
            // Only the first value is bound.
            preparedStmt.setInt(index, currentValue[0]);
		} catch (SQLException sqle) {
			Log.write("Error in fillPreparedStatement: unable to setInt",
					"level=error");
			fSuccess = false;
		}
		return fSuccess;
	}
	
	/**
	 * @see com.jalririx.tc.core.pcm.ConnectionHandler#fillPreparedStmtAtPropIndex(java.sql.PreparedStatement,
	 *      int, int)
		 */
	public boolean fillPreparedStmtAtPropIndex(
			PreparedStatement pstmt,  int nPropertyId, int n) {
		boolean fSuccess = true;
		try {
			// The parameter order is fixed: 1 is the property id, 2 the value index, 3 the value.
			pstmt.setInt(1, nPropertyId);
			pstmt.setInt(2, n);
			pstmt.setInt(3, currentValue[n]);
		} catch (SQLException sqle) {
			Log.write("Error in fillPreparedStatement: unable to setBigDecimal",
					"level=error");
			fSuccess = false;
		}
		return fSuccess;
	}
    /**
	 * @see com.jalririx.tc.core.pcm.AbstractProperty#setValueFromProperty(com.jalririx.tc.core.pcm.Property)
	 */
	protected boolean setValueFromProperty(Property prop) {
		// Equal content leaves synched untouched. Only a real change clears it.
		if (Arrays.equals(currentValue, ((Int16s)prop).currentValue)){
			return true;
		}
     	// The source array is copied so that later edits on either side stay independent.
     	int iOldArray[] = new int[((Int16s)prop).currentValue.length];
    	System.arraycopy(((Int16s)prop).currentValue, 0, iOldArray, 0, iOldArray.length);
    	currentValue = iOldArray;
    	iOldArray = null;
    	synched = false;
		return true;    
	}
    

	/**
	 * @see com.jalririx.tc.core.pcm.AbstractProperty#getType()
	 */
	public String getType() {
		return TYPE;
	}
	
	public int setPropertyValueAsInt(int iValue, int iIndex) {
		int iErrCode = 0;
		try {
			// Only existing slots can be set. Unlike setValueSpecific, this never grows the array.
			if (iIndex < 0 || iIndex >= currentValue.length) {
				throw new IllegalArgumentException("Invalid Index in class Int16s");
			} 
			if (propertyInfo.validateValue(iValue)) {
				iErrCode = setValuePrivate(iValue, iIndex);
			}
		} catch (IllegalArgumentException e) {
			Log.write("IllegalArgumentException in class Int16s, method setValue() " + e.getMessage(), 
			          "level=error");
		}
		return iErrCode;
	}
	
	public int getPropertyValueAsInt(int iIndex) {
		// The -1 returned for a bad index cannot be told apart from a stored value of -1.
		int iValue = -1;
		if (iIndex < 0 || iIndex >= currentValue.length) {
			Log.write("ArrayOutOfBounds, Method: getValue(index), Class Int16s", 
					"level=error");
		} else {
			iValue = currentValue[iIndex];
		}	
		return iValue;
	}
	
	public void resizeCurrrentValueArray(int size) {
		// Sizes above the configured count are ignored.
		if (size <= this.getPropertyInfo().getCount()) {
			int iOldArray[] = new int[size];
			System.arraycopy(currentValue, 0, iOldArray, 0, Math.min(size, currentValue.length));
			currentValue = iOldArray;
			iOldArray = null;
		}
	}

}
