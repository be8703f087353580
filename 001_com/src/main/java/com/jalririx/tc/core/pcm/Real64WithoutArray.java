package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Implemenatation of~'Real64' Type of property.
 *
 */

public class Real64WithoutArray extends AbstractProperty {
    /** this property java type aka  Java Type */
    private static String TYPE = "Real64";

    /**Size of this property in bits*/
    private static final int PROPERTY_SIZE_IN_BITS = 64;
    /**Size of this property in bytes*/
    private static final int PROPERTY_SIZE_IN_BYTES = (PROPERTY_SIZE_IN_BITS / 8);
    /**Size of single atom of this property*/
    private static final int BYTE_SIZE_IN_BITS = 8;
    /**
     * Added to a negative byte to get its unsigned value (for example -1 + 256 = 255). It is also
     * the base-256 weight for each byte position when a value is rebuilt from a buffer.
     */
    private final static int TWOS_COMPLEMENT = 256;

    /** the maximum value for this property, as defined or inherited; in natural format */
    private static final double MAX_VALUE = Double.POSITIVE_INFINITY;
    /** the minimum value for this property, as defined or inherited; in natural format */
    private static final double MIN_VALUE = Double.NEGATIVE_INFINITY;

    /**
     * Double.toString gives "Infinity" and "-Infinity", which are the exact strings getDouble
     * matches.
     */
    private static final String NATURAL_MAX = Double.toString(Double.POSITIVE_INFINITY);
    private static final String NATURAL_MIN = Double.toString(Double.NEGATIVE_INFINITY);
    private static final String NATURAL_DEFAULT = "0";



    /** the current value of this property in natural format */
    private double currentValue;


    public Real64WithoutArray(PropertyInfo propertyInfo) {
        super(propertyInfo);
    }

    public Real64WithoutArray(PropertyInfo propertyInfo, boolean presetHasLabel) {
        super(propertyInfo, presetHasLabel);
    }

    /**
     * Construct Property instance with label info.
     *
     * @param propertyInfo The associated PropertyInfo object
     * @param hasLabelInfo Whether the property has label information	 *
     * @param isSummarizable indicates whether the property is summarizable
     */
    public Real64WithoutArray(PropertyInfo propertyInfo, boolean hasLabelInfo, boolean isSummarizable) {
        super(propertyInfo, hasLabelInfo, isSummarizable);
    }
    public Real64WithoutArray(Element propertyElement) {
        super(propertyElement);
    }

    public Real64WithoutArray(Element propertyElement, boolean hasLabelInfo) {
        super(propertyElement, hasLabelInfo);
    }

    public Real64WithoutArray(Element propertyElement, boolean hasLabelInfo, boolean isSummarizable) {
        super(propertyElement, hasLabelInfo, isSummarizable);
    }
    /**
    * Method initFirstValue.
    */
    public void initFirstValue() {
       // A one-element array is passed so the default can be written into it. Element 0 then
       // becomes the current value.
       double mustInit[] = new double[1];
       propertyInfo.initCurrentValuesWithDefault(mustInit);
       currentValue = mustInit[0];
       mustInit=null; // get rid of this resource	
   }


    public void populateWithDefault() {
        initFirstValue();
    }

    /**
     * "Infinity" and "-Infinity" must match exactly, including case. Other text goes to
     * Double.parseDouble. Unparseable text throws NumberFormatException, which is an
     * IllegalArgumentException and so is caught by setValueSpecific. A null value throws
     * NullPointerException at equals.
     */
    private double getDouble(String value){
        if (value.equals("Infinity")){
            return Double.POSITIVE_INFINITY;
        }
        if(value.equals("-Infinity")){
            return Double.NEGATIVE_INFINITY;
        }
        return Double.parseDouble(value);
    }

    /**
     * Get the current non-array value in natural format.
     * @return The property value
     * @see com.jalririx.tc.core.pcm.Property#getValue()
     */
    public String getValue() {
        // Double.toString always writes a decimal point, so zero comes out as "0.0" and not as the
        // "0" of NATURAL_DEFAULT.
        return Double.toString(currentValue);
    }


    /**
     * Get the property size in bytes.
     * @return property size in bytes.
     */
    public int getPropSizeInBytes(){
        return PROPERTY_SIZE_IN_BYTES;
    }



    /**
     * Get the current non-array value in natural format.
     * the only allowable index for a non-array property is zero.
     * Any other index logs an error and returns an empty string.
     * @param index  The index, required to be zero
     * @return The property value
     * @see com.jalririx.tc.core.pcm.Property#getValue()
     */
    public String getValue(int index) {
        String retval = "";
      // Only index 0 is valid. Any other index is logged and gives an empty string, not an
      // exception.
      if (index != 0) {
                  retval = ""; //see if we can throw an exception here
                 Log.write("ArrayOutOfBounds, Method: getValue(index), Class Real64WithoutArray", "level=error");
        } else {
               retval = getValue();
        }
        return retval;
    }


    /**
     * Gets the value at specified index in 8 atom, big-endian order
     * @param index The index value, must be zero
     * @return The natural value of this property represented in 8 atom representation
     */
    public byte[] getValueByteArray(int index){
        byte[] retval;
        String buffer;
        int counter=0;

        retval = new byte[PROPERTY_SIZE_IN_BYTES];

        if(index == 0) {
                //This will return the 8 atom response. Reads left most 8 bits from left side and
                //keeps offsetting by 8
          buffer = Long.toBinaryString(Double.doubleToLongBits(currentValue));

          while (buffer.length() != PROPERTY_SIZE_IN_BITS){
                   buffer = "0" + buffer;
          }

            // The two increments step i by 8 (7, then 1), giving i = 0, 8, ... 56 and 8 bytes with
            // the most significant first. An 8-bit group such as "11111111" parses to 255, and
            // byteValue wraps it to -1.
            for (int i=0; i <= (PROPERTY_SIZE_IN_BITS - BYTE_SIZE_IN_BITS); i += BYTE_SIZE_IN_BITS -1, i++) {
                      retval[counter] = Integer.valueOf(buffer.substring(i, i + BYTE_SIZE_IN_BITS), 2).byteValue();
                      counter++;
            }
         } else{
                // A non-zero index gives null, not an empty array, so callers must check for null.
                retval = null;
                Log.write("ArrayOutOfBounds, Method: getValue(index), Class Real64WithoutArray", "level=error");
        }
        return retval;
    }


    /**
     * Set the current non-array value. Unless forced, the value is
     * validated against the PropertyInfo before it is set.
     *
     * @param valueToSet The value to set in the String representation
     * @param index The index in the array of this value, always zero
     * @param force If true, bypass the constraints check.
     * @return 	 0  failed to process, not recognized
     *           1  processed, but no change
     *          2 processed and changed
     */
    protected int setValueSpecific(String valueToSet,  int index, boolean force) {
        // Returns 0 when the index is not 0, the text does not parse, or validation fails. Setting
        // force skips validateValue entirely.
        int state=0;
      try {
              if(index != 0) {
                 throw new IllegalArgumentException("Index must be 0");
          }
             double value = getDouble(valueToSet);
             if (force) {
                state=setValuePrivate(value, index);
              }else{
                  if (propertyInfo.validateValue(value)){
                      state= setValuePrivate(value, index);
                  }else{
                      Log.write("Invalid value for Property " + getPropertyInfo().getName(), "level=error");
                    }
              }

        } catch (IllegalArgumentException e){
              Log.write("IllegalArgumentException in class Real64WithoutArray, method setValue() " + e.getMessage(), "level=error");
        }
        return state;
   }



    /**
     * Set the current non-array value from a byte buffer in big-endian order.
     * The value must be valid, or match one of the enumerated values if any are defined.
     * @param byteBuf
     * @param index the array index, must be zero
     * @return  1 processed, but no change
     *  		2 processed and changed
     * 		    0 failed to process, not recognized
     */
    protected int setValueSpecific(byte[] byteBuf, int index) {
        int state=0;
        try {
              if(index != 0) {
                 throw new IllegalArgumentException("Index must be 0");
             }//if we dont determine here, it will propagate to lower level

             // byteBuf[7] is the least significant byte and byteBuf[0] the most, so this is the
             // inverse of getValueByteArray. The buffer needs at least 8 bytes. For example
             // {0x3F,0xF0,0,0,0,0,0,0} gives 0x3FF0000000000000, which is 1.0. A top byte of 0x80
             // or more overflows the long, and that wraparound sets the sign bit as intended.
             long tempVal = 0;
             long multiplier = 1;
             for (int i = PROPERTY_SIZE_IN_BYTES-1; i >=0; i--) {
                  long tmpByteVal =0;
                      if(byteBuf[i] < 0) {
                          tmpByteVal = byteBuf[i] + TWOS_COMPLEMENT;
                      }else{
                          tmpByteVal = byteBuf[i];
                      }
                  
                  // The multiplier stays 1 for the last byte, then grows by 256 for each earlier
                  // byte, up to 256^7 for byteBuf[0]. The literal 7 equals PROPERTY_SIZE_IN_BYTES
                  // - 1.
                  if(i!=7)
                     multiplier = multiplier*TWOS_COMPLEMENT;
                  tempVal += tmpByteVal*multiplier;
            }
            double valueToSet = Double.longBitsToDouble(tempVal);
            
            // When enumerated values exist, validateValue is not consulted; the value must equal
            // one of the parsed map values. If nothing matches, 0 is returned. A non-numeric map
            // value throws NumberFormatException, which is caught and also gives 0.
            Map enumerationList=getPropertyInfo().getEnumeratedValues();
            if(enumerationList == null){
                // Without an enumeration, a value that fails validation gives 0 without a log
                // entry.
                if(propertyInfo.validateValue(valueToSet)){
                state=setValuePrivate(valueToSet, index);
                }
            }else{
                for (Iterator iterator = enumerationList.keySet().iterator(); iterator.hasNext();) {
                    String key = (String) iterator.next();
                    double mappedValue=Double.parseDouble((String)enumerationList.get(key));
                    if(mappedValue == valueToSet){
                        state=setValuePrivate(valueToSet, index);
                     return state;
                 }
                }
            }
        } catch (IllegalArgumentException e){
              Log.write("IllegalArgumentException in class Real64WithoutArray, method setValue() " + e.getMessage(), "level=error");
        }
        return state;
    }

    /*
     * This method assumes that value is natural and in range...
     * Returns 1 if the value is unchanged, 2 if it was changed.
     */
    private int setValuePrivate(double value, int index) {
        int state;
        // Because == is used, NaN never equals itself, so setting NaN always reports 2. Also 0.0
        // == -0.0, so a change in the sign of zero reports 1 and keeps the old value.
        if (value == currentValue) {
           state= 1;
        } else {
                      currentValue = value;
                       state= 2;
        }        
        return state;           
        
    }

   
    /**
     * Method getSqlType.
     * @return String
     * @see interface com.jalririx.tc.core.pcm.Property#getSqlType()
     */
    public String getSqlType() {
        return "NUMERIC";
    }

    /**
    * Method getNaturalMin.
    * @return String
    * @see com.jalririx.tc.core.pcm.Property#getNaturalMin()
    */
    public String getNaturalMin() {
        return NATURAL_MIN;

   }

    /**
    * Method getNaturalMax.
    * @return String
    * @see com.jalririx.tc.core.pcm.Property#getNaturalMax()
    */
    public String getNaturalMax() {
        return NATURAL_MAX;

  }

    /**
     * Method getNaturalDefault.
     * @return String
     * @see com.jalririx.tc.core.pcm.Property#getNaturalDefault()
     */
    public String getNaturalDefault() {
        return NATURAL_DEFAULT;
    }




    /* ---------------------------------------------------------------
     * Overrides Object methods
     * ---------------------------------------------------------------
     */
    /**
    * Compares this property instance with another for equality in  value
     * @param other The other Property object
     * @return boolean 	true if the two instances are equal in field value
     * 					false if not
     */
    public boolean equals(Property other) {
        // This overloads, and does not override, Object.equals(Object). It casts other, so any
        // other Property class throws ClassCastException. PropertyInfo is compared by reference.
        return getPropertyInfo()== ((Real64WithoutArray)other).getPropertyInfo() &&
              currentValue == ((Real64WithoutArray)other).currentValue;
    }

    /**
     * Returns a "clone" of this property instance.
     * @return a Object which is the clone.
     * @see Object#clone()
     */
    public Object clone() {
        Real64WithoutArray tempReal = (Real64WithoutArray)super.clone();
        // The value is copied explicitly onto the clone.
        tempReal.currentValue = currentValue;
        return tempReal;
    }

    /*---------------------------------------------------------------------------------
     * DBAPI METHODS
     * ---------------------------------------------------------------------------------
     */
    /**
     * Fills the specified PreparedStatement with a value for this
     * property for a table defined for a non-array property.
     * @param stmt
     * @param columnIndex
     * @return true if the statement was filled, false if an SQLException was thrown
     */
    public boolean fillPreparedStatement(PreparedStatement stmt, int columnIndex) {
        boolean retvalue = true;
        try {
                stmt.setDouble(columnIndex, currentValue);
        } catch (SQLException sqle) {
                Log.write("Error in fillPreparedStatement: unable to setInt", "level=error");
                retvalue = false;
        }
        return retvalue;
    }


    /**
     * Fill the specified prepared statement with the value of this property.
     * @param stmt The prepared statement to fill. The first two arguments are set
     *             to the given integers, the third to the value of this property.
     * @return boolean  true if the method successfully filled the statement,
     *                  false if an SQLException was thrown
     */
    public boolean fillPreparedStmtAtPropIndex(PreparedStatement stmt, int columnIndex, int propertyIndex) {
        boolean retvalue = true;
        try {
            // The statement must have exactly these positions: 1 is the column index, 2 the
            // property index, 3 the value.
            stmt.setInt(1, columnIndex);
            stmt.setInt(2, propertyIndex);
            stmt.setDouble(3, currentValue);
        } catch (SQLException sqle) {
            Log.write("Error in fillPreparedStatement: unable to setBigDecimal", "level=error");
            retvalue = false;
        }
        return retvalue;
    }
    
    /**
     * Copies the value of the source property into this one.
     * @param srcProperty  The source property
     * @return boolean   
     */
    protected boolean setValueFromProperty(Property srcProperty){
    	// srcProperty must be a Real64WithoutArray. synched is cleared only when the value
    	// differs, and the method always returns true.
    	if (currentValue != ((Real64WithoutArray) srcProperty).currentValue){
    		currentValue = ((Real64WithoutArray) srcProperty).currentValue;
    		synched = false;
    	}
    	return true;
    }
    
    
    public String getType() {
     return TYPE;
    }

    /**
     * @return Number of values making up the Real64 object
     */
    public int getNoOfValues() {
        return 1;
    }
}
