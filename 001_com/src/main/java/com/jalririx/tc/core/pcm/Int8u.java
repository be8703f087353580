package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * An unsigned, 8-bit number (0-255, ff)
 */
public class Int8u extends AbstractProperty {

    /** Property type */
    private static String TYPE                      = "Int8u";
    private static final int PROPERTY_SIZE_IN_BYTES = 1;
    /**
     * 256, one more than the largest byte value. Adding it to a negative byte gives the unsigned
     * value (-1 becomes 255). It is also the base for multi-byte big-endian decoding.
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
     * Holds one entry per value of this property. This class's constructors don't assign it, so
     * initFirstValue, populateWithDefault or setValueFromProperty has to run before any accessor
     * reads it.
     */
    private int[] currentValue;

    /**
     * Constructor for creation.  Property value will need to be set separately.
     *
     * @param propertyInfo
     *            field definitions
     */
    public Int8u( final PropertyInfo propertyInfo ) {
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
    public Int8u( final PropertyInfo propertyInfo, final boolean deleted )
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
    public Int8u( final PropertyInfo propertyInfo, final boolean deleted, final boolean updated )
    {
        super( propertyInfo, deleted, updated );
    }

    /**
     * Constructor using XML element.
     *
     * @param propElement
     *            the element
     */
    public Int8u( final Element propElement )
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
    public Int8u( final Element propElement, final boolean deleted )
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
    public Int8u( final Element propElement, final boolean deleted, final boolean updated )
    {
        super( propElement, deleted, updated );
    }

    /**
     * Init with first value.
     */
    public void initFirstValue() {
        // Always a single slot, whatever count PropertyInfo holds. populateWithDefault sizes the
        // array by count instead.
        currentValue = new int[ 1 ];
        propertyInfo.initCurrentValuesWithDefault(  currentValue );
    }
    
    
    /**
     * Populate with default value.
     */
    public void populateWithDefault() {
        // Sized to the configured count. A count of 0 gives an empty array, after which every
        // indexed getter reports an error.
        currentValue = new int[ getPropertyInfo().getCount()];
        propertyInfo.initCurrentValuesWithDefault(  currentValue );
    }
    
    /**
     * Gets the first value.  
     */
     public String getValue() {
         return getValue( 0 );
     }

    /**
     * Gets the value of this property with the specified index.
     *
     * @param  index The array index corresponding to the value to return.
     *
     * @return The value at the specified index.  An empty String ("") is
     *             returned if the value is not found.
     */
    public String getValue( final int index ) {
        // Returned unchanged for an out-of-range index, so callers get "" rather than an
        // exception, and the container error is set as well.
        String value = "";
    
        // Basics first
        if ( (index >= 0) && (index < currentValue.length) ) {
            value = Integer.toString( currentValue[ index ] );
        }
        else {
            Log.write("ArrayOutOfBounds, Method: getValue(index), Class Int8u", "level=error");
            AbstractPropertyContainer.setSmbError( "INVALID_VALUE", "-0x001A", getParentPC());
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
    
    public  int getNoOfValues() {
        return currentValue.length;
    }
    
    /**
     * Returns a fresh one-byte array, or null for an index outside the array, so callers must
     * check for null.
     */
    public   byte[] getValueByteArray( final int index ) {
        byte[] value = new byte[1];
        
        // Basics first
        if ( (index >= 0) && (index < currentValue.length) ) {
            // The cast keeps only the low 8 bits, so 200 comes back as the signed byte -56.
            value[0] =  (byte)currentValue[ index ];
        }
        else {
            value = null;
            Log.write("ArrayOutOfBounds, Method: getValue(index), Class Int8u", "level=error");
            AbstractPropertyContainer.setSmbError( "INVALID_VALUE", "-0x001A", getParentPC());
        }
        return value;
    }
    
    /**
     * Writes every value, one byte each, starting at offset. The buffer needs at least offset +
     * getNoOfValues() bytes.
     */
    public void getValueByteArray (byte[] referenceValue, int offset) {
        for (int index = 0, nEntries= currentValue.length; index < nEntries; index++) {
            // With a size of 1 this index reduces to offset + index. For example, offset 4 with
            // three values fills bytes 4, 5 and 6.
            referenceValue[offset+(PROPERTY_SIZE_IN_BYTES *(index+1)-PROPERTY_SIZE_IN_BYTES)] = (byte)currentValue[index];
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
            // Integer.decode accepts decimal, "0x" or "#" hex, and leading-zero octal, so "0x1A",
            // "#1A" and "032" all give 26. A malformed string throws NumberFormatException, which
            // the IllegalArgumentException catch handles.
            int newValue = Integer.decode( stateValue).intValue();
            // State values skip validateValue and are stored exactly as decoded.
            if ( isState ) {
                // The index is not range-checked here. setValuePrivate grows the array when the
                // index is at or past its end.
                result = setValuePrivate( newValue, index );
            }
            else {
                if ( propertyInfo.validateValue( newValue ) ) {
                    result = setValuePrivate( newValue, index );
                }
                else {
                    Log.write("Invalid value: " + stateValue + " for Property: " + getType(), "level=error");
                    AbstractPropertyContainer.setSmbError( "INVALID_VALUE", "-0x001A", getParentPC());
                }
            }
        }
        catch ( final IllegalArgumentException e ) {
            Log.write("IllegalArgumentException in class Int8u, method setValue() "+ e.getMessage() ,"level=error");
            AbstractPropertyContainer.setSmbError( "INVALID_VALUE", "-0x001A", getParentPC());
        }

        return result;
    }
    
    @Override
    protected int setValueSpecific( byte[] newValue, int index) {
        // Basics
        int result = 0;

        try {
            // value is sent as a bigEndian 
            int value = 0; 
            int currentPower = 0;
            // Big-endian, so the first byte is most significant. {0x01, 0x02} gives 1*256 + 2 =
            // 258, and {0xFF} gives 255. Any length is decoded, and range is left to the checks
            // below.
            for (int inBytes =0; inBytes < newValue.length; inBytes++) {
                int bVal = newValue[inBytes] ;
                if (bVal < 0)
                    bVal = TWOS_COMPLEMENT + bVal;
                currentPower = newValue.length - inBytes - 1;
                value += (bVal ) * ((int)Math.pow(TWOS_COMPLEMENT, currentPower));
            }
           
            
            // When an enumeration is present, the decoded number must appear among the map's
            // values as its decimal string (3 must match "3"). validateValue is not applied in
            // that case.
            Map enumerationMap = getPropertyInfo().getEnumeratedValues() ;
            if ( enumerationMap == null) {
                if ( propertyInfo.validateValue( value ) ) {
                    result = setValuePrivate( value, index );
                } else {
                    AbstractPropertyContainer.setSmbError( "INVALID_VALUE", "-0x001A", getParentPC() );
                }
            } else {
                if ( enumerationMap.containsValue( Integer.toString(value) )) {
                    result = setValuePrivate( value, index );
                } else {
                    AbstractPropertyContainer.setSmbError( "INVALID_VALUE", "-0x001A", getParentPC() );
                }
            }
        }
        catch ( final IllegalArgumentException e ) {
            Log.write("IllegalArgumentException in class Int8u, method setValue() "+ e.getMessage() ,"level=error");
            AbstractPropertyContainer.setSmbError( "INVALID_VALUE", "-0x001A", getParentPC());
        }

        return result;
    }
    
    /**
     * Returns 1 when the slot already held the value, and 2 when a slot was written or the array
     * grew. Growing keeps existing entries at their positions.
     */
    private int setValuePrivate( final int value, final int index ) {
        // Basics: 1 means unchanged, 2 means changed
        int result = 1;
        
        // we are dealing with Arrays here 
        int arraySize = 1;
        int[] targetArray = null;
        if ( index < currentValue.length  ) {
            if ( value == currentValue[ index ] ) {
                // No change
                result = 1;
            } else {
                currentValue[ index ] = value;
                result = 2;
            }
        } else if (index == currentValue.length) {
            // extend the array by 1
            arraySize = index+1;
            targetArray = new int[ arraySize ];
            System.arraycopy(currentValue, 0, targetArray, 0, index);
            targetArray[index] = value;
            result = 2;
            currentValue = targetArray;
            targetArray = null;
        } else {
            // extend the array, filling the gap with defaults
            arraySize = index+1;
            // The index is past the end. Slots from the old length through index-1 get defaults.
            // For example, length 2 and index 5 give length 6 with slots 2 to 4 defaulted.
            targetArray = new int[ arraySize ];
            System.arraycopy(currentValue, 0, targetArray, 0, currentValue.length);
            propertyInfo.initCurrentValuesWithDefault(targetArray, currentValue.length, index-1);
            targetArray[index] = value;
            result = 2;
            currentValue = targetArray;
            targetArray = null;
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
        // prop must be an Int8u or the cast throws ClassCastException. PropertyInfo is compared by
        // identity and values element by element, so arrays of different length never match.
        return getPropertyInfo() == ((Int8u)prop).getPropertyInfo() && Arrays.equals(currentValue, ((Int8u)prop).currentValue);
    }

    /**
     * Clones this object.
     *
     * @return Clone of this object.
     */
    public Object clone() {
        Int8u newClone = (Int8u) super.clone();
        // Copies the array so the clone and this object don't share value storage.
        newClone.currentValue = currentValue.clone();
        return newClone;
    }

    /**
     * Fill in the prepared statement parameter at paramIndex for this property.
     * @param ps
     */
    public boolean fillPreparedStatement( final PreparedStatement ps,final int paramIndex ) {
        boolean ret = true;
        try {
            // Only the first value is bound, and any further entries are not written.
            ps.setInt( paramIndex ,currentValue[ 0 ] );
        } catch ( SQLException sqle) {
            Log.write("Error in fillPreparedStatement: unable to setInt" ,"level=error");
            AbstractPropertyContainer.setSmbError( "INVALID_VALUE", "-0x001A", getParentPC());
            ret = false;
        }
        return ret;
    }
    
    /**
     * Binds parameters in a fixed order: 1 is the container index, 2 the property index, 3 the
     * value. propIndex must lie within the array, since only SQLException is caught.
     */
    public boolean fillPreparedStmtAtPropIndex(final PreparedStatement ps,final int cntrIndex,final int propIndex ) {
        boolean ret = true;
        try {
            ps.setInt( 1 ,cntrIndex );
            ps.setInt( 2 ,propIndex );
            ps.setInt( 3, currentValue[propIndex]);
            
        } catch ( SQLException sqle) {
            Log.write("Error in fillPreparedStatement: unable to setBigDecimal" ,"level=error");
            AbstractPropertyContainer.setSmbError( "INVALID_VALUE", "-0x001A", getParentPC());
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
        // When the contents already match, nothing changes, including synched.
        if(!Arrays.equals( currentValue, ((Int8u)newProp).currentValue)) {
           // Takes a copy rather than the other property's array, so later edits to either side
           // stay separate. Setting synched to false marks the new contents as not yet
           // synchronised.
           currentValue =  new int[ ((Int8u)newProp).currentValue.length ];
           System.arraycopy( ((Int8u)newProp).currentValue, 0, currentValue, 0, currentValue.length );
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
            // Unlike setValueSpecific, this only replaces existing entries and never grows the
            // array. An out-of-range index returns 0 after the error is reported.
            if ( (index >= 0) && (index < currentValue.length) ) {
                if ( propertyInfo.validateValue( newValue ) ) {
                    result = setValuePrivate( newValue, index );
                } else {
                    AbstractPropertyContainer.setSmbError( "INVALID_VALUE", "-0x001A", getParentPC());
                }
            } else {
                AbstractPropertyContainer.setSmbError( "INVALID_VALUE", "-0x001A", getParentPC());
                throw new IllegalArgumentException("Invalid Index in class Int8u");
            }
        } catch ( final IllegalArgumentException e ) {
            Log.write("IllegalArgumentException in class Int8u, method setValue() "+ e.getMessage() ,"level=error");
            AbstractPropertyContainer.setSmbError( "INVALID_VALUE", "-0x001A", getParentPC());
        }

        return result;
     
    }
    
    /**
     * Gets the value of this property with the specified index.
     *
     * @param  index The array index corresponding to the value to return.
     *
     * @return The value at the specified index.  -1 is
     *             returned if the index is not valid.
     */
    public int getPropertyValueAsInt( final int index ) {
        // -1 is the result for an out-of-range index, and the container error is recorded as well.
        int value = -1;
    
        // Basics first
        if ( (index >= 0) && (index < currentValue.length) ) {
            value = currentValue[ index ] ;
        }
        else {
            Log.write("ArrayOutOfBounds, Method: getValue(index), Class Int8u", "level=error");
            AbstractPropertyContainer.setSmbError( "INVALID_VALUE", "-0x001A", getParentPC());
        }
        return value;
    }

    public void resizeCurrrentValueArray(final int newSize) {
        // Sizes larger than the configured count leave the array untouched.
        if (newSize <= getPropertyInfo().getCount()){
            int[] targetArray = new int[ newSize ];
            System.arraycopy(currentValue, 0, targetArray, 0, Math.min(newSize, currentValue.length));
            currentValue = targetArray;
            targetArray = null;
        }
        
        
    }
}
