package com.jalririx.tc.core.pcm;

import java.util.Arrays;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * This class represents the IpV4NetMask Property.
 */
public class IpV4NetMask extends IpV4Address { 

    private static String TYPE="IpV4NetMask";
    private static final String NATURAL_DEFAULT = "255.255.255.255";
    /**
     * All 32 bits set; used to drop bits shifted past bit 31.
     */
    private static final long MAX =  Long.parseLong("ffffffff",16);
    
    /**
     * Creates an IpV4NetMask Property object given a PropertyInfo, and allocates one default value.
     * @param info the PropertyInfo object describing the PropertyTemplate
     */
    public IpV4NetMask(PropertyInfo info) {
        super(info);
    }
    
    /**
     * Creates an IpV4NetMask Property object given a PropertyInfo, allocates one default value,
     * and allows the "canEdit" attribute to be set.
     * @param info the PropertyInfo object describing the PropertyTemplate
     * @param canEdit identifies if the PropertyInfo can be edited or not
     */
    public IpV4NetMask(PropertyInfo info, boolean canEdit) {
        super(info, canEdit);
    }

    /**
     * Creates an IpV4NetMask Property object given a PropertyInfo, allocates one default value,
     * and allows both the "canEdit" and "doVal" attributes to be set.
     * @param info the PropertyInfo object describing the PropertyTemplate
     * @param canEdit identifies if the PropertyInfo can be edited or not
     * @param doVal identifies if the Property needs to be validated before set
     */
    public IpV4NetMask(PropertyInfo info, boolean canEdit, boolean doVal) {
        super(info, canEdit, doVal);
    }
        
    /**
     * Creates an IpV4NetMask Property object given an Element containing a PropertyTemplate,
     * and allocates one default value.
     * @param node the Element containing the PropertyTemplate describing the Property
     */
    public IpV4NetMask(Element node) {
        super(node);
    }
    
    /**
     * Creates an IpV4NetMask Property object given an Element containing a PropertyTemplate,
     * allocates one default value, and allows the "canEdit" attribute to be set.
     * @param node the Element containing the PropertyTemplate describing the Property
     * @param canEdit identifies if the Property can be edited or not
     */
    public IpV4NetMask(Element node, boolean canEdit) {
        super(node, canEdit);
    }

    /**
     * Creates an IpV4NetMask Property object given an Element containing a PropertyTemplate,
     * allocates one default value, and allows both the "canEdit" and "doVal" attributes to be set.
     * @param node the Element containing the PropertyTemplate describing the Property
     * @param canEdit identifies if the Property can be edited or not
     * @param doVal identifies if the Property needs to be validated before set
     */
    public IpV4NetMask(Element node, boolean canEdit, boolean doVal) {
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
		
		// The octets are already in newAddr when this check fails, so a caller's array holds a
		// rejected mask after the exception.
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
        // Both masks must share the same PropertyInfo instance, and p must be an IpV4NetMask or
        // the cast throws.
        return getPropertyInfo()   == ((IpV4NetMask)p).getPropertyInfo() 
                        && Arrays.deepEquals(currentValue, ((IpV4NetMask) p).currentValue);
    }   
    
    /**
     * Clone the Property. 
     */
    public Object clone() {
        IpV4Address p = (IpV4NetMask) super.clone();
        // Each row is copied so the clone has its own octets.
        p.currentValue = new byte[getPropertyInfo().getCount()][ADDRESS_LENGTH];
        for (int i = 0; i<currentValue.length; i++) {
        		System.arraycopy(this.currentValue[i],0,p.currentValue[i],0,ADDRESS_LENGTH);
        }
        return p;
    }
        
    /** 
     *	Returns the Property Type
     */
    public String getType() {
        return TYPE;
    }    
}
