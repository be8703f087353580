/*
 * Holds a single Int8s PCM property value in a plain int, so only index 0 is accepted. The value
 * comes from the PropertyInfo default, from text through Integer.decode, or from bytes read as a
 * signed big-endian number. Input other than the default then passes validateValue or the
 * enumeration check before setValuePrivate stores it. Setters return 0 when nothing was stored, 1
 * when the value was unchanged and 2 when it changed. The value is read back as a string, a single
 * byte, an int or an SQL INT parameter.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Class for Int8s Type of property
 */
public class Int8sWithoutArray extends AbstractProperty
{
  private static final int    PROPERTY_SIZE_IN_BITS     = 8;
  private static final int    PROPERTY_SIZE_IN_BYTES    = PROPERTY_SIZE_IN_BITS / 8;

  private static final int    BYTE_SIZE_IN_BITS         = 8;
  /**
   * 256, the base for each byte digit and the offset that lifts a negative trailing byte into
   * 0..255.
   */
  private static int          TWOS_COMPLEMENT           = (int) Math.pow(2, BYTE_SIZE_IN_BITS);

  /**
   * 127 and -128, published as the natural max and min.
   */
  private static final int    MAX_INT8S           = (int) Math.pow(2, (PROPERTY_SIZE_IN_BITS - 1)) - 1;
  private static final int    MIN_INT8S           = -1 * (int) Math.pow(2, (PROPERTY_SIZE_IN_BITS - 1));

  /**
   * The only value. A primitive int, so copies never share state.
   */
  private int                  currentValue;

  private static String TYPE = "Int8s";


  private static final String NATURAL_DEFAULT = "0";
  private static final String NATURAL_MIN     = Integer.toString(MIN_INT8S);
  private static final String NATURAL_MAX     = Integer.toString(MAX_INT8S);

  public Int8sWithoutArray(PropertyInfo pi)
    {
      super(pi);
    }

    public Int8sWithoutArray(PropertyInfo pi, boolean hasCurrentValue)
    {
      super(pi, hasCurrentValue);
    }

    public Int8sWithoutArray(PropertyInfo pi, boolean hasCurrentValue, boolean readOnlyArray) {
      super(pi, hasCurrentValue, readOnlyArray);
    }

    public Int8sWithoutArray(Element pipool)
    {
      super(pipool);
    }

    public Int8sWithoutArray(Element pipool, boolean hasCurrentValue)
    {
      super(pipool, hasCurrentValue);
    }

    public Int8sWithoutArray(Element pipool, boolean hasCurrentValue, boolean readOnlyArray) {
      super(pipool, hasCurrentValue, readOnlyArray);
    }

    public void initFirstValue() {
      // PropertyInfo fills arrays, so a one-slot array is used and slot 0 is kept.
      int[] currentValues = new int[1];
      propertyInfo.initCurrentValuesWithDefault(currentValues);
      currentValue = currentValues[0];
      currentValues = null;
    }

    public void populateWithDefault() {
      // Same as initFirstValue. The configured count plays no part because there is only one
      // value.
      this.initFirstValue();
    }

    public String getValue() {
      return Integer.toString(currentValue);
    }

    /**
     * @param index - array index from 0
     */
    public String getValue(int index) {
      String value = "";
      // Only index 0 is valid. Any other index logs an error and returns the empty string.
      if(index != 0) {
        Log.write("ArrayOutOfBounds, Method: getValue(index), Class Int8sWithoutArray", "level=error");
      } else {
        value = getValue();
      }
      return value;
    }

    public int getPropSizeInBytes() {
      return PROPERTY_SIZE_IN_BYTES;
    }

    public int getNoOfValues() {
        return 1;
    }

    public byte[] getValueByteArray (int index)
    {
      byte[] barray = new byte[1];
      if(index != 0) {
        barray = null;
        Log.write("ArrayOutOfBounds, Method: getValue(index), Class Int8sWithoutArray", "level=error");
      } else {
        // The cast keeps the low 8 bits: -1 gives FF and 127 gives 7F.
        barray[0] = (byte) currentValue;
      }
      return barray;
    }

  protected int setValueSpecific (String value, int index, boolean bypassValidation)
  {
    int returnStatus = 0;

    try {
        // A nonzero index throws, the throw is caught below, and 0 is returned. Integer.decode
        // failures end the same way.
        if (index != 0 ) {
          throw new IllegalArgumentException("Index must be 0");
        }
        int number = Integer.decode(value).intValue();
        if (bypassValidation) {
          returnStatus = setValuePrivate(number, 0);
        } else {
          if (propertyInfo.validateValue(number)) {
            returnStatus = setValuePrivate (number, 0);
          }
        }
    }
    catch (IllegalArgumentException iae) {
      Log.write("IllegalArgumentException in class Int8sWithoutArray, method setValue() " + iae.getMessage(), "level=error");
    }
    return returnStatus;
  }

    protected int setValueSpecific (byte[] value, int index)
    {
      int returnStatus = 0;

      try {
          // A nonzero index is rejected before any bytes are read.
          if (index != 0) {
            throw new IllegalArgumentException("Index must be 0");
          }
          int number = 0;
          int byteValue = 0;

          // Read as signed big-endian: {FF} gives -1, before enumeration or range
          // checks.
          for(int i = 0;i < value.length;i++) {
            byteValue = value[i];
            if (byteValue < 0 && i > 0) byteValue += TWOS_COMPLEMENT;
            // Example: {00, C8} gives 0*256 + (-56+256) = 200. The range check then decides
            // whether 200 is stored.
            number += byteValue * (int) Math.pow(TWOS_COMPLEMENT, value.length-i-1);
          }

          Map<Integer,String> map = getPropertyInfo().getEnumeratedValues();

          if (map == null) { //no need to check enum
            if (propertyInfo.validateValue(number)) {
              returnStatus = setValuePrivate(number, 0);
            }
          }
          else  {
            // With an enumeration present, membership of the decimal string replaces
            // validateValue.
            if (map.containsValue(Integer.toString(number))) { //check enum values
              returnStatus = setValuePrivate(number, 0);
            }
          }
      } catch (IllegalArgumentException iae) {
        Log.write("IllegalArgumentException in class Int8sWithoutArray, method setValue() " + iae.getMessage(), "level=error");
      }
      return returnStatus;
    }

    /**
     * Callers always pass 0, and the index is not read. Returns 1 when the value is equal, 2 after
     * storing it.
     */
    private int setValuePrivate (int value, int index)
    {
      int returnStatus = 2;

        if (this.currentValue == value) {
          returnStatus = 1;
        } else {
          this.currentValue = value;
          returnStatus = 2;
        }
      return returnStatus;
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


  public boolean equals(Property cmp) {
    // This overloads Object.equals. It needs an Int8sWithoutArray with the same PropertyInfo
    // reference and an equal int.
    boolean returnValue = true;
    if (this.getPropertyInfo() != ((Int8sWithoutArray) cmp).getPropertyInfo()) {
      returnValue = false;
    } else {
      if (this.currentValue != ((Int8sWithoutArray) cmp).currentValue) {
        returnValue = false;
      }
    }
    return returnValue;
  } 

  /**
   * Creates a clone of the Property
   * @return A clone of the Property
   */
  public Object clone()
  {
    Int8sWithoutArray copy = (Int8sWithoutArray) super.clone();

    copy.currentValue = this.currentValue;
    return copy;
  }
  
  public boolean fillPreparedStatement(PreparedStatement isql, int index) {
    boolean returnVal = true;
    try{
    isql.setInt(index, this.currentValue);
    }catch(SQLException e){
        Log.write("Error in fillPreparedStatement: unable to setInt", "level=error");
        returnVal = false;
    }
    return returnVal;
  }

  public boolean fillPreparedStmtAtPropIndex(PreparedStatement isql, int propIndex, int index) {
    boolean returnVal = true;
    try{
    // Parameter 2 is the given index as passed; parameter 3 is always the single value.
    isql.setInt(1, propIndex);
    isql.setInt(2, index);
    isql.setInt(3, this.currentValue);
    }catch(SQLException e){
        Log.write("Error in fillPreparedStatement: unable to setBigDecimal", "level=error");
        returnVal = false;
    }
    return returnVal;
  }

  @Override
  protected boolean setValueFromProperty(Property prop) {
    boolean retValue = true;
    // synched is cleared only when the value differs. The method always returns true.
    if (this.currentValue != ((Int8sWithoutArray) prop).currentValue) {
      this.currentValue = ((Int8sWithoutArray) prop).currentValue;
      this.synched = false;
    }
    return retValue;
  }
  public String getType() {
    return TYPE;
  }
  public int setPropertyValueAsInt (int value, int index)
  {
    int returnStatus = 0;
    try {
      // Only index 0 is allowed. The value then passes validateValue; no enumeration check is
      // made.
      if (index != 0) {
        throw new IllegalArgumentException("Index must be 0");
      }
      if (propertyInfo.validateValue(value)) {
        returnStatus = setValuePrivate(value, 0);
      }
    }
    catch (IllegalArgumentException iae) {
      Log.write("IllegalArgumentException in class Int8sWithoutArray, method setValue() " + iae.getMessage(), "level=error");
    }
    return returnStatus;
  }
  public int getPropertyValueAsInt(int index)
  {
    int value = -1;
    // On any index other than 0 this logs and returns -1.
    if(index != 0) {
      Log.write("ArrayOutOfBounds, Method: getValue(index), Class Int8sWithoutArray", "level=error");
    } else {
      value = currentValue;
    }
    return value;
  }

}
