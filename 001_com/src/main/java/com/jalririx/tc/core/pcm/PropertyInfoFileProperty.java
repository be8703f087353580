/*
 * Describes a property whose values are arbitrary strings. It records name, count, visibility,
 * description and a default, taken either straight from the default text or from an enumerated map
 * of named choices. No value content is checked: validateMin, validateMax, validateValue(String)
 * and the map-value check all accept anything. Construction is rejected on a type mismatch, or
 * when a given default is not a key of the enumerated map. initCurrentValuesWithDefault(String[])
 * copies the stored default into caller arrays; the other overloads do nothing, and the non-string
 * validateValue overloads report false.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PropertyInfoFileProperty implements PropertyInfo {
    private int count;
    private String name;
    private boolean visible;
    private String defaultValue;
    private String description; //description of the property 
    private Map enumeratedValues;
    /**
     * Not assigned anywhere in this class, so getMinValue and getMaxValue return null here; the
     * min and max constructor arguments are not stored.
     */
    protected String minValue;
    protected String maxValue;
    private static String type = "FileProperty";
    
    
    public PropertyInfoFileProperty(String name,String type,int count,boolean visible,
                            String Default, Map enumeratedValues)
    {
        this(name, type, null, count, visible, Default, enumeratedValues);
    }

    public PropertyInfoFileProperty(String name,String type,int count,boolean visible,
                            String Default, String min, String max)
    {
        this(name, type, null, count, visible, Default, min, max);
    }

    public PropertyInfoFileProperty(String name,String type,String description, 
            int count, boolean visible, String Default, Map enumeratedValues) {
        this.enumeratedValues = null;
        this.count = 0;
        this.visible = true;
        this.description = null;
        // The map check throws on failure rather than returning false. A null map raises
        // NullPointerException from keySet().
        if(!getType().equals(type) || !validateEnumeratedValuesAndDefault(enumeratedValues, Default)) {
            Log.write("Invalid type for PropertyInfoInt32s","level=error");
            throw new IllegalArgumentException("Error in validating PropertyInfoIn32s");
        } else {
            this.name = name;
            this.count = count;
            this.visible = visible;
            this.description = description;
        }
    }

    public PropertyInfoFileProperty(String name,String type,String description,
          int count,boolean visible,
          String Default, String min, String max)  {

        this.count = 0;
        this.visible = true;
        this.description = null;
        // validateMin and validateMax accept anything and enumeratedValues is null. So this path
        // succeeds whenever the type matches, and it stores Default as given, null included.
        if ( !getType().equals(type) || !validateMin(min) || !validateMax(max) || !validateDefault(Default)) {
          Log.write("Invalid type for PropertyInfoInt32s","level=error");
          throw new java.lang.IllegalArgumentException("Error in validating PropertyInfoIn32s");
        }else {
          this.name = name;
          this.count = count;
          this.visible =visible;
          this.description = description;
        }
      }

    public String getName() {
        return this.name;
    }

    public int getCount() {
        return this.count;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public String getDefaultValue() {
        return this.defaultValue;
    }

    public String getDescription() {
        return this.description;
    }

    public String getMinValue() {
        return this.minValue;
    }

    public String getMaxValue() {
        return this.maxValue;
    }

    public Map getEnumeratedValues() {
        return this.enumeratedValues;
    }

    public boolean contains(String element) {
        // Checks keys of the enumerated map, not the stored values.
        return this.enumeratedValues == null?false:this.enumeratedValues.containsKey(element);
    }

    public String getType() {
        return this.type;
    }

    public boolean validateMin(String min) {
        return true;
    }

    public boolean validateMax(String max) {
        return true;
    }

    /**
     * Without a map, the text itself becomes the default, null included. With a map, def is a key
     * and the stored default is its mapped value: key "cfg" mapped to "a.txt" stores "a.txt". An
     * unknown key is logged, returns false and leaves the default unchanged.
     */
    public boolean validateDefault(String def) {
        boolean ok = false;

        try {
            if(this.enumeratedValues == null) {
                this.defaultValue = def;
                ok = true;
            } else if(this.enumeratedValues.containsKey(def)) {
                this.defaultValue = (String)this.enumeratedValues.get(def);
                ok = true;
            } else {
                throw new IllegalArgumentException("Error in validateDefault PropertyInfoInt32s");
            }
        } catch (Exception e) {
            Log.write("Error in validating PropInfoInt32s " + e.getMessage(), "level=error");
        }

        return ok;
    }

    public boolean validateValue(int val) {
        return false;
    }

    public boolean validateValue(long val) {
        return false;
    }

    public boolean validateValue(String val) {
        return true;
    }

    public boolean validateValue(double val) {
        return false;
    }

    /**
     * Accepts any value, so the loop in validateEnumeratedValuesAndDefault never stops early.
     */
    private boolean validateValueForMap(String str) {
        return true;
    }

    /**
     * Copies the map, then picks the default. A null Default takes the first key the HashMap
     * iterator yields, and an empty map then fails with NoSuchElementException. A Default that is
     * not a key throws IllegalArgumentException. Every failing path throws, so a normal return is
     * always true.
     */
    public boolean validateEnumeratedValuesAndDefault(Map map, String Default) {
        Iterator iter = map.keySet().iterator();
        boolean ok = true;
        // validateDefault reads this field, so putAll must fill it before validateDefault is
        // called.
        this.enumeratedValues = new HashMap(map.size());
        String str = null;

        String obj = null;

        while(iter.hasNext()) {
            obj = (String)iter.next();
            str = (String)map.get(obj);
            if(!this.validateValueForMap(str)) {
                ok = false;
                Log.write("Illegal enumerated value for Int32s ", "level=error");
                break;
            }
        }

        if(ok) {
            this.enumeratedValues.putAll(map);
            if(Default == null) {
                Default = (String)this.enumeratedValues.keySet().iterator().next();
                this.validateDefault(Default);
            } else {
                if(!this.enumeratedValues.containsKey(Default)) {
                    throw new IllegalArgumentException("In Property type " + this.getType() + " default value " + Default + " is invalid");
                }

                this.validateDefault(Default);
            }
        } else {
            throw new IllegalArgumentException("In Property type " + this.getType() + " default value " + Default + " is invalid");
        }

        return true;
    }

    public void initCurrentValuesWithDefault(long[] val, int begin, int end) {
    }

    /**
     * end is inclusive; every slot receives the same String reference, which strings' immutability
     * allows.
     */
    public void initCurrentValuesWithDefault(String[] val, int begin, int end) {
        for(int i = begin; i <= end; ++i) {
            val[i] = this.defaultValue;
        }

    }

    public void initCurrentValuesWithDefault(int[] val, int begin, int end) {
    }

    public void initCurrentValuesWithDefault(double[] val, int begin, int end) {
    }

    public void initCurrentValuesWithDefault(long[] val) {
    }

    public void initCurrentValuesWithDefault(String[] val) {
        // An empty array gives an end of -1, so nothing is written.
        this.initCurrentValuesWithDefault(val, 0, val.length - 1);
    }

    public void initCurrentValuesWithDefault(int[] val) {
    }

    public void initCurrentValuesWithDefault(double[] val) {
    }

    public void initCurrentValuesWithDefault(byte[][] val, int begin, int end) {
    }

    public void initCurrentValuesWithDefault(boolean[] val, int begin, int end) {
    }

    public void initCurrentValuesWithDefault(boolean[] val) {
    }

    public void initCurrentValuesWithDefault(byte[][] val) {
    }

    public boolean validateValue(byte[] val) {
        return false;
    }

    public void setDefaultValue() {
    }

    public boolean validateValue(BigInteger val) {
        return false;
    }

    public void initCurrentValuesWithDefault(BigInteger[] val, int begin, int end) {
    }

    public void initCurrentValuesWithDefault(BigInteger[] val) {
    }

}
