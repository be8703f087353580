package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * This class represents the IpV4Address Property.
 */
public class IpV4Address extends AbstractProperty {

	/**
	 * The type name reported by getType for this class.
	 */
	private static String TYPE = "IpV4Address";
	
    protected static final int ADDRESS_LENGTH = 4;
    protected static int TWOS_COMPLEMENT = 256;

    protected static final String DELIMITER_IPV4ADDRESS = ".";
    protected byte[][] currentValue;
    
    private static final String NATURAL_MAX = "255.255.255.255";
    private static final String NATURAL_MIN = "0.0.0.0";
    private static final String NATURAL_DEFAULT = "0.0.0.0";
           
    /**
     * Creates an IpV4Address Property object given a PropertyInfo, and allocates one default value.
     * @param info the PropertyInfo object describing the PropertyTemplate
     */
    public IpV4Address(PropertyInfo info) {
        super(info);
    }
    
    /**
     * Creates an IpV4Address Property object given a PropertyInfo, allocates one default value,
     * and allows the "canEdit" attribute to be set.
     * @param info the PropertyInfo object describing the PropertyTemplate
     * @param canEdit identifies if the PropertyInfo can be edited or not
     */
    public IpV4Address(PropertyInfo info, boolean canEdit) {
        super(info, canEdit);
    }

    /**
     * Creates an IpV4Address Property object given a PropertyInfo, allocates one default value,
     * and allows both the "canEdit" and "doVal" attributes to be set.
     * @param info the PropertyInfo object describing the PropertyTemplate
     * @param canEdit identifies if the PropertyInfo can be edited or not
     * @param doVal identifies if the Property needs to be validated before set
     */
    public IpV4Address(PropertyInfo info, boolean canEdit, boolean doVal) {
        super(info, canEdit, doVal);
    }
        
    /**
     * Creates an IpV4Address Property object given an Element containing a PropertyTemplate,
     * and allocates one default value.
     * @param node the Element containing the PropertyTemplate describing the Property
     */
    public IpV4Address(Element node) {
        super(node);
    }
    
    /**
     * Creates an IpV4Address Property object given an Element containing a PropertyTemplate,
     * allocates one default value, and allows the "canEdit" attribute to be set.
     * @param node the Element containing the PropertyTemplate describing the Property
     * @param canEdit identifies if the Property can be edited or not
     */
    public IpV4Address(Element node, boolean canEdit) {
        super(node, canEdit);
    }

    /**
     * Creates an IpV4Address Property object given an Element containing a PropertyTemplate,
     * allocates one default value, and allows both the "canEdit" and "doVal" attributes to be set.
     * @param node the Element containing the PropertyTemplate describing the Property
     * @param canEdit identifies if the Property can be edited or not
     * @param doVal identifies if the Property needs to be validated before set
     */
    public IpV4Address(Element node, boolean canEdit, boolean doVal) {
        super(node, canEdit, doVal);
    }
    
    
    /** 
     * Initializes the value of the Property based on the default value in its PropertyTemplate.
     * If the value was already initialized, the old value is overwritten.
     */
    public void initFirstValue() {
    	// Only a single row is allocated here, even when the template describes more values.
    	currentValue = new byte[1][ADDRESS_LENGTH];
        propertyInfo.initCurrentValuesWithDefault(currentValue);
    }
    
    /** 
     * Initializes all the values of the Property based on the default value in its PropertyTemplate.
     * If the values were already initialized, the old values are overwritten.
     */
    public void populateWithDefault() {
    	// One row per value the template counts, each filled by the template default.
    	currentValue = new byte[getPropertyInfo().getCount()][ADDRESS_LENGTH];
        propertyInfo.initCurrentValuesWithDefault(currentValue);
    }
    
    /** 
     * Get the Property's 1st value as a String for display only.
     * @return the Property's 1st value as a String
     */    
    public String getValue() {
        return getValue(0);
    }
    
    /**
     * Renders the octets as unsigned decimals joined by dots, with no trailing dot.
     */
    protected String makeString(byte[] addr) {
        StringBuffer sb = new StringBuffer();
        
        for (int i = 0; i != addr.length; i++) {   
            int val = addr[i];
            // Bytes are signed, so octets above 127 are stored negative; 192 is held as -64, and
            // -64 + 256 gives 192 again.
            if (val < 0) {
                val += TWOS_COMPLEMENT;
            }
            sb.append(Integer.toString(val));
            if (i + 1 < addr.length) {
                sb.append(DELIMITER_IPV4ADDRESS);
            }
        }
        
        return sb.toString();
    }
    
    /** 
     * Get a Property's nth value as a String for display only.
     * IpV4Address Property overrides the getValue(int index) of its parent AbstractProperty class
     * to cater for the special needs of this Property type.
     * @param index the index or position of the value to be obtained
     * @return the Property's nth value as a String
     */    
    public String getValue(int index) {
        String valToReturn = "";
        // An index outside the stored rows is logged and yields an empty string instead of
        // throwing.
        if (index >=0  && index < currentValue.length) {
            valToReturn = makeString(currentValue[index]); 
        } else {
            Log.write("ArrayOutofBounds in getValue(index) IpV4Address class", "level=error");
        }
        
        return valToReturn;
    }
    
    /** 
     * To get the size of a PF Property
     * @return the size in bytes of a Property
     */
    public int getPropSizeInBytes() {
        return ADDRESS_LENGTH;
    }
    
    /** 
     * To get the number values stored by the Property
     * @return the number of values stored by the Property
     */
    public int getNoOfValues() {
        return currentValue.length;
    }
    
    /** 
     * To return the value of the Property at the given index position, as a byte array
     * @param index the index or position of the value
     * @return the value of the Property at the given index position, as a byte array
     */
    public byte[] getValueByteArray(int index) {
        byte[] valToReturn = null;
        // The stored row itself is returned, not a copy, so writes by the caller change this
        // property; an out-of-range index is logged and returns null.
        if (index >=0  && index < currentValue.length) {
            valToReturn = currentValue[index]; 
        } else {
            Log.write("ArrayOutofBounds in getValue(index) IpV4Address class", "level=error");
        }
        
        return valToReturn;
    }
    
    /**
     * Returns all the values stored by the Property, as a byte array.
     * @param array the byte array to receive and store the Property values
     * @param offset the index of array where to begin storing the Property value
     */
    public void getValueByteArray(byte[] array, int offset) {
        int startIndex = 0;
        int propSizeInBytes = getPropSizeInBytes();
        
        int count = currentValue.length;
        // Values are packed back to back, so value i lands at offset + 4*i; with offset 10, value
        // 2 fills array[18..21]. The array must hold offset + 4 * getNoOfValues() bytes.
        for (int i = 0; i < count; i++) {
            startIndex = 0;
            for (int j = 0; j < ADDRESS_LENGTH; j++) {
                startIndex = (propSizeInBytes*(i+1))-propSizeInBytes;
                array[offset+startIndex+j] = currentValue[i][j];
            }
        }
    }
    
    /** 
     * Used by the superclass to set the Property value only
     * @param value the new value for the Property, as a byte array
     * @param pos the index or position of the value to be set
     * @return the command response code
     */
    protected int setValueSpecific(byte[] value, int pos) {
        return setValuePrivate(value, pos);
    }
    
    /**
     * Parses the value and sets it; validation is skipped when noVal is true.
     */
    protected int setValueSpecific(String value, int pos, boolean noVal) {
        // Stays 0 when parsing or validation fails, so no change is reported.
        int response = 0;
        
        // Parsing into a fresh array means a rejected string leaves the stored value untouched.
        byte[] newAddr = new byte[ADDRESS_LENGTH];
        try {
            parseValue(value,newAddr);
            if (noVal) {
                response = setValuePrivate(newAddr,pos);
            } else {
                if (propertyInfo.validateValue(newAddr)) {
                    response = setValuePrivate(newAddr,pos);
                }
            }
        } catch (IllegalArgumentException ex) {
            Log.write("IllegalArgumentException in class IpV4Address, method setValue() "
                    + ex.getMessage(), "level=error");
        }    

        return response;
    }
    
    /**
     * Parse the given value and store its octets into the given array
     * @param value String Values to be parse
     * @param newAddr Byte Array Where Parsed Value to be stored
     * @exception IllegalArgumentException
     */
    protected void parseValue(String value, byte[] newAddr)throws IllegalArgumentException {
    	// Empty tokens are not returned, so consecutive dots count as one separator and "1..2.3.4"
    	// still yields four octets.
    	StringTokenizer token = new StringTokenizer(value,DELIMITER_IPV4ADDRESS,false);
    	int number = 0; 
		// Anything other than exactly four octets is rejected before any byte is written.
		if ( token.countTokens()!= ADDRESS_LENGTH )
		{			
			throw new IllegalArgumentException("IPV4 Address must be "
											   +ADDRESS_LENGTH + "octets");
		}
		for (int i=0;i<ADDRESS_LENGTH;i++) {					
			number = Integer.parseInt(token.nextToken());
			// The range is checked before the cast because the cast would otherwise wrap any int
			// into a byte without notice.
			if (number < 0 || number > 255  ) {				
				throw new IllegalArgumentException("Invalid IPV4 Address");
			}
			// The cast keeps the low eight bits, so 200 is stored as -56; makeString undoes this.
			newAddr[i] = (byte)number;
		}								
    }
    
    /**
     * @param newAddr Values to be set
     * @param pos Position of a multi valued property
     * @return the Command Response
     */
    protected int setValuePrivate(byte[] newAddr, int pos) {
        // 2 means the value was changed or added, 1 means it already matched.
        int response = 2;
        // Writing one past the end appends a row; writing further out grows the array to pos + 1
        // rows.
        if (pos >= currentValue.length) {
            if (pos == currentValue.length) {
                byte[][] tmp = new byte[pos+1][ADDRESS_LENGTH];
                
                for (int counter = 0; counter < pos; counter++) {
                		System.arraycopy(currentValue[counter],0,tmp[counter],0,ADDRESS_LENGTH);
                }
                
              System.arraycopy(newAddr,0,tmp[pos],0,ADDRESS_LENGTH);
              currentValue = tmp;
            } else {
                // The grown array gets the template defaults first, then the existing rows are
                // copied over them, and newAddr is written last so the slot at pos always holds
                // it.
                byte[][] tmp = new byte[pos+1][ADDRESS_LENGTH];
                propertyInfo.initCurrentValuesWithDefault(tmp);
                
                for (int counter = 0; counter < currentValue.length; counter++) {
                		System.arraycopy(currentValue[counter],0,tmp[counter],0,ADDRESS_LENGTH);
                }
                        
                System.arraycopy(newAddr,0,tmp[pos],0,ADDRESS_LENGTH);
                currentValue = tmp;
            }
        } else {
            // A matching value leaves the row untouched and reports 1; a negative pos reaches this
            // access and throws ArrayIndexOutOfBoundsException.
            if (Arrays.equals(newAddr,currentValue[pos])) {
                response = 1;
            } else {
            		// Copied into the existing row, so a row obtained earlier from
            		// getValueByteArray sees the new octets.
            		System.arraycopy(newAddr,0,currentValue[pos],0,ADDRESS_LENGTH);
            }
        }
        
        return response;
    }
    
    /**
     * Get the equivalent SQL type for the IpV4Address Property
     * @return the SQL type for the IpV4Address Property
     */
    public String getSqlType() {
        return "VARCHAR(15)";
    }
    
    /**
     * The natural minimum value for this Property
     * @return the natural minimum for this Property
     */
    public String getNaturalMin() {
        return NATURAL_MIN;
    }
    
    /**  
     * The natural maximum value for this Property
     * @return the natural maximum for this Property
     */
    public String getNaturalMax() {
        return NATURAL_MAX;
    }
    
    /** 
     * The natural default value for this Property
     * @return the natural default for this Property
     */
    public String getNaturalDefault() {
        return NATURAL_DEFAULT;
    }
 
    /**
     * Compare two values octet by octet. 
     */
    protected int compareTo(String val1, String val2) {
        int response = 0;
        int sub1 = 0;
        int sub2 = 0;
        
        StringTokenizer token1 = new StringTokenizer(val1,DELIMITER_IPV4ADDRESS,false);
        StringTokenizer token2 = new StringTokenizer(val2,DELIMITER_IPV4ADDRESS,false);
        
        while (token1.hasMoreTokens()) {
            sub1 = Integer.parseInt(token1.nextToken());
            sub2 = Integer.parseInt(token2.nextToken());
            response = sub1 - sub2;
            if (response != 0) {
                break;
            }
            
        }
        return response;
    }
        
    /**
     * Check to see if two Property objects are equal. 
     */
    public boolean equals(Property p) {
        // Both properties must share the same PropertyInfo instance; p must be an IpV4Address or
        // the cast throws ClassCastException.
        return getPropertyInfo() == ((IpV4Address)p).getPropertyInfo() 
                        && Arrays.deepEquals(currentValue, ((IpV4Address) p).currentValue);
    }
    
    /**
     * Clone the Property. 
     */
    public Object clone() {
    	IpV4Address p = (IpV4Address) super.clone();
    	
        // Rows are copied one by one so the clone and the original never share octet storage.
        p.currentValue = new byte[getPropertyInfo().getCount()][ADDRESS_LENGTH];
        for (int i = 0; i<currentValue.length; i++) {
        		System.arraycopy(this.currentValue[i],0,p.currentValue[i],0,ADDRESS_LENGTH);
        }
        
        return p;
    }
    

    /**
     * Stuffs the property value into PreparedStatement object at the specified parameterIndex.
     * @param ps a PreparedStatement object
     * @param parameterIndex the first parameter is 1, the second is 2, ...
     * @return true if Statement is successfully filled or false
     */  
    public boolean fillPreparedStatement(PreparedStatement ps,
                                         int parameterIndex) {

        boolean response = true;
        try{
            // Only the first value is written to the statement.
            ps.setString(parameterIndex, makeString(currentValue[0]));
           
        }catch(SQLException ex){
            Log.write("Error in fillPreparedStatement: unable to setInt",
                      "level=error");
            response = false;
        }
        return response;
    }
    
    /**
     * Stuffs the property value into PreparedStatement object at the given property index.
     * @param ps a PreparedStatement object
     * @param ownerId pkey (id) of property_owners table
     * @param index the property index
     * @return true if Statement is successfully filled or false
     */  
    public boolean fillPreparedStmtAtPropIndex(PreparedStatement ps,
                                               int ownerId,
                                               int index) {

        boolean response = true;
        try{
            // Parameter order is fixed: owner id, value index, then the dotted string. An index
            // outside the stored rows throws, since only SQLException is caught.
            ps.setInt(1, ownerId);
            ps.setInt(2, index);
            ps.setString(3, makeString(currentValue[index]));
            
        }catch(SQLException ex){
            Log.write("Error in fillPreparedStatement: unable to setBigDecimal",
                      "level=error");
            response = false;
        }
        return response;
        
    }
	
    protected boolean setValueFromProperty(Property p) {
        // Only a differing source value is copied and marks the property unsynchronised; the
        // result is always true.
        if (!Arrays.deepEquals(currentValue,((IpV4Address)p).currentValue)) {
                currentValue = new byte[((IpV4Address)p).currentValue.length][ADDRESS_LENGTH];
                // Copied row by row so the two properties do not share arrays.
                for (int i = 0; i<currentValue.length; i++) {
                	System.arraycopy(((IpV4Address)p).currentValue[i],0,this.currentValue[i],0,ADDRESS_LENGTH);
                	
                }
                synched = false;
        }
        return true;
    }

    
    /** 
     *	Returns the Property Type
     */
    public String getType() {
        return TYPE;
    }
   
    /** 
     *	Resize the Current values array to newCount number of elements and 
     *  copy the current values of property from 0 to (newCount-1) 		
     */
    public void resizeCurrrentValueArray(int newCount ){
    	int count = getPropertyInfo().getCount();
        // Only a newCount within the template count is handled, keeping rows 0 to newCount-1; a
        // larger newCount leaves the array as it is.
        if (newCount <= count) {
                byte[][] newArray = new byte[newCount][ADDRESS_LENGTH];
                for (int i = 0; i < Math.min(newCount, currentValue.length); i++) {
                	System.arraycopy(currentValue[i],0,newArray[i],0,ADDRESS_LENGTH);                		
                }
                currentValue = newArray;
                newArray = null;
        }        		
    }	 
       
}
