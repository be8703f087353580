package com.jalririx.tc.core.pcm;

import java.util.Arrays;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * This class represents the IpV4NetMask Property.
 */
public class IpV4NetMaskWithoutArray extends IpV4AddressWithoutArray { 

    private static String TYPE="IpV4NetMask";
    private static final String NATURAL_DEFAULT = "255.255.255.255";
    /**
     * 32 set bits, masking off whatever shifts above bit 31.
     */
    private static final long MAX =  Long.parseLong("ffffffff",16);
    
    /**
     * Creates an IpV4NetMask Property object given a PropertyInfo, and allocates one default value.
     * @param info the PropertyInfo object describing the PropertyTemplate
     */
    public IpV4NetMaskWithoutArray(PropertyInfo info) {
        super(info);
    }
    
    /**
     * Creates an IpV4NetMask Property object given a PropertyInfo, allocates one default value,
     * and allows the "canEdit" attribute to be set.
     * @param info the PropertyInfo object describing the PropertyTemplate
     * @param canEdit identifies if the PropertyInfo can be edited or not
     */
    public IpV4NetMaskWithoutArray(PropertyInfo info, boolean canEdit) {
        super(info, canEdit);
    }

    /**
     * Creates an IpV4NetMask Property object given a PropertyInfo, allocates one default value,
     * and allows both the "canEdit" and "doVal" attributes to be set.
     * @param info the PropertyInfo object describing the PropertyTemplate
     * @param canEdit identifies if the PropertyInfo can be edited or not
     * @param doVal identifies if the Property needs to be validated before set
     */
    public IpV4NetMaskWithoutArray(PropertyInfo info, boolean canEdit, boolean doVal) {
        super(info, canEdit, doVal);
    }
        
    /**
     * Creates an IpV4NetMask Property object given an Element containing a PropertyTemplate,
     * and allocates one default value.
     * @param node the Element containing the PropertyTemplate describing the Property
     */
    public IpV4NetMaskWithoutArray(Element node) {
        super(node);
    }
    
    /**
     * Creates an IpV4NetMask Property object given an Element containing a PropertyTemplate,
     * allocates one default value, and allows the "canEdit" attribute to be set.
     * @param node the Element containing the PropertyTemplate describing the Property
     * @param canEdit identifies if the Property can be edited or not
     */
    public IpV4NetMaskWithoutArray(Element node, boolean canEdit) {
        super(node, canEdit);
    }

    /**
     * Creates an IpV4NetMask Property object given an Element containing a PropertyTemplate,
     * allocates one default value, and allows both the "canEdit" and "doVal" attributes to be set.
     * @param node the Element containing the PropertyTemplate describing the Property
     * @param canEdit identifies if the Property can be edited or not
     * @param doVal identifies if the Property needs to be validated before set
     */
    public IpV4NetMaskWithoutArray(Element node, boolean canEdit, boolean doVal) {
        super(node, canEdit, doVal);
    }
    
    /**
     * Parse the given value and store its octets into the given array
     * @param value String Values to be parse
     * @param newAddr Byte Array Where Parsed Value to be stored
     * @exception IllegalArgumentException
     */
    protected void parseValue(String value, byte[] newAddr)throws IllegalArgumentException {
    	StringTokenizer token = new StringTokenizer(value,DELIMITER_IPV4ADDRESS,false);
		int number = 0;        
    	long maskedValue = 0;
    	
    	if ( token.countTokens() != ADDRESS_LENGTH )
		{			
			throw new IllegalArgumentException("IPV4 Address must be "+ADDRESS_LENGTH+ "octets");
		}
		
		for (int i=0;i<ADDRESS_LENGTH;i++) {					
			number = Integer.parseInt(token.nextToken());
			if (number < 0 || number > 255  ) {				
				throw new IllegalArgumentException("Invalid IPV4 Address");
			}
			newAddr[i] = (byte)number;
			maskedValue = (maskedValue<<8)|(0xff&number);
		}								
		
		// By this point newAddr already holds the parsed octets, even though the mask is about to
		// be rejected.
		if(!isValid(maskedValue))
		{	maskedValue = 0;
			throw new IllegalArgumentException("Invalid NetMask");
		}        	                	
    }
        
    /**
     * A mask is valid when no set bit follows the leading run of ones.
     */
    private boolean isValid(long val)
    {int startBits =0;   long bitselector = 1L<<31;
    int conti =0; boolean retVal =true;
    
        // Counts set bits from bit 31 downward until the first zero; a mask of all ones gives 32.
        while((val & bitselector)!= 0 )
        {   bitselector>>=1;
            startBits++;
        }
        if(((val<<startBits) & MAX) != 0)
            retVal = false;
        	
        return retVal;
    }

    /** 
     * The natural default value for this Property
     * @return the natural default for this Property
     */
    public String getNaturalDefault() {
        return super.getNaturalDefault();
    }
    
    /**
     * Check to see if two Property objects are equal. 
     */
    public boolean equals(Property p) {
        // Both masks must share the same PropertyInfo instance, and p must be of this class or the
        // cast throws.
        return getPropertyInfo()   == ((IpV4NetMaskWithoutArray)p).getPropertyInfo() 
                        && Arrays.equals(currentValue, ((IpV4NetMaskWithoutArray) p).currentValue);
 
        
    }
    
    /**
     * Clone the Property. 
     */
    public Object clone() {
        IpV4AddressWithoutArray p = (IpV4NetMaskWithoutArray) super.clone();
        
        // A separate array so the clone and the original do not share octets.
        p.currentValue = new byte[ADDRESS_LENGTH];
        System.arraycopy(this.currentValue,0,p.currentValue,0,ADDRESS_LENGTH);
        
        return p;
    }
        
    /** 
     *	Returns the Property Type
     */
    public String getType() {
        return TYPE;
    }    
}
