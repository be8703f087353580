/*
 * Holds one unsigned 64-bit PCM property value as a BigInteger, filled from the PropertyInfo
 * default by initFirstValue or populateWithDefault. Text input is parsed by getBigInt, which
 * understands #, 0x and leading-zero prefixes. Byte input is read as eight unsigned big-endian
 * bytes. Either kind then passes validateValue or the enumeration check before setValue stores it.
 * Setters return 0 when nothing was stored, 1 when the value was already equal and 2 when it
 * changed. The value is read back as a decimal string, as an 8-byte array or as a string SQL
 * parameter.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Class for Int64u Type of PCM property which does not need a CurrentValue Object 
 *
 */
public class Int64uWithoutArray extends AbstractProperty {
  
  /**
   * Eight bytes is both the length of getValueByteArray's result and the number of bytes the byte
   * setter reads.
   */
  private static final int    PROPERTY_SIZE_IN_BYTES  = 8;
  
  /**
   * A BigInteger because the unsigned range goes past Long.MAX_VALUE. Every setter replaces it
   * with a new object rather than changing it in place.
   */
  public BigInteger          currentValue;
	
  private static String TYPE = "Int64u";  
    
  private static final String NATURAL_DEFAULT = "0";
  private static final String NATURAL_MIN     = "0";
  // 0xFFFFFFFFFFFFFFFF 
  private static final String NATURAL_MAX     = new BigInteger("ffffffffffffffff", 16).toString();

	public Int64uWithoutArray(PropertyInfo pi) {
	  super(pi);
	}

  public Int64uWithoutArray(PropertyInfo pi, boolean hasCurrentValue) {
    super(pi, hasCurrentValue);
  }

  public Int64uWithoutArray(PropertyInfo pi, boolean hasCurrentValue, boolean readOnlyArray) {
    super(pi, hasCurrentValue, readOnlyArray);
  }
  public Int64uWithoutArray(Element propertyInfoAsXmlElem) {
    super(propertyInfoAsXmlElem);
  }
  public Int64uWithoutArray(Element pipool, boolean hasCurrentValue) {
    super(pipool, hasCurrentValue);
  }
  public Int64uWithoutArray(Element pipool, boolean hasCurrentValue, boolean readOnlyArray) {
    super(pipool, hasCurrentValue, readOnlyArray);
  }

  /**
   * PropertyInfo only offers an array-based default initializer, so a one-slot array is filled and
   * slot 0 is kept.
   */
  public void initFirstValue() {
    BigInteger[] currentValues = new BigInteger[1];
    propertyInfo.initCurrentValuesWithDefault(currentValues);
    currentValue = currentValues[0];
    currentValues = null;
  }

  public void populateWithDefault() {
    this.initFirstValue();
  }
  
  public String getValue()
  {
    return this.currentValue.toString();
  }
  
  /**
   * @param index index == 0 will work in this case
   */
  public String getValue (int index)
  {
    // There is only one value, so index 0 is the only valid one. Any other index logs an error and
    // returns the empty string.
    String value = "";
    if (index != 0) {
      Log.write("ArrayOutofBounds in getValue(index) Int64uWithoutArray class", "level=error");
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

  /**
   * Returns exactly eight big-endian bytes with the value right-aligned, or null for any index
   * other than 0.
   */
  public byte[] getValueByteArray (int index)
  {
    byte[] barray = new byte[PROPERTY_SIZE_IN_BYTES];
    barray[0] = (byte) 0x00;
    barray[1] = (byte) 0x00;
    barray[2] = (byte) 0x00;
    barray[3] = (byte) 0x00;
    barray[4] = (byte) 0x00;
    barray[5] = (byte) 0x00;
    barray[6] = (byte) 0x00;
    barray[7] = (byte) 0x00;
    if (index != 0) {
      barray = null;
      Log.write("ArrayOutofBounds in getValueByteArray(index) Int64uWithoutArray class", "level=error");
    }
    else
    {
      // toByteArray gives the shortest two's-complement form. A value with its top bit set needs
      // an extra leading zero sign byte.
      byte[] bvalues = this.currentValue.toByteArray();
      // Nine bytes: keep the last eight and drop the sign byte. Example: 2^64 - 1 is {00, FF x8}
      // and becomes {FF x8}.
      if (bvalues.length >= PROPERTY_SIZE_IN_BYTES+1) {
          for (int fromindex = bvalues.length-1, toindex = PROPERTY_SIZE_IN_BYTES-1; toindex >=0; toindex--) {
            barray[toindex] = bvalues[fromindex];
            fromindex--;
          }
      } else {
          // Eight bytes or fewer: copy right-aligned so the leading positions stay zero. Example:
          // 258 is {01, 02} and lands in positions 6 and 7.
          int fromindex = 0;
          int toindex   = PROPERTY_SIZE_IN_BYTES-bvalues.length;
          System.arraycopy(bvalues, fromindex, barray, toindex, bvalues.length);
      }     
    }    
    return barray;
  }

    /**
     * With bypassValidation the parsed value skips validateValue. A parse failure arrives as
     * IllegalArgumentException (NumberFormatException is a subclass), is logged, and the method
     * returns 0.
     */
    protected int setValueSpecific (String value, int index, boolean bypassValidation)
    {
      int returnStatus = 0;
      try {
        BigInteger newValue = getBigInt(value);
        if (bypassValidation) {
          returnStatus = setValue (newValue, index);
        } else {
          if (propertyInfo.validateValue(newValue)) {
            returnStatus = setValue (newValue, index);
          }
        }
      } catch (IllegalArgumentException iae) {
        Log.write("IllegalArgumentException in class Int64uWithoutArray, method setValue() " + iae.getMessage(), "level=error");
      }
      return returnStatus;
  }
  
  protected int setValueSpecific (byte[] value, int index)
  {
    int returnStatus = 0;
    try {
        // A zero byte goes in front so BigInteger reads the eight bytes as unsigned. Example: {FF
        // x8} gives 18446744073709551615, not -1.
        byte[] tmpvalue = {(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0};
        // Only the first eight bytes of value are read. Any bytes after them are ignored.
        System.arraycopy (value, 0, tmpvalue, 1, 8);

        Map<Integer,String> map = getPropertyInfo().getEnumeratedValues();
        BigInteger bigint = new BigInteger(tmpvalue);

        if (map == null) { //no need to check enum
          if (propertyInfo.validateValue(bigint)) {
            returnStatus = setValue (bigint, index);
          }
        }
        else  {
          // When the property has an enumeration, membership of the decimal string takes the place
          // of validateValue.
          if (map.containsValue(bigint.toString())) { //check enum values
            returnStatus = setValue (bigint, index);
          }
        }
    } catch (IllegalArgumentException iae) {
      Log.write("IllegalArgumentException in class Int64uWithoutArray, method setValue() " + iae.getMessage(), "level=error");
    }
    return returnStatus;
  }
  
  /**
   * Returns 1 when the new value equals the stored one and 2 after storing it. The index parameter
   * is not read.
   */
  private int setValue (BigInteger value, int index)
  {
    int returnStatus = 2;
      //not array, not ignore index.

      if (value.equals(this.currentValue)) {
        returnStatus = 1;
      }
      else {
        this.currentValue = value;
        returnStatus = 2;
      }

    return returnStatus;
  }

  public String getSqlType()
  {
    // NUMERIC, because values up to 2^64 - 1 do not fit a signed 64-bit column.
    return "NUMERIC";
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
   * This overloads Object.equals and does not override it. cmp is cast to Int64uWithoutArray.
   * PropertyInfo is compared by reference, then the values are compared with BigInteger.equals.
   */
  public boolean equals(Property cmp)
  {
    boolean returnValue = true;
    if (this.getPropertyInfo() != ((Int64uWithoutArray) cmp).getPropertyInfo()) {
      returnValue = false;
    } else {
      if (!this.currentValue.equals(((Int64uWithoutArray) cmp).currentValue)) {
        returnValue = false;
      }
    }
    return returnValue;
  }
  

  /**
   * Creates a clone of the Property
   * @return A clone of the Property
   */
  public synchronized Object clone()
  {
    Int64uWithoutArray copy = (Int64uWithoutArray) super.clone();

    // The copy gets its own BigInteger with the same value.
    copy.currentValue = new BigInteger(this.currentValue.toString());
    return copy;
  }

    /**
     * Chooses the radix from the prefix: "#1F" and "0x1F" give 31, "017" gives 15, and "0" alone
     * is decimal 0. An empty string throws. "0x" alone falls to the octal branch with "x", and
     * BigInteger rejects that.
     */
    private BigInteger getBigInt (String value) {
      BigInteger bigint = null;
      String number = null;
      int length = value.length();
      int radix = 10;

      if (value.startsWith("#") && length > 1) {
        number = value.substring(1);
        radix = 16;
      }
      else if (value.startsWith("0x") && length > 2) {
        number = value.substring(2);
        radix = 16;
      }
      else if (value.startsWith("0") && length > 1) {
        number = value.substring(1);
        radix = 8;
      }
      else if (length > 0) {
        number = value;
        radix = 10;
      }
      else {
        throw new IllegalArgumentException();
      }
      bigint = new BigInteger(number,radix);
      return bigint;
    }


  public boolean fillPreparedStatement(PreparedStatement isql, int index) {
    boolean returnVal = true;
    try {
      // Sent as a decimal string so the full unsigned range reaches the NUMERIC column.
      isql.setString(index, this.getValue());
    }
    catch (SQLException e) {
      Log.write("Error in fillPreparedStatement: unable to setBigDecimal", "level=error");
      returnVal = false;
    }
    return returnVal;
  }

  public boolean fillPreparedStmtAtPropIndex(PreparedStatement isql, int propIndex, int index) {
    boolean returnVal = true;
    try {
      // Fixed parameter positions: 1 is the property index, 2 is the element index, 3 is the value
      // text.
      isql.setInt(1, propIndex);
      isql.setInt(2, index);
      isql.setString(3, this.getValue(index));
    }
    catch (SQLException e) {
      Log.write("Error in fillPreparedStatement: unable to setBigDecimal", "level=error");
      returnVal = false;
    }
    return returnVal;
  }

  @Override
  protected boolean setValueFromProperty(Property prop) {
    boolean retValue = true;
    // Always returns true. synched is cleared only when the value actually differs. The BigInteger
    // is shared with prop.
    if (!this.currentValue.equals(((Int64uWithoutArray) prop).currentValue)) {
      this.currentValue = ((Int64uWithoutArray) prop).currentValue;
      this.synched = false;
    }
    return retValue;
  }

  public String getType() {
    return TYPE;
  }

}
