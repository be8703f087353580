package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * An unsigned, 8-bit number (0-255, 0xff)
 */
public class Int8uWithoutArray extends AbstractProperty {

    /** Property type */
    private static String TYPE                      = "Int8u";
    private static final int PROPERTY_SIZE_IN_BYTES = 1;
    /**
     * 256. It turns a negative byte into its unsigned value and is the base for big-endian
     * decoding.
     */
    private static int TWOS_COMPLEMENT              = 0x100;

    /** Maximum value. */
    private static final int MAX_INT8U       	= Integer.parseInt("ff", 16);
    
    /** Minimum value. */
    private static final int MIN_INT8U        		= 0x00;
    
    /** Default value. */
    private static final String NATURAL_DEFAULT = "0"; // 0

    /** String holding minimum value. */
    private static final String NATURAL_MIN    = Integer.toString( MIN_INT8U);

    /** String holding maximum value. */
    private static final String NATURAL_MAX    = Integer.toString( MAX_INT8U);

    /**
     * A single value with no array, so every indexed accessor accepts only index 0.
     */
    private int currentValue;

    /**
     * Constructor for creation.  Property value will need to be set separately.
     *
     * @param propertyInfo
     *            field definitions
     */
    public Int8uWithoutArray( final PropertyInfo propertyInfo ) {
        super( propertyInfo );
    }

    /**
     * Constructor for creation.  Property value will need to be set separately.
     *
     * @param propertyInfo
     *            field definitions
     * @param deleted
     *            whether marked deleted (true) or not (false)
     */
    public Int8uWithoutArray( final PropertyInfo propertyInfo, final boolean deleted )
    {
        super( propertyInfo, deleted );
    }

    /**
     * Constructor for creation.  Property value will need to be set separately.
     *
     * @param propertyInfo
     *            field definitions
     * @param deleted
     *            whether marked deleted (true) or not (false)
     * @param updated
     *            whether marked updated (true) or not (false)
     */
    public Int8uWithoutArray( final PropertyInfo propertyInfo, final boolean deleted, final boolean updated )
    {
        super( propertyInfo, deleted, updated );
    }

    /**
     * Constructor using XML element.
     *
     * @param propElement
     *            the element
     */
    public Int8uWithoutArray( final Element propElement )
    {
        super( propElement );
    }

    /**
     * Constructor using XML element.
     *
     * @param propElement
     *            the element
     * @param deleted
     *            whether marked deleted (true) or not (false)
     */
    public Int8uWithoutArray( final Element propElement, final boolean deleted )
    {
        super( propElement, deleted );
    }

    /**
     * Constructor using XML element.
     *
     * @param propElement
     *            the element
     * @param deleted
     *            whether marked deleted (true) or not (false)
     * @param updated
     *            whether marked updated (true) or not (false)
     */
    public Int8uWithoutArray( final Element propElement, final boolean deleted, final boolean updated )
    {
        super( propElement, deleted, updated );
    }

    /**
     * Init with first value.
     */
    public void initFirstValue() {
        // initCurrentValuesWithDefault fills an int array, so a one-slot temporary receives the
        // default and its only element is kept.
        int[] newArray = new int[ 1 ];
        propertyInfo.initCurrentValuesWithDefault( newArray );
        currentValue = newArray[0];
        newArray = null;
    }
    
    /**
     * Populate with default value.
     */
    public void populateWithDefault() {
        // The configured count is ignored, and this type always holds exactly one value.
        initFirstValue();
    }
    
    /**
     * Gets the value regardless of count.  
     */
     public String getValue() {
         return Integer.toString( currentValue);
     }

    /**
     * This is a non count property, use getValue() for first value.  
     *
     * @param  index Must be 0.
     *
     * @return The value at the specified index.  An empty String ("") is
     *             returned if the value is not found.
     */
    public String getValue( final int index ) {
        String value = "";
    
        // Any index other than 0 gives "" and a log entry. Unlike Int8u, no container error is set
        // here or anywhere else in this class.
        if (index ==0) {
            value = getValue();
        } else {
            Log.write("ArrayOutOfBounds, Method: getValue(index), Class Int8uWithoutArray", "level=error");
        }
        return value;
    }

    /**
     * Gets the size of this property in bytes.
     *
     * @return The size of this property in bytes.
     */
    public int getPropSizeInBytes() {
        return PROPERTY_SIZE_IN_BYTES;
    }
    
    /**
     * Always 1, whatever count PropertyInfo holds.
     */
    public  int getNoOfValues() {
        return 1;
    }
    
    public   byte[] getValueByteArray( final int index ) {
        byte[] value = new byte[1];
        
        // Basics first
        if ( index == 0 ) {
            // The cast keeps only the low 8 bits, so 200 comes back as -56.
            value[0] =  (byte)currentValue;
        }
        else {
            value = null;
            Log.write("ArrayOutOfBounds, Method: getValue(index), Class Int8uWithoutArray", "level=error");
        }
        return value;
    }
    
    public void getValueByteArray (byte[] referenceValue, int offset) {
        // The loop runs once, writing the value at referenceValue[offset].
        for (int index = 0, nEntries= 1; index < nEntries; index++) {
            referenceValue[offset+(PROPERTY_SIZE_IN_BYTES *(index+1)-PROPERTY_SIZE_IN_BYTES)] = (byte)currentValue;
        }
    }
    /**
     * Sets a value using passed in state value.
     *
     * @param stateValue    Value to use for initial property state.
     * @return 2 if the value was changed, 1 if it was the same as the current
     *         value, 0 if it was rejected.
     */
    @Override
    protected int setValueSpecific( final String stateValue , final int index, boolean isState) {
        // Basics
        int result = 0;

        try {
            // Checked before decoding, so a non-zero index is rejected even when the string is
            // valid. The exception is caught below, and the method returns 0.
            if ( index != 0) {
                throw new IllegalArgumentException("Index must be zero in Int8uWithoutArray");
            }
            // Accepts decimal, hex ("0x1A" or "#1A") and leading-zero octal. A malformed string
            // throws NumberFormatException, which is caught as an IllegalArgumentException.
            int newValue = Integer.decode( stateValue).intValue();
            // State values skip validateValue.
            if ( isState ) {
                result = setValuePrivate( newValue, index );
            }
            else {
                // A value that fails validation returns 0 without any log entry.
                if ( propertyInfo.validateValue( newValue ) ) {
                    result = setValuePrivate( newValue, index );
                }
            }
        }
        catch ( final IllegalArgumentException e ) {
            Log.write("IllegalArgumentException in class Int8uWithoutArray, method setValue() "+ e.getMessage() ,"level=error");
        }

        return result;
    }
    
    @Override
    protected int setValueSpecific( byte[] newValue, int index) {
        // Basics
        int result = 0;

        try {
            // value is sent as a bigEndian 
            if ( index != 0) {
                throw new IllegalArgumentException("Index must be zero in Int8uWithoutArray");
            }
            
            // Big-endian decoding: {0x01, 0x02} gives 258 and {0xFF} gives 255. Range is left to
            // the checks below.
            int value = 0; 
            int currentPower = 0;
            for (int inBytes =0; inBytes < newValue.length; inBytes++) {
                int bVal = newValue[inBytes] ;
                if (bVal < 0)
                    bVal = TWOS_COMPLEMENT + bVal;
                currentPower = newValue.length - inBytes - 1;
                value += (bVal ) * ((int)Math.pow(TWOS_COMPLEMENT, currentPower));
            }
           
            
            // When an enumeration is present, the number must match one of its values as a decimal
            // string, and validateValue is not applied. A rejection returns 0 silently.
            Map enumerationMap = getPropertyInfo().getEnumeratedValues() ;
            if ( enumerationMap == null) {
                if ( propertyInfo.validateValue( value ) ) {
                    result = setValuePrivate( value, index );
                } 
            } else {
                if ( enumerationMap.containsValue( Integer.toString(value) )) {
                    result = setValuePrivate( value, index );
                } 
            }
        }
        catch ( final IllegalArgumentException e ) {
            Log.write("IllegalArgumentException in class Int8uWithoutArray, method setValue() "+ e.getMessage() ,"level=error");
        }

        return result;
    }
    
    /**
     * The index is not used, and every caller in this class has already required it to be 0.
     * Returns 1 when the value is unchanged and 2 when it is replaced.
     */
    private int setValuePrivate( final int value, final int index ) {
        // Basics: 1 means unchanged, 2 means changed
        int result = 1;
        
        // there is no Arrays here 
        if ( currentValue == value ) {
            // No change
            result = 1;
        } else {
            currentValue =  value ;
            result = 2;
        }
       
        return result;
    }

    /**
     * Returns the SQL column type.
     *
     * @return SQL type name.
     */
    public String getSqlType() {
        return "INT";
    }

    /**
     * Returns the minimum value.
     *
     * @return Minimum value string.
     */
    public String getNaturalMin() {
        return NATURAL_MIN;
    }

    /**
     * Returns the maximum value.
     *
     * @return Maximum value string.
     */
    public String getNaturalMax() {
        return NATURAL_MAX;
    }

    /**
     * Returns the default value.
     *
     * @return Default value string.
     */
    public String getNaturalDefault() {
        return NATURAL_DEFAULT;
    }

    /**
     * Tests if this property is equal to the specified object.
     *
     * @param prop The object to be tested.
     *
     * @return true if the objects are the same; false otherwise.
     */
    public boolean equals( final Property prop ) {
        // prop must be an Int8uWithoutArray or the cast throws ClassCastException. PropertyInfo is
        // compared by identity.
        return getPropertyInfo() == ((Int8uWithoutArray)prop).getPropertyInfo() && currentValue == ((Int8uWithoutArray)prop).currentValue;
    }

    /**
     * Clones this object.
     *
     * @return Clone of this object.
     */
    public Object clone() {
        Int8uWithoutArray newClone = (Int8uWithoutArray) super.clone();
        newClone.currentValue = currentValue;
        return newClone;
    }

    /**
     * Fill in the prepared statement parameter at paramIndex for this property.
     * @param ps
     */
    public boolean fillPreparedStatement( final PreparedStatement ps,final int paramIndex ) {
        boolean ret = true;
        try {
            ps.setInt( paramIndex ,currentValue );
        } catch ( SQLException sqle) {
            Log.write("Error in fillPreparedStatement: unable to setInt" ,"level=error");
            ret = false;
        }
        return ret;
    }
    
    /**
     * Binds parameters in a fixed order: 1 is the container index, 2 the property index, 3 the
     * single value. propIndex is bound but not used to select a value.
     */
    public boolean fillPreparedStmtAtPropIndex(final PreparedStatement ps,final int cntrIndex,final int propIndex ) {
        boolean ret = true;
        try {
            ps.setInt( 1 ,cntrIndex );
            ps.setInt( 2 ,propIndex );
            ps.setInt( 3, currentValue);
            
        } catch ( SQLException sqle) {
            Log.write("Error in fillPreparedStatement: unable to setBigDecimal" ,"level=error");
            ret = false;
        }
        return ret;
    }

    
    /**
     * Sets this property from another property.
     *
     * @param newProp
     *            the other property
     * 
     * @return always true.
     */
    protected boolean setValueFromProperty( final Property newProp )
    {
        // synched is cleared only when the value actually changes.
        if(!(currentValue ==  ((Int8uWithoutArray)newProp).currentValue)) {
            currentValue = ((Int8uWithoutArray)newProp).currentValue;
            synched = false;
        }
        
        return true;
   
    }

    /**
     * Gets the property type.  One example is "Int8u".
     *
     * @return Property type.
     */
    public String getType() {
        return TYPE;
    }

    public int setPropertyValueAsInt( final int newValue, final int index) {
        // Basics
        int result = 0;

        try {
            // A non-zero index is only logged and returns 0.
            if ( index != 0) {
                throw new IllegalArgumentException("Invalid index in class Int8uWithoutArray, Index must be 0");
            }
            if ( propertyInfo.validateValue( newValue ) ) {
                result = setValuePrivate( newValue, index );
            }
        } catch ( final IllegalArgumentException e ) {
            Log.write("IllegalArgumentException in class Int8uWithoutArray, method setValue() "+ e.getMessage() ,"level=error");
        }

        return result;
     
    }
    
    /**
     * Gets the value of this property with the specified index.
     *
     * @param  index Must be 0.
     *
     * @return The value at the specified index.  -1 is
     *         returned if the index is not valid
     */
    public int getPropertyValueAsInt( final int index ) {
        // -1 is returned for any index other than 0.
        int value = -1;
    
        if ( index == 0) {
            value = currentValue;
        }
        else {
            Log.write("ArrayOutOfBounds, Method: getValue(index), Class Int8uWithoutArray", "level=error");
        }
        return value;
    }

}
