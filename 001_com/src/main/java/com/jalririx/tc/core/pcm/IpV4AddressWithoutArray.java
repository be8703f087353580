package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * This class represents the IpV4AddressWithoutArray Property.
 */
public class IpV4AddressWithoutArray extends AbstractProperty {

	/**
	 * Reports the same type name as IpV4Address, so getType does not tell the two classes apart.
	 */
	private static String TYPE = "IpV4Address";
	
    protected static final int 	ADDRESS_LENGTH = 4;
    protected static int TWOS_COMPLEMENT 		   = 256;

    protected static final String DELIMITER_IPV4ADDRESS = ".";
    /**
     * A single address as four octets; this class never holds more than one value.
     */
    protected byte[] currentValue;
    
    private static final String NATURAL_MAX		 = "255.255.255.255";
    private static final String NATURAL_MIN       = "0.0.0.0";
    private static final String NATURAL_DEFAULT   = "0.0.0.0";
           
    /**
     * Creates an IpV4Address Property object given a PropertyInfo, and allocates one default value.
     * @param info the PropertyInfo object describing the PropertyTemplate
     */
    public IpV4AddressWithoutArray(PropertyInfo info) {
        super(info);
    }
    
    /**
     * Creates an IpV4Address Property object given a PropertyInfo, allocates one default value,
     * and allows the "canEdit" attribute to be set.
     * @param info the PropertyInfo object describing the PropertyTemplate
     * @param canEdit identifies if the PropertyInfo can be edited or not
     */
    public IpV4AddressWithoutArray(PropertyInfo info, boolean canEdit) {
        super(info, canEdit);
    }

    /**
     * Creates an IpV4Address Property object given a PropertyInfo, allocates one default value,
     * and allows both the "canEdit" and "doVal" attributes to be set.
     * @param info the PropertyInfo object describing the PropertyTemplate
     * @param canEdit identifies if the PropertyInfo can be edited or not
     * @param doVal identifies if the Property needs to be validated before set
     */
    public IpV4AddressWithoutArray(PropertyInfo info, boolean canEdit, boolean doVal) {
        super(info, canEdit, doVal);
    }
        
    /**
     * Creates an IpV4Address Property object given an Element containing a PropertyTemplate,
     * and allocates one default value.
     * @param node the Element containing the PropertyTemplate describing the Property
     */
    public IpV4AddressWithoutArray(Element node) {
        super(node);
    }
    
    /**
     * Creates an IpV4Address Property object given an Element containing a PropertyTemplate,
     * allocates one default value, and allows the "canEdit" attribute to be set.
     * @param node the Element containing the PropertyTemplate describing the Property
     * @param canEdit identifies if the Property can be edited or not
     */
    public IpV4AddressWithoutArray(Element node, boolean canEdit) {
        super(node, canEdit);
    }

    /**
     * Creates an IpV4Address Property object given an Element containing a PropertyTemplate,
     * allocates one default value, and allows both the "canEdit" and "doVal" attributes to be set.
     * @param node the Element containing the PropertyTemplate describing the Property
     * @param canEdit identifies if the Property can be edited or not
     * @param doVal identifies if the Property needs to be validated before set
     */
    public IpV4AddressWithoutArray(Element node, boolean canEdit, boolean doVal) {
        super(node, canEdit, doVal);
    }
    
    
    /** 
     * Initializes the value of the Property based on the default value in its PropertyTemplate.
     * If the value was already initialized, the old value is overwritten.
     */
    public void initFirstValue() {
    	// The template initialiser fills a two-dimensional array, so one row is built and only
    	// that row is kept.
    	byte[][] byteArrArr = new byte[1][ADDRESS_LENGTH];
        propertyInfo.initCurrentValuesWithDefault(byteArrArr);
        currentValue = byteArrArr[0];
        byteArrArr = null;
    }
    
    /** 
     * Initializes all the values of the Property based on the default value in its PropertyTemplate.
     * If the values were already initialized, the old values are overwritten.
     */
    public void populateWithDefault() {
    	// With only one value there is nothing beyond the first to populate.
    	initFirstValue();
    }
    
    /** 
     * Get the Property's 1st and only value as a String for display only.
     * IpV4Address Property overrides the getValue() of its parent AbstractProperty class
     * to cater for the special needs of this Property type.
     * @return the Property's 1st value as a String
     */    
    public String getValue() {
        return makeString(currentValue);
    }
    
    protected String makeString(byte[] addr) {
        StringBuffer sb = new StringBuffer();
        
        for (int i = 0; i != addr.length; i++) {   
            int val = addr[i];
            // Octets above 127 are stored negative; adding 256 restores 0..255, e.g. -1 becomes
            // 255.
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
        // Only index 0 exists; any other index is logged and yields an empty string.
        if (index !=0){
        	Log.write("ArrayOutofBounds in getValue(index) IpV4AddressWithoutArray class", "level=error");
        } else {
        	valToReturn = getValue(); 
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
        // Fixed at one regardless of the template count.
        return 1;
    }
    
    /** 
     * To return the value of the Property at the given index position, as a byte array
     * @param index the index or position of the value
     * @return the value of the Property at the given index position, as a byte array
     */
    public byte[] getValueByteArray(int index) {
        byte[] valToReturn = null;
        // Index 0 returns the stored array itself, not a copy, so caller writes change this
        // property; any other index is logged and returns null.
        if (index !=0){
    		Log.write("ArrayOutofBounds in getValue(index) IpV4AddressWithoutArray class", "level=error");
    	} else {
    		valToReturn = currentValue;
    	}
        return valToReturn;
    }
    
    /**
     * Returns all the values stored by the Property, as a byte array.
     * @param array the byte array to receive and store the Property values
     * @param offset the index of array where to begin storing the Property value
     */
    public void getValueByteArray(byte[] array, int offset) {
        int startIndex 			= 0;
        int propSizeInBytes = getPropSizeInBytes();
        
        // A single value, so the four octets go to array[offset..offset+3].
        int count = 1;
        for (int i = 0; i < count; i++) {
            startIndex = 0;
            for (int j = 0; j < ADDRESS_LENGTH; j++) {
                startIndex = (propSizeInBytes*(i+1))-propSizeInBytes;
                array[offset+startIndex+j] = currentValue[j];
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
    protected int setValueSpecific(String value, int index, boolean noVal) {
        int response = 0;
        
        try {
        	// Checked before parsing so a bad index is logged without touching the value, and the
        	// result stays 0.
        	if (index !=0 ){
        		throw new IllegalArgumentException("Index must be 0");
        	}
        	
            byte[] newAddr = new byte[ADDRESS_LENGTH];
        	
            // A rejected string, including one with non-numeric octets, leaves the stored value
            // unchanged because parsing fills a fresh array.
            parseValue(value,newAddr);
            if (noVal) {
                response = setValuePrivate(newAddr,index);
            } else {
                if (propertyInfo.validateValue(newAddr)) {
                    response = setValuePrivate(newAddr,index);
                }
            }
        } catch (IllegalArgumentException ex) {
            Log.write("IllegalArgumentException in class IpV4AddressWithoutArray, method setValue() "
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
    	// Empty tokens are skipped, so repeated dots act as one separator.
    	StringTokenizer token = new StringTokenizer(value,DELIMITER_IPV4ADDRESS,false);
    	int number 		      = 0; 
		// Exactly four octets are required before any byte is written.
		if ( token.countTokens()!= ADDRESS_LENGTH )
		{			
			throw new IllegalArgumentException("IPV4 Address must be "
											   +ADDRESS_LENGTH + "octets");
		}
		
		for (int i=0;i<ADDRESS_LENGTH;i++) {					
			number = Integer.parseInt(token.nextToken());
			if (number < 0 || number > 255  ) {				
				throw new IllegalArgumentException("Invalid IPV4 Address");
			}
			// The cast keeps the low eight bits, so 255 is stored as -1.
			newAddr[i] = (byte)number;
		}

		
    }
    
    /**
     * set value of this property
     * @param newAddr Values to be set
     * @param index Position of a multi valued property
     * @return the Command Response
     */
    protected int setValuePrivate(byte[] newAddr, int index) {
        // 2 means changed, 1 unchanged, and 0 an index other than 0.
        int response = 2;
        if (index !=0){
        	response = 0;
        } else if (Arrays.equals(newAddr,currentValue)) {
            response = 1;
        } else {
                // Written in place, so an array returned earlier by getValueByteArray sees the new
                // octets.
                System.arraycopy(newAddr,0,currentValue,0,ADDRESS_LENGTH);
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
        int sub1     = 0;
        int sub2 	 = 0;
        
        StringTokenizer token1 = new StringTokenizer(val1,DELIMITER_IPV4ADDRESS,false);
        StringTokenizer token2 = new StringTokenizer(val2,DELIMITER_IPV4ADDRESS,false);
        
        while (token1.hasMoreTokens()) {
            sub1 	 = Integer.parseInt(token1.nextToken());
            sub2	 = Integer.parseInt(token2.nextToken());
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
        // Requires the same PropertyInfo instance and p of this class, or the cast throws
        // ClassCastException.
        return getPropertyInfo()   == ((IpV4AddressWithoutArray)p).getPropertyInfo() 
                        && Arrays.equals(currentValue, ((IpV4AddressWithoutArray) p).currentValue);
    }
    
    /**
     * Clone the Property. 
     */
    public Object clone() {
    	IpV4AddressWithoutArray p = (IpV4AddressWithoutArray) super.clone();
    	
        // A fresh array so the clone does not share octets with the original.
        p.currentValue = new byte[ADDRESS_LENGTH];
        System.arraycopy(this.currentValue,0,p.currentValue,0,ADDRESS_LENGTH);
        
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
            // Stored as the dotted string to match the VARCHAR column type.
            ps.setString(parameterIndex, makeString(currentValue));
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
            // Parameter order is owner id, index, then the dotted string; the index is written as
            // given, but the value is always the single address.
            ps.setInt(1, ownerId);
            ps.setInt(2,index);
            ps.setString(3, makeString(currentValue));
        }catch(SQLException ex){
            Log.write("Error in fillPreparedStatement: unable to setBigDecimal",
                      "level=error");
            response = false;
        }
        return response;
    }
	
    protected boolean setValueFromProperty(Property p) {
        // Copied into a new array only when the source differs, which also marks the property
        // unsynchronised; the result is always true.
        if (!Arrays.equals(currentValue,((IpV4AddressWithoutArray)p).currentValue)) {
                currentValue = new byte[ADDRESS_LENGTH];
                System.arraycopy(((IpV4AddressWithoutArray)p).currentValue,0,this.currentValue,0,ADDRESS_LENGTH);
               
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
}
