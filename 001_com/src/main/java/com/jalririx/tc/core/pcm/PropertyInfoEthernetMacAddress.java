/*
 * Describes a six-octet Ethernet MAC address property whose minimum, maximum and default are kept
 * as byte arrays. parseValue turns text of the form aa:bb:cc:dd:ee:ff into bytes, and makeString
 * turns bytes back into that text. One constructor checks min, max and default in that order, so
 * the default is range-checked against the bounds just parsed. The other constructor checks an
 * enumerated map of named addresses and picks the default from it. compareByteArray compares bytes
 * with each octet treated as unsigned, and initCurrentValuesWithDefault(byte[][]) later copies the
 * stored default into caller byte rows.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Encapsulates EthernetMacAddress related attributes
 */
public class PropertyInfoEthernetMacAddress implements PropertyInfo
{

  protected String name;
  protected int count = 0;
  protected boolean visible = true;
  /**
   * Six zero bytes until validateDefault either overwrites them in place or replaces the array.
   */
  protected byte[] defaultValue = new byte[ADDRESS_LENGTH];
  protected String description = null; //description of the property
  protected Map enumeratedValues = null;
  /**
   * Bounds cover the full range 00:00:00:00:00:00 through ff:ff:ff:ff:ff:ff when no min or max
   * text is given. validateMin and validateMax parse into these arrays in place.
   */
  protected byte[] minValue = {(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00};
  protected byte[] maxValue = {(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF};
  protected static final int ADDRESS_LENGTH = 6;
  protected static final String DELIMITER_ETHERNETADDRESS = ":";
  /**
   * Added to a negative signed byte to get its unsigned value: (byte)0xF0 is -16, and -16 + 256 =
   * 240.
   */
  protected static int TWOS_COMPLEMENT = 256;
  private static int  HEX_BASE = 16;
  private static String TYPE = "EthernetMacAddress";

  public PropertyInfoEthernetMacAddress(String name, String type, int count, boolean visible,
                          String Default, Map enumeratedValues){
    this(name, type, null, count, visible, Default, enumeratedValues);
  }

  public PropertyInfoEthernetMacAddress(String name, String type, int count, boolean visible,
                          String Default, String min, String max)  {
    this(name, type, null, count, visible, Default, min, max);
  }

  public PropertyInfoEthernetMacAddress(String name, String type, String description, int count,
                           boolean visible, String Default, Map enumeratedValues)
  {
    // The type check runs first, so a wrong type throws before the map is touched. The map check
    // throws on a bad map rather than returning false, and its range checks use minValue and
    // maxValue, which still hold the full range at this point.
    if (!getType().equals(type)||!validateEnumeratedValuesAndDefault(enumeratedValues, Default))
    {
      Log.write("Invalid type for PropertyInfoEthernetMacAddress","level=error");
      throw new java.lang.IllegalArgumentException("Error in validating PropertyInfoIn32s");
    }
    else
    {
      this.name = name;
      this.count = count;
      this.visible = visible;
      this.description = description;
    }
  }

  public PropertyInfoEthernetMacAddress(String name, String type, String description, int count,
                           boolean visible, String Default, String minValue, String maxValue)
  {
    // Order matters: min and max are parsed into minValue and maxValue before validateDefault
    // compares the default against them. enumeratedValues is still null here, so validateDefault
    // takes its range branch.
    if (!getType().equals(type)||!validateMin(minValue)||!validateMax(maxValue) ||
         !validateDefault(Default))
    {
      Log.write("Invalid type for PropertyInfoEthernetMacAddress","level=error");
      throw new java.lang.IllegalArgumentException("Error in validating PropertyInfoIn32s");
    }
    else {
      this.name = name;
      this.count = count;
      this.visible = visible;
      this.description = description;
    }
  }

  public String getType() {
    return TYPE;
  }

  public String getName() {
    return name;
  }

  public int getCount() {
    return count;
  }

  public boolean isVisible() {
    return visible;
  }

  public String getDefaultValue() {
    return makeString(defaultValue);
  }

  public String getDescription() {
    return description;
  }

  public String getMinValue() {
    return makeString(minValue);
  }

  public String getMaxValue() {
    return makeString(maxValue);
  }

  /*
   * Utility to convert a ByteArray to a String
   */
  private String makeString(byte[] val)
  {
     // Writes each of the first six bytes as two lowercase hex digits plus a colon, padding values
     // below 16 with a leading zero. For example, bytes 0x0A, 0xFF, 0, 1, 0x20, 0xB0 become
     // "0a:ff:00:01:20:b0". val must hold at least six bytes.
     StringBuffer sb = new StringBuffer();
     int i = 0;
     int nextByte;
     for (i=0; i<ADDRESS_LENGTH; i++)
      {
         nextByte = val[i];
         if( nextByte < 0 )
         {
             nextByte = nextByte+TWOS_COMPLEMENT;
         }

         if( nextByte < HEX_BASE )
         {
           sb.append("0").append(Integer.toHexString(nextByte)).append(DELIMITER_ETHERNETADDRESS);
         }
         else
         {
           sb.append(Integer.toHexString(nextByte)).append(DELIMITER_ETHERNETADDRESS);
         }
      }    
 
     // Drops the delimiter appended after the sixth octet.
     String s = sb.deleteCharAt(sb.length()-1).toString();
     return s;
  }

  public Map getEnumeratedValues() {

    return enumeratedValues;
  }

  public boolean contains(String name) {

    if ( enumeratedValues == null)
      return false;
    return enumeratedValues.containsKey(name);
  }

  public void setEnumeratedValues(Map map) {
    enumeratedValues = map;
  }
/*
 * String format: aa:bb:cc:dd:ee:ff
 */
  private void parseValue(String val, byte[] byteArray) throws IllegalArgumentException{
    // Delimiters are not returned and consecutive colons yield no empty token. So
    // "aa::bb:cc:dd:ee:ff" still counts six tokens, while "aa:bb:cc" fails the count check.
    StringTokenizer st = new StringTokenizer(val,DELIMITER_ETHERNETADDRESS,false);
    if (st.countTokens() != ADDRESS_LENGTH)
      throw new java.lang.IllegalArgumentException("EthernetAddress must be 6 octets");

    StringBuffer sb = new StringBuffer();
    for(int i=0;i<ADDRESS_LENGTH;i++)
    {
       // Each token is read as hex, so "ff" gives 255 and "100" gives 256, which the range check
       // rejects. A non-hex token makes parseInt throw NumberFormatException, itself an
       // IllegalArgumentException. Bytes go into the caller's array as each token is read, so
       // octets before a failing token are already written.
       int tmp = Integer.parseInt(st.nextToken(), HEX_BASE);
       if (tmp < 0 || tmp > 255)

         throw new java.lang.IllegalArgumentException("Invalid EthernetAddress");
       else
         byteArray[i] = (byte)tmp;
    }
  }

  public boolean validateMin(String min) {
    if ( min == null )
            return true;
    // Becomes true only after the text parses into minValue; any exception is logged and reported
    // as false. The minimum is not compared against the maximum.
    boolean ok = false;
    try
    {
      parseValue(min,minValue);
      ok = true;
    }
    catch (Exception e)
    {
      Log.write("Error in validating PropInfoEthernetMacAddress "+e.getMessage(),"level=error");
    }
  return ok;
}

  public boolean validateMax(String max) {
    if ( max == null )
            return true;
    boolean ok = false;
    try
    {
      parseValue(max,maxValue);
      ok = true;
    }catch (Exception e)
    {
      Log.write("Error in validating PropInfoEthernetMacAddress "+e.getMessage(),"level=error");
    }
    return ok;
  }

  /**
   * Compares octet by octet as unsigned values, and the first difference decides. For example,
   * 80:... against 7f:... gives 1 because 128 > 127, although the signed bytes are -128 and 127.
   * Both arrays need at least six bytes.
   */
  private int compareByteArray(byte[] left, byte[] right){
    if(Arrays.equals(left,right))
      return 0;

    for(int i=0;i<ADDRESS_LENGTH;i++)
    {
      int l,r;
      l=left[i];
      r=right[i];
      if (l<0) l+=TWOS_COMPLEMENT;
      if (r<0) r+=TWOS_COMPLEMENT;
      if (l>r)
        return 1;
      else if (l<r)
        return -1;
    }
    return 0;
  }
  
  public boolean validateDefault(String def) {

    boolean ok = false;
    try
    {
      // Without an enumerated map, the default is text parsed into defaultValue in place and must
      // lie between minValue and maxValue inclusive.
      if( enumeratedValues == null )
      {
        if (def == null){
          // Makes defaultValue refer to the minValue array itself rather than a copy.
          // initCurrentValuesWithDefault copies bytes out, so each row still gets its own bytes.
          defaultValue = minValue;
          return true;
        }
        parseValue(def,defaultValue);
        if ( (compareByteArray(defaultValue,maxValue)<=0) && (compareByteArray(defaultValue,minValue)>=0) )
        {
          ok = true;
        }
        else
          throw new java.lang.IllegalArgumentException("Error in validateDefault PropertyInfoEthernetMacAddress");
      }
      else
      {
        //  check if enum value is asigned
        if ( enumeratedValues.containsKey(def) )
        {
          // With a map, def is a key: its mapped address text is parsed into a fresh array that
          // replaces defaultValue. A key not in the map is logged and reported as false.
          byte[] val = new byte[ADDRESS_LENGTH];
          parseValue((String)enumeratedValues.get(def), val);
          defaultValue = val;
          ok = true;
        }
        else
          throw new java.lang.IllegalArgumentException("Error in validateDefault PropertyInfoEthernetMacAddress");
      }
    }
    catch (Exception e)
    {
      Log.write("Error in validating PropInfoEthernetMacAddress "+e.getMessage(),"level=error");
    }
    return ok;
  }

  public boolean validateValue(int val) {return false;}
  public boolean validateValue(long val) {return false;}
  public boolean validateValue(String val) {return false;}
  public boolean validateValue(double val) {return false;}
  public boolean validateValue(BigInteger val){return false;}
  public void setDefaultValue(){}
  /**
   * Inclusive unsigned range check of the first six bytes against the current bounds. This is the
   * only validateValue overload here that can return true; string and numeric values are always
   * rejected.
   */
  public boolean validateValue(byte[] val)
  {
      if( (compareByteArray(val,maxValue)<=0) && (compareByteArray(val,minValue)>=0) )
        return true;
      else
        return false;
  }

  /**
   * Parses into a scratch array so minValue, maxValue and defaultValue stay untouched, then
   * applies the same inclusive range check.
   */
  private boolean validateValueForMap(String str)
  {
      boolean ok = false;
      try
      {
        byte[] val = new byte[ADDRESS_LENGTH];
        parseValue(str,val);
        if ( (compareByteArray(val,maxValue)<=0) && (compareByteArray(val,minValue)>=0) )
          ok = true;
        else
          throw new java.lang.IllegalArgumentException("Error in ValidateElement EthernetMacAddress");
      }catch (Exception e)
      {
        Log.write("Error in validating PropInfoEthernetMacAddress "+e.getMessage(),"level=error");
      }
      return ok;
  }

  /**
   * Every mapped value must parse and lie within the bounds before the map is copied into
   * enumeratedValues; keys are names and are not parsed. A null default takes the first key the
   * HashMap iterator yields, and an empty map then fails with NoSuchElementException. A default
   * that is not a key throws, so a normal return is always true.
   */
  public boolean validateEnumeratedValuesAndDefault(Map map, String Default)
  {
      Iterator iter = map.keySet().iterator();
      boolean ok = true;
      // Replaced before the loop, so a rejected map leaves an empty map in the field when the
      // exception is thrown.
      enumeratedValues = new HashMap(map.size());
      
      String str;
      String obj;
      //  check that each element of enum is valid
      while (iter.hasNext())
      {
         obj = (String)iter.next();
         str = (String)map.get(obj);
         if (  !validateValueForMap(str))
         {
             ok = false;
             Log.write("Illegal enumerated value for EthernetMacAddress ","level=error");
             break;
         }
      }
      //  check that default exists in enum list
      if(ok)
      {
        enumeratedValues.putAll(map);
        if (Default == null)
        {
          Default = (String)enumeratedValues.keySet().iterator().next();
          validateDefault(Default);
        }
        else if (enumeratedValues.containsKey(Default))
          validateDefault(Default);
        else
        {
          throw new java.lang.IllegalArgumentException("In Property type " + getType() + " default value " + Default + " is invalid");
        }
      }
      else
      {
        throw new java.lang.IllegalArgumentException("In Property type " + getType() + " default value " + Default + " is invalid");
      }
      return true;
  }


  public void initCurrentValuesWithDefault(int[] val, int begin, int end) {

  }

  public void initCurrentValuesWithDefault(long[] val, int begin, int end) {

  }

  public void initCurrentValuesWithDefault(BigInteger[] val, int begin, int end) {
  }

  public void initCurrentValuesWithDefault(BigInteger[] val) {
  }

  public void initCurrentValuesWithDefault(String[] val, int begin, int end) {

  }

  public void initCurrentValuesWithDefault(int[] val) {
    initCurrentValuesWithDefault(val, 0, val.length-1);
  }

  public void initCurrentValuesWithDefault(long[] val) {

  }


  public void initCurrentValuesWithDefault(String[] val) {

  }

  /**
   * end is inclusive, and each val[i] must already be an array of at least six bytes. Each row
   * gets its own copy of the default bytes, so later edits to a row do not change defaultValue.
   */
  public void initCurrentValuesWithDefault(byte[][] val, int begin, int end) {
    for (int i = begin;i<=end ;i++ ) {
      System.arraycopy(defaultValue,0,val[i],0,ADDRESS_LENGTH);
    }
  }

  public void initCurrentValuesWithDefault(byte[][] val) {
    // An empty outer array gives an end of -1, so nothing is copied.
    initCurrentValuesWithDefault(val, 0, val.length -1);
  }
  public void initCurrentValuesWithDefault(BigInteger[][] val, int begin, int end) {
  }

  public void initCurrentValuesWithDefault(BigInteger[][] val) {
  }

  public void initCurrentValuesWithDefault(double[] val, int begin, int end) {

  }

  public void initCurrentValuesWithDefault(double[] val) {

  }

  public void initCurrentValuesWithDefault(boolean[] val, int begin, int end) {
  }

  public void initCurrentValuesWithDefault(boolean[] val) {

  }
}
