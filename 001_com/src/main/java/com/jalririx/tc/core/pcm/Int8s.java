/*
 * Holds an Int8s PCM property as an int array with one signed value per element. initFirstValue
 * sizes the array to one element and populateWithDefault to PropertyInfo.getCount(). Text input
 * goes through Integer.decode, and byte input is read as a signed big-endian number. Both then
 * pass validateValue or the enumeration check before reaching setValuePrivate. setValuePrivate can
 * extend the array, filling any gap with defaults. Setters return 0 when nothing was stored, 1
 * when the value was unchanged and 2 when it changed. Values are read back by index as strings,
 * single bytes, ints or SQL INT parameters.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Class for Int8s Type of property
 */
public class Int8s extends AbstractProperty
{
  private static final int    PROPERTY_SIZE_IN_BITS     = 8;
  private static final int    PROPERTY_SIZE_IN_BYTES    = PROPERTY_SIZE_IN_BITS / 8;

  private static final int    BYTE_SIZE_IN_BITS         = 8;
  /**
   * 256. It is the base for each byte digit and the amount added to turn a negative trailing byte
   * into 0..255.
   */
  private static int          TWOS_COMPLEMENT           = (int) Math.pow(2, BYTE_SIZE_IN_BITS);

  /**
   * 127 and -128, the signed 8-bit limits that are published as the natural max and min.
   */
  private static final int    MAX_INT8S           = (int) Math.pow(2, (PROPERTY_SIZE_IN_BITS - 1)) - 1;
  private static final int    MIN_INT8S           = -1 * (int) Math.pow(2, (PROPERTY_SIZE_IN_BITS - 1));

  /**
   * One entry per array element. Its length can differ from PropertyInfo.getCount(), since
   * setValuePrivate grows it and resizeCurrrentValueArray changes it.
   */
  private int[]          currentValue;

  private static String TYPE = "Int8s";
  
  private static final String NATURAL_DEFAULT = "0";
  private static final String NATURAL_MIN     = Integer.toString(MIN_INT8S);
  private static final String NATURAL_MAX     = Integer.toString(MAX_INT8S);

  public Int8s(PropertyInfo pi)
    {
      super(pi);
    }
  public Int8s(PropertyInfo pi, boolean hasCurrentValue)
    {
      super(pi, hasCurrentValue);
    }

  public Int8s(PropertyInfo pi, boolean hasCurrentValue, boolean readOnlyArray) {
    super(pi, hasCurrentValue, readOnlyArray);
  }

  public Int8s(Element pipool)
    {
      super(pipool);
    }
  public Int8s(Element pipool, boolean hasCurrentValue)
    {
      super(pipool, hasCurrentValue);
    }
  public Int8s(Element pipool, boolean hasCurrentValue, boolean readOnlyArray) {
    super(pipool, hasCurrentValue, readOnlyArray);
  }

    public void initFirstValue() {
      // Only one element is created here. populateWithDefault sizes the array to the configured
      // count instead.
      currentValue = new int[1];
      propertyInfo.initCurrentValuesWithDefault(currentValue);
    }

    public void populateWithDefault() {
      currentValue = new int[getPropertyInfo().getCount()];
      propertyInfo.initCurrentValuesWithDefault(currentValue);
    }

    public String getValue() {
      return getValue(0);
    }
    
    public String getValue(int index) {
      String value = "";
      // Valid indexes run from 0 to length - 1. Anything else logs an error and returns the empty
      // string.
      if(index < 0 || index >= currentValue.length) {
        Log.write("ArrayOutOfBounds, Method: getValue(index), Class Int8s", "level=error");
      } else {
        value = Integer.toString(currentValue[index]);
      }
      return value;
    }

    public int getPropSizeInBytes() {
      return PROPERTY_SIZE_IN_BYTES;
    }

    public int getNoOfValues() {  
        // The current array length, which is not necessarily the configured count.
        return currentValue.length;
    }

    public byte[] getValueByteArray (int index)
    {
      byte[] barray = new byte[1];
      if(index < 0 || index >= currentValue.length) {
        barray = null;
        Log.write("ArrayOutOfBounds, Method: getValue(index), Class Int8s", "level=error");
      } else {
        // The byte cast keeps the low 8 bits: 127 gives 7F and -128 gives 80. A value of 200
        // stored with validation bypassed comes out as C8.
        barray[0] = (byte) currentValue[index];
      }
      return barray;
    }

	protected int setValueSpecific (String value, int index, boolean bypassValidation) 
	{
    int returnStatus = 0;

		try {
			  // Integer.decode accepts a sign plus decimal, 0x or # hex, or leading-zero octal.
			  // Bad text throws NumberFormatException, which is caught below as
			  // IllegalArgumentException, and the method returns 0.
			  int number = Integer.decode(value).intValue();
			  if (bypassValidation) {
		      returnStatus = setValuePrivate(number, index);
			  } else {
  			  if (propertyInfo.validateValue(number)) {
  				returnStatus = setValuePrivate (number, index);
  				}
			  }
		}
		catch (IllegalArgumentException iae) {
			Log.write("IllegalArgumentException in class Int8s, method setValue() " + iae.getMessage(), "level=error");
		}
		return returnStatus;
	}
	
  /**
   * Bytes are read as a signed big-endian number: {FF} gives -1 and {01 00} gives 256. The
   * result then goes to the enumeration check or to validateValue.
   */
  protected int setValueSpecific (byte[] value, int index)
  {
    int returnStatus = 0;

    try {
        int number = 0;
        int byteValue = 0;
        for(int i = 0;i < value.length;i++) {
          byteValue = value[i];
          // Only the first byte keeps its sign. Example: {FF, 80} is -1*256 + 128 = -128.
          if (byteValue < 0 && i > 0) byteValue += TWOS_COMPLEMENT;
          number += byteValue * (int) Math.pow(TWOS_COMPLEMENT, value.length-i-1);
        }

        Map<Integer,String> map = getPropertyInfo().getEnumeratedValues();

        if (map == null) { //no need to check enum
          if (propertyInfo.validateValue(number)) {
            returnStatus = setValuePrivate(number, index);
          }
        }
        else  {
          // With an enumeration present, the decimal string must be one of the map's values, and
          // validateValue is not called.
          if (map.containsValue(Integer.toString(number))) { //check enum values
            returnStatus = setValuePrivate(number, index);
          }
        }
    } catch (IllegalArgumentException iae) {
      Log.write("IllegalArgumentException in class Int8s, method setValue() " + iae.getMessage(), "level=error");
    }
    return returnStatus;
  }

  /**
   * Three cases: overwrite inside the array, append exactly at its end, or grow past the end with
   * defaults in the gap. Returns 1 when an existing element already holds the value, otherwise 2.
   */
  private int setValuePrivate (int value, int index)
  {
    int returnStatus = 2;
	  
    if(index < currentValue.length) {
    	if (value == currentValue[index]) {
    		returnStatus = 1;
    	} else {
    		currentValue[index] = value;
    		returnStatus = 2;
    	}
    } else if (index == currentValue.length) {
      // Appending at index == length grows the array by one element.
      int[] newArray = new int[index+1];
      System.arraycopy(currentValue, 0, newArray, 0, index);
      newArray[index] = value;
      currentValue = newArray;
      newArray = null;
      returnStatus = 2;      
    } else {
      int[] newArray = new int[index+1];
      System.arraycopy(currentValue, 0, newArray, 0, currentValue.length);
      // Gap fill: with length 2 and index 4, the new array has length 5. Slots 0 and 1 are copied,
      // slots 2 and 3 get defaults from PropertyInfo, and slot 4 gets the value.
      propertyInfo.initCurrentValuesWithDefault(newArray, currentValue.length, index-1);
      newArray[index] = value;
      currentValue = newArray;
      newArray = null;
      returnStatus = 2;      
    }
    return returnStatus;
  }

  public String getSqlType()
  {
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

  public boolean equals(Property cmp)
  {
    boolean returnValue = true;
    if (this.getPropertyInfo() != ((Int8s) cmp).getPropertyInfo()) {
      returnValue = false;
    } else {
      if (!Arrays.equals(this.currentValue, ((Int8s) cmp).currentValue)) {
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
    Int8s copy = (Int8s) super.clone();

    // Array clone gives the copy its own array, so later writes to one do not show in the other.
    copy.currentValue = this.currentValue.clone();
    return copy;
  }

  public boolean fillPreparedStatement(PreparedStatement isql, int index) {
    boolean returnVal = true;
    try{
    // Only element 0 is bound.
    isql.setInt(index, this.currentValue[0]);
    }catch(SQLException e){
        Log.write("Error in fillPreparedStatement: unable to setInt", "level=error");
        returnVal = false;
    }
    return returnVal;
  }

  public boolean fillPreparedStmtAtPropIndex(PreparedStatement isql, int propIndex, int index) {
    boolean returnVal = true;
    try{
    // Parameters are always 1 for the property index, 2 for the element index and 3 for that
    // element's value.
    isql.setInt(1, propIndex);
    isql.setInt(2, index);
    isql.setInt(3, this.currentValue[index]);
    }catch(SQLException e){
        Log.write("Error in fillPreparedStatement: unable to setBigDecimal", "level=error");
        returnVal = false;
    }
    return returnVal;
  }

  @Override
  protected boolean setValueFromProperty(Property prop) {
    boolean retValue = true;
    if (!Arrays.equals(this.currentValue, ((Int8s) prop).currentValue)) {
      // Copies into a new array rather than sharing prop's. synched is cleared only on a
      // difference, and the method always returns true.
      this.currentValue = new int[((Int8s) prop).currentValue.length];
      System.arraycopy(((Int8s) prop).currentValue, 0, this.currentValue, 0, this.currentValue.length);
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
      // Unlike the string and byte setters, this cannot grow the array: any index outside it is
      // rejected and 0 is returned. The value still goes through validateValue, and the
      // enumeration check is not applied.
      if (index < 0 || index >= currentValue.length ) {
        throw new IllegalArgumentException("Invalid Index in class Int32sWithoutArray");
      }
      if (propertyInfo.validateValue(value)) {
        returnStatus = setValuePrivate(value, index);
      }
    }
    catch (IllegalArgumentException iae) {
      Log.write("IllegalArgumentException in class Int8s, method setValue() " + iae.getMessage(), "level=error");
    }
    return returnStatus;

  }
  public int getPropertyValueAsInt(int index)
  {
    int value = -1;
    // On an out-of-range index this logs and returns -1.
    if(index < 0 || index >= currentValue.length) {
      Log.write("ArrayOutOfBounds, Method: getValue(index), Class Int8s", "level=error");
    } else {
      value = currentValue[index];
    }
    return value;
  }

  public void resizeCurrrentValueArray(int newSize) {
    // Only sizes up to the configured count are applied; larger sizes are ignored. Shrinking
    // truncates, and growing pads with 0, not with defaults. Example: [5,6,7] resized to 5 gives
    // [5,6,7,0,0].
    if(newSize <= this.getPropertyInfo().getCount()) {
        int[] newArray = new int[newSize];
        System.arraycopy(this.currentValue, 0, newArray, 0, Math.min(newSize, this.currentValue.length));
        this.currentValue  = newArray;
        newArray = null;
    }
 }

}
