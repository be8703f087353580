package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The Class Int16sWithoutArray. This property holds a single value.
 */
public class Int16sWithoutArray extends AbstractProperty {
		
	//Defines the type of this class in string format
	private static String TYPE = "Int16s";
	
	private static final int PROPERTY_SIZE_IN_BITS = 16;
	
	/** The size of this property, in bytes. */
	private static final int PROPERTY_SIZE_IN_BYTES = 2;
	
	/** The size of a byte, in bits. */
	private static final int BYTE_SIZE_IN_BITS = 8;
	
	/** Used to convert a negative value to its equivalent integer form 
     * if it is represented in Two_complement form*/
	private static int TWOS_COMPLEMENT = 256;
    
    private static final int MAX_INT16S = Short.MAX_VALUE;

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
     * Defines the single value of type int
     */
    private int currentValue;
    
    /**
     * Construct an instance of this class with the specified properties.
     * @param propertyInfo the property information.
     */
    public Int16sWithoutArray(PropertyInfo propertyInfo) {
        super(propertyInfo);
    }

    public Int16sWithoutArray(PropertyInfo propertyInfo, boolean fSynched ) {
		super(propertyInfo, fSynched);
	}
    
    public Int16sWithoutArray(PropertyInfo propertyInfo, boolean fSynched, boolean fDefaultInit) {
		super(propertyInfo, fSynched, fDefaultInit);
	}
    
    public Int16sWithoutArray(Element element){
    	super(element);
    }
    
    public Int16sWithoutArray(Element element, boolean fSynched){
    	super(element, fSynched);
    }
    
    public Int16sWithoutArray(Element element, boolean fSynched, boolean fDefaultInit){
    	super(element, fSynched, fDefaultInit);
    }
    
    /**
     * @see AbstractProperty#initFirstValue()
     */
	public void initFirstValue() {
        // Reuses the array-based default initialiser with a one-element array and keeps element 0.
        int intValue[] = new int[1];
        propertyInfo.initCurrentValuesWithDefault(intValue);
		this.currentValue = intValue[0];
	}
	
	/**
	 * @see AbstractProperty#populateWithDefault()
	 */
	public void populateWithDefault(){
		// The configured count is ignored, and this property always holds exactly one value.
		initFirstValue();	
	}
	
    /**
     * @see com.jalririx.tc.core.pcm.Property#getValue()
     */
    public String getValue() {
		return Integer.toString(currentValue);
	}
    
    /**
     * @see Property#getValue(int)
     */
    public String getValue(int n) {
        String strReturn = "";
		// Only index 0 is valid. Any other index logs an error and returns "".
		if (n != 0){
			Log.write("ArrayOutOfBounds, Method: getValue(index), Class Int16sWithoutArray", 
					"level=error");
		}else{
			strReturn = getValue();	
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
    	return 1; 
    }
    
    /** This method returns property value as a byte array
     * i.e if property value is 520, 1st byte is 2 and 2nd byte is 8.
     * @param index
     * @return byte[] where byte[0] is higher byte and byt[len] is the lowest byte
     */
    public byte[] getValueByteArray(int index) {
    	byte[] nbytes = new byte [PROPERTY_SIZE_IN_BYTES];
    	if (index != 0) {
    		nbytes = null;
    		Log.write("ArrayOutOfBounds, Method: getValue(index), " +
    				"Class Int16sWithoutArray", 
					"level=error");
    	} else {
    		for (int i = 0; i < PROPERTY_SIZE_IN_BYTES; i++) {
				// Bytes are big-endian: 520 = 0x0208 gives {0x02, 0x08}, and -1 gives {0xFF,
				// 0xFF}. Any index other than 0 returns null.
				nbytes[i] = (byte)((this.currentValue >> (PROPERTY_SIZE_IN_BITS 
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
    		// A non-zero index is rejected before parsing. The exception is logged and 0 returned.
    		if (index != 0) {
				throw new IllegalArgumentException("Index must be 0 in");
			}
    		// Integer.decode also accepts hex and octal forms, so "0x10" and "020" both give 16.
    		// Bad text is logged and 0 returned, and a value that fails validation also returns 0.
    		int iVal = Integer.decode(delimitValue).intValue();
    		if (fSkipValidation) {
    			iErrCode = setValuePrivate(iVal, index);
   			} else if (propertyInfo.validateValue(iVal)) {
				iErrCode = setValuePrivate(iVal, index);
			}
		} catch (IllegalArgumentException e) {
			Log.write("IllegalArgumentException in class Int16sWithoutArray," +
					" method setValue() " + e.getMessage(), 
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
    		if (index != 0) {
				throw new IllegalArgumentException("Index must be 0 in");
			}
    		int sum = 0;
    		int counter = 0;
		    for (counter = 0; counter < delimitValue.length; counter++){
    			int bval = (int) delimitValue[counter];
    			if (bval < 0) {
    				bval = TWOS_COMPLEMENT + bval;  // handling for negative byte values
    			}
    			// Bytes are read big-endian, and a two-byte value is then sign-extended. {0x02, 0x08}
    			// gives 520, {0xFF, 0xFF} gives -1, and an empty array gives 0.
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
    			if (propertyInfo.validateValue(sum)) {
    			iErrCode = setValuePrivate(sum, index);
    			} 
    		} else if (enumerators.containsValue((Integer.toString(sum)))) {
    			iErrCode = setValuePrivate(sum, index);
			}
		} catch (IllegalArgumentException e) {
			Log.write("IllegalArgumentException in class Int16sWithoutArray," +
					" method setValue() " + e.getMessage(), 
			          "level=error");
		}
		return iErrCode;
	}
    
    /**
     * This method is used to set the value of this property
     * for an internal purpose.
     * This does not check the value against legality of the property.
     * @param iVal the new value to be applied
     * @param n the index of the property (always 0)
     * @return 1 if the value was unchanged, else 2
     */
	private int setValuePrivate(int iVal, int n) {
		int iErrCode;
			// Returns 1 if unchanged and 2 if changed. n is not used, because callers have already
			// checked that the index is 0.
			if (iVal == currentValue) {
				iErrCode = 1;
			} else {
				this.currentValue = iVal;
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
    public boolean equals(Property prop) {
    	// Any other class, including Int16s, throws ClassCastException. PropertyInfo is compared
    	// by identity.
    	return  (getPropertyInfo() == ((Int16sWithoutArray)prop).getPropertyInfo()) 
    		&& (this.currentValue == ((Int16sWithoutArray)prop).currentValue); 
    }
    
    /**
     * @see AbstractProperty#clone()
     */
    public Object clone(){
    	Int16sWithoutArray cloneObject = (Int16sWithoutArray)(super.clone());
    	// The value is a primitive, so copying it is enough to keep the clone independent.
    	cloneObject.currentValue =  currentValue;
    	return cloneObject;
    }
    
    /**
	 * @see com.jalririx.tc.core.pcm.ConnectionHandler#fillPreparedStatement(PreparedStatement,
	 *      int)
	 */
    public boolean fillPreparedStatement(PreparedStatement preparedStmt, int index) {
		boolean fSuccess = true;
		try {
            preparedStmt.setInt(index, currentValue);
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
			pstmt.setInt(3, currentValue);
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
		// Equal values leave synched untouched. Only a real change clears it.
		if (this.currentValue == ((Int16sWithoutArray)prop).currentValue) {
			return true;
		}
     	this.currentValue =  ((Int16sWithoutArray)prop).currentValue;
    	synched = false;
		return true;    
	}
    

	/**
	 * @see com.jalririx.tc.core.pcm.AbstractProperty#getType()
	 */
	public String getType() {
		// This returns the same type string as Int16s, so getType does not tell the two classes
		// apart.
		return TYPE;
	}
	
	/**
	 * @see com.jalririx.tc.core.pcm.Property#setPropertyValueAsInt(int, int)
	 */
	public int setPropertyValueAsInt(int iValue, int iIndex) {
		int iErrCode = 0;
		try {
			if (iIndex != 0) {
				throw new IllegalArgumentException("Invalid index in in" + 
						" class Int16sWithoutArray, Index must be 0");
			} 
			if (propertyInfo.validateValue(iValue)) {
				iErrCode = setValuePrivate(iValue, iIndex);
			}
		} catch (IllegalArgumentException e) {
			Log.write("IllegalArgumentException in class Int16sWithoutArray," +
					" method setValue() " + e.getMessage(), 
			          "level=error");
		}
		return iErrCode;
	}
	
	public int getPropertyValueAsInt(int iIndex) {
		// The -1 returned for a bad index cannot be told apart from a stored value of -1.
		int iValue = -1;
		if (iIndex != 0) {
			Log.write("ArrayOutOfBounds, Method: getValue(index), " +
					"Class Int16sWithoutArray", 
					"level=error");
		} else {
			iValue = this.currentValue;
		}	
		return iValue;
	}
	
}
