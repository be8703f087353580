/*
 * Describes a boolean-valued property. The constructors check the type tag and the default, plus
 * either optional min/max text or an enumerated map, then record name, count, visibility and
 * description and keep the parsed default. Text becomes a boolean only through parseValue, which
 * every validate method calls and which accepts "true" or "false" in any letter case. Each
 * constructor path ends with an enumerated map of allowed choices; on the min/max path, setMap
 * builds a two-entry true/false map. initCurrentValuesWithDefault(boolean[]) then copies the
 * stored default into caller arrays, and the overloads for other element types leave their arrays
 * untouched.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Encapsulates boolean related attributes
 *
 */
public class PropertyInfoBool implements PropertyInfo{

  private int count;
  private String name;
  private boolean visible;
  /**
   * Parsed default. It is also set to false when no default text is given, and it becomes true
   * only when validateDefault parses "true".
   */
  private boolean defaultValue;
  private String description; //description of the property
  private Map enumeratedValues = null;
  private static String TRUE = "true";
  private static String FALSE = "false";
  /**
   * Type tag that the constructors require the type argument to equal exactly, using
   * case-sensitive String.equals; otherwise they throw.
   */
  private static String type = "Bool";

  public PropertyInfoBool(String name,String type,int count,boolean visible,
                          String Default, Map enumeratedValues)  {
    this(name, type, null, count, visible, Default, enumeratedValues);
  }

  public PropertyInfoBool(String name,String type,int count,boolean visible,
                          String Default, String min, String max)  {
    this(name, type, null, count, visible, Default, min, max);
  }

  public PropertyInfoBool( String name, String type, String description, int count,
                        boolean visible,
                        String Default, Map enumeratedValues)  {
    // Placeholders before validation; validation either passes or the constructor throws, so they
    // are overwritten whenever construction succeeds.
    this.count = 0;
    this.visible = true;
    this.description = null;
    // The type check short-circuits first, so a wrong type throws before the map is touched.
    // validateEnumeratedValuesAndDefault either returns true or throws itself, and it replaces
    // enumeratedValues with a copy of the given map, so the later setMap call leaves that copy in
    // place.
    if (!getType().equals(type)||!validateEnumeratedValuesAndDefault(enumeratedValues, Default)) {
      Log.write("Invalid type for PropertyInfoBool","level=error");
      throw new java.lang.IllegalArgumentException("Error in validating PropertyInfoIn32s");
    }
    else {
             this.name = name;
             this.count = count;
             this.visible =visible;
             this.description = description;
             setMap();
     }
  }

  public PropertyInfoBool( String name, String type, String description, int count,
                        boolean visible,
                        String Default, String min, String max)  {
    this.count = 0;
    this.visible = true;
    this.description = null;
    // Checks run left to right and stop at the first failure. Min and max are only checked for
    // parseability and are not stored, while validateDefault stores the parsed default as a side
    // effect.
    if (!getType().equals(type)||!validateMin(min)||!validateMax(max)||!validateDefault(Default)) {
      Log.write("Invalid type for PropertyInfoBool","level=error");
      throw new java.lang.IllegalArgumentException("Error in validating PropertyInfoBool");
    }
    else {
             this.name = name;
             this.count = count;
             this.visible =visible;
             this.description = description;
             // enumeratedValues is still null on this path, so setMap installs the true/false map
             // and contains() then answers true only for those two exact lowercase keys.
             setMap();
     }
  }

  /**
   * Fills in the two allowed choices, each mapped to itself, only when no map has been set
   * already.
   */
  private void setMap(){

    if ( enumeratedValues == null){
           enumeratedValues = new HashMap(2);
           enumeratedValues.put(TRUE,TRUE);
           enumeratedValues.put(FALSE,FALSE);
    }
  }

  public String getType() {
    return type;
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

  /**
   * Rebuilds the text from the stored boolean, so a default given as "TRUE" comes back as "true".
   */
  public String getDefaultValue() {
    if ( defaultValue == true)
      return TRUE;
    else
      return FALSE;
  }

  public String getDescription() {
    return description;
  }

  /**
   * The min and max constructor arguments are checked but never kept, so these bounds always
   * report "false" and "true".
   */
  public String getMinValue() {
    return FALSE;
  }

  public String getMaxValue() {
    return TRUE;
  }

  public Map getEnumeratedValues() {
    return enumeratedValues;
  }

  /**
   * Looks up keys, not values, of the enumerated map.
   */
  public boolean contains(String name) {
    if ( enumeratedValues == null)
      return false;
    return enumeratedValues.containsKey(name);
  }

  public void setEnumeratedValues(Map map) {
    enumeratedValues = map;
  }

  /**
   * Lowercases first so any letter case matches; anything else, including an empty string, throws
   * IllegalArgumentException. A null argument raises NullPointerException instead, which every
   * caller's catch block also turns into a false result.
   */
  private boolean parseValue(String val) throws IllegalArgumentException{
    boolean bval;
    val = val.toLowerCase();
    if ( val.equals(TRUE)){
      bval = true;
    }else if ( val.equals(FALSE)){
      bval = false;
    }
    else
      throw new java.lang.IllegalArgumentException("Illegal Bool value");
    
   return bval;
 }

  public boolean validateMin(String min) {
    if ( min == null )
             return true;
    boolean ok = true;
    try
    {
      parseValue(min);
    }catch (Exception e)
    {
      ok = false;
      Log.write("Error in validaing PropertyInfoBool: "+e.getMessage(),"level=error");
    }
    return ok;
  }

  public boolean validateMax(String max) {
    if ( max == null )
            return true;
    boolean ok = true;
    try
    {
      parseValue(max);
    }catch (Exception e)
    {
      ok = false;
      Log.write("Error in validaing PropertyInfoBool: "+e.getMessage(),"level=error");
    }
    return ok;
  }

  /**
   * Unlike min and max, a null default is not just accepted; it also resets the stored default to
   * false. A parseable default overwrites it, and an unparseable one leaves it unchanged because
   * parseValue throws before the assignment.
   */
  public boolean validateDefault(String Default) {
    if ( Default == null ) 
    {
          defaultValue = false;
          return true;
    }
    boolean ok = true;
    try
    {
      defaultValue = parseValue(Default);
    }catch (Exception e)
    {
      ok = false;
      e.printStackTrace();
      Log.write("Error in validaing PropertyInfoBool: "+e.getMessage(),"level=error");
    }

    return ok;
  }

  /**
   * Boolean values arrive only as strings, so every numeric overload reports invalid.
   */
  public boolean validateValue(long val) {
    return false;
  }

  public boolean validateValue(int val) {
    return false;
  }

  public boolean validateValue(String val) {
    boolean ok = true;
    try 
    {
      parseValue(val);
    }
    catch (Exception e)
    {
      ok = false;
      Log.write("Error in validaing PropertyInfoBool: "+e.getMessage(),"level=error");
    }
    return ok;
  }

  public boolean validateValue(double val) {
    return false;
  }
  private boolean validateValueForMap(String val){
	  boolean ok = false;
	    
	    try
	    {
	      parseValue(val);
	      ok = true;
	    }catch (Exception e)
	    {
	    	Log.write("Error in validating PropInfoBool "+e.getMessage(),"level=error");
	    }
	    return ok;
	  }

/**
 * Copies the map into enumeratedValues only after every mapped value parses as a boolean; the loop
 * does not parse the keys. A null default takes the first key the HashMap iterator yields, which
 * need not be the first one inserted. An empty map with no default fails at iterator().next() with
 * NoSuchElementException. validateDefault then parses the chosen key text itself, not its mapped
 * value, to set defaultValue. Failures throw, so a normal return is always true.
 */
public boolean validateEnumeratedValuesAndDefault(Map
		map, String Default){

    Iterator iter = map.keySet().iterator();
    boolean ok = true;
    // Replaced before validation, so a rejected map leaves an empty map in the field when the
    // exception is thrown.
    enumeratedValues = new HashMap(map.size());
    
    String str;
    String obj;
    while (iter.hasNext()) {
   	 obj = (String)iter.next();
       str = (String)map.get(obj);
       if (!  validateValueForMap(str)) {
      	 ok = false;
      	 Log.write("Illegal enumerated value for Bool ","level=error");
           break;
       }
    }
    if (ok) {
    	enumeratedValues.putAll(map);
     if (Default == null) {
      	//set the default value to the first element
      	Default = (String)enumeratedValues.keySet().iterator().next();
      	validateDefault(Default);
      }
      else
      {
        if (enumeratedValues.containsKey(Default))
          validateDefault(Default);
        else{
          throw new java.lang.IllegalArgumentException("In Property type " + getType() + " default value " + Default + " is invalid");
        }
      }
    }
    else {
 	   throw new java.lang.IllegalArgumentException("In Property type " + getType() + " default value " + Default + " is invalid");
    }
    return true;
    }

  public boolean validateValue(byte[] val) {
    return false;
  }

  public boolean validateValue(BigInteger val) {
    return false;
  }

  public void initCurrentValuesWithDefault(long[] val, int begin, int end) {

  }

  public void initCurrentValuesWithDefault(double[] val, int begin, int end) {

  }

  public void initCurrentValuesWithDefault(int[] val, int begin, int end) {
    
  }

  public void initCurrentValuesWithDefault(String[] val, int begin, int end) {

  }

  public void initCurrentValuesWithDefault(BigInteger[] val, int begin, int end) {
    
  }

  /**
   * end is inclusive: begin 1 and end 3 write val[1], val[2] and val[3]. Indices outside the array
   * raise ArrayIndexOutOfBoundsException.
   */
  public void initCurrentValuesWithDefault(boolean[] val, int begin, int end) {
    for ( int i = begin ; i<= end; i++){
        val[i] = defaultValue;
    }
  }

  public void initCurrentValuesWithDefault(long[] val) {

  }

  public void initCurrentValuesWithDefault(double[] val) {

  }

  public void initCurrentValuesWithDefault(int[] val) {
  }

  public void initCurrentValuesWithDefault(String[] val) {

  }
  public void initCurrentValuesWithDefault(BigInteger[] val) {
    
  }

  public void initCurrentValuesWithDefault(boolean[] val) {
    // Passes length-1 as the inclusive end; for an empty array that is -1, so the loop does not
    // run.
    initCurrentValuesWithDefault(val, 0, val.length-1);
  }

  public void initCurrentValuesWithDefault(byte[][] val, int begin, int end) {

  }

  public void initCurrentValuesWithDefault(byte[][] val) {

  }

  public void setDefaultValue() {

  }

}
