/*
 * Describes a text-valued property: its name, count, visibility, optional description, and a
 * default string that is either given freely or chosen by key from a map of enumerated values.
 * Each constructor checks the declared type and then either the min, max and default strings or
 * the enumeration. It sets name, count, visibility and description only after those checks pass,
 * and otherwise throws IllegalArgumentException. Any string passes validateValue, and only the
 * String[] fill methods copy the default into an array; the other typed overloads do nothing or
 * return false.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PropertyInfoTextString implements PropertyInfo {

	private static String type = "TextString";
	private String name;
	private int count = 0;
	private boolean visible = true;
	private String defaultValue;
	/**
	 * validateMin and validateMax store these, turning null into "", but no method here checks
	 * values against them.
	 */
	protected String minValue, maxValue;
	private String description = null;
	/**
	 * Stays null in the min/max constructors; the enumeration constructors replace it with a copy
	 * of the caller's map.
	 */
	private Map enumeratedValues = null;
	
	public PropertyInfoTextString (String name, 
			String propertyType,
			String description,
			int count, 
			boolean visible,
			String defaultValue,
			String minValue,
			String maxValue) {
		
		// enumeratedValues is still null here, so validateMin, validateMax and validateDefault all
		// return true, and only a propertyType other than "TextString" reaches the throw;
		// defaultValue is set as a side effect of validateDefault.
		initMinMax();
		
		if (!getType().equals(propertyType) 
				|| !validateMin(minValue) 
				|| !validateMax(maxValue) 
				|| !validateDefault(defaultValue)){
			Log.write("Invalid type for PropertyInfoTextString", "level=error");
			throw new IllegalArgumentException("Error in validating PropertyInfoTextString");
		}
		
		this.name = name;
		this.count = count;
		this.visible = visible;
		this.description = description;
	}
	
	public PropertyInfoTextString (String name, 
			String propertyType,
			int count, 
			boolean visible,
			String defValue,
			String minValue,
			String maxValue) {
		this(name, propertyType, null, count, visible, defValue, minValue, maxValue);
	}
	
	public PropertyInfoTextString (String name,
			String propertyType,
			String description,
			int count, 
			boolean visible, 
			String defValue,
			Map enumeratedValues) {
	
		initMinMax();
		
		// The type check short-circuits, so a mismatched type throws before the map is read; a
		// null map or an absent default instead throws from inside
		// validateEnumeratedValuesAndDefault.
		if (!getType().equals(propertyType) 
				|| !validateEnumeratedValuesAndDefault(enumeratedValues, defValue)) {
			Log.write("Invalid type for PropertyInfoTextString", "level=error");
			throw new IllegalArgumentException("Error in validating PropertyInfoTextString");
		}
		
		this.name = name;
		this.count = count;
		this.visible = visible;
		this.description = description;		
	}
	
	public PropertyInfoTextString (String name,
			String propertyType,
			int count, 
			boolean visible,
			String defValue,
			Map enumeratedValues) {
		this(name, propertyType, null, count, visible, defValue, enumeratedValues);
	}
	
	private void initMinMax() {
		minValue="";
		maxValue="";
	}
	
	public String getType (){
		return type;
	}
	
	public String getName () {
		return name;
	}
	
	public int getCount () {
		return count;
	}
	
	public boolean isVisible () {
		return visible;
	}
	
	public String getDefaultValue(){
		return defaultValue;
	}
	
	/* (non-Javadoc)
	 * @see com.jalririx.tc.core.pcm.PropertyInfo#getDescription()
	 */
	public String getDescription() {
		return this.description;
	}

	public String getMinValue(){
		return minValue;
	}
	
	public String getMaxValue(){
		return maxValue;
	}

	public Map getEnumeratedValues(){
		return enumeratedValues;
	}
	
	/**
	 * Only keys are tested, so for a map {"A" -> "Alpha"} contains("A") is true and
	 * contains("Alpha") is false unless "Alpha" is also a key.
	 */
	public boolean contains(String val){
		if(enumeratedValues==null)
			return false;
		else
			return enumeratedValues.containsKey(val);
	}
	
	public boolean validateMin(String val){
		if (val == null) {
			this.minValue = "";
		} else {
			this.minValue = val;
		}
		return true;
	}
	
	public boolean validateMax(String val){
		if (val == null) {
			this.maxValue = "";
		} else {
			this.maxValue = val;
		}
		return true;
	}
	
	public boolean  validateDefault(String val){
		boolean result = false;
		try {
			if (enumeratedValues==null) {	
				if (val == null) {
					this.defaultValue = "";
				} else { 
					this.defaultValue = val;
				}
				
				result = true;
			} else {
				// The argument is a key and the stored default is its mapped string: key "A"
				// mapped to "Alpha" stores "Alpha". An absent key throws into the catch below,
				// which logs and returns false.
				if(enumeratedValues.containsKey(val)) {
					this.defaultValue = (String)enumeratedValues.get(val);
					result = true;
				} else {
					throw new IllegalArgumentException("Error in validateDefault PropertyInfoTextString");
				}
			}
		} catch(Exception e) {
		      Log.write("Error in validating PropInfoTextString " + e.getMessage(), "level=error");
		}
	    return result;
	}
	
	public boolean validateValue(String val){
		return true;
	}
	
	public boolean validateValue(int val){
		return false;
	}
	
	public boolean validateValue(long val){
		return false;
	}
	
	public boolean validateValue(BigInteger val){
		return false;
	}
	
	public boolean validateValue(double val){
		return false;
	}

	public boolean validateValue(byte[] value){
		return false;
	}
	
	private boolean validateValueForMap(String v){
		return true;
	}
	
	public boolean validateEnumeratedValuesAndDefault(Map elements,
			String defValue) {
		
		// validateValueForMap accepts every string, so this loop never ends early; a null map
		// throws NullPointerException here.
		Iterator it = elements.keySet().iterator();
		boolean result = true;
		// A new map is filled by putAll below only after all values pass, so the caller's map
		// itself is not kept.
		enumeratedValues = new HashMap(elements.size());
		while(it.hasNext()){
			result = validateValueForMap((String)elements.get(it.next()));
			if (!result) {
				Log.write("Illegal enumerated value for TextString " , "level=error");
				break;
			}
		}

		String defaultValue= "";

		if (result) {
			enumeratedValues.putAll(elements);
			
			if(defValue==null) {
				// With no default given, the first key in HashMap iteration order is used, an
				// order the map does not define; an empty map makes next() throw
				// NoSuchElementException.
				it = enumeratedValues.keySet().iterator();
				defaultValue = (String)it.next();
				validateDefault(defaultValue);
			} else {
				if (enumeratedValues.containsKey(defValue)) {
					defaultValue=defValue;
					validateDefault(defaultValue);
				} else {
					throw new IllegalArgumentException("In Property type " + getType() + " default value " 
							+ defValue + " is invalid");
				}
			}
		} else {
			throw new IllegalArgumentException("In Property type " + getType() + " default value " 
					+ defValue + " is invalid");
		}
		return result;
	}
	
	public void initCurrentValuesWithDefault (long[] currentValues, int startIndex, int endIndex) {
	}
	
	public void initCurrentValuesWithDefault (String[] currentValues, int startIndex, int endIndex) {
		// Fills startIndex through endIndex inclusive, so both must lie within the array.
		for (int i=startIndex; i<=endIndex; i++) {
			currentValues[i] = defaultValue;
		}
	}
	
	public void initCurrentValuesWithDefault (int[] currentValues, int startIndex, int endIndex) {
	}
	
	public void initCurrentValuesWithDefault (double[] currentValues, int startIndex, int endIndex) {
	}
	
	public void initCurrentValuesWithDefault (byte [][] currentValues, int startIndex, int endIndex) {
	}
	
	public void initCurrentValuesWithDefault (boolean [] currentValues, int startIndex, int endIndex) {
	}

	public void initCurrentValuesWithDefault (BigInteger [] currentValues, int startIndex, int endIndex) {
	}
	
	public void initCurrentValuesWithDefault (long[] currentValues) {
	}
	
	public void initCurrentValuesWithDefault (String[] currentValues) {
		// For an empty array endIndex is -1 and the loop does not run.
		initCurrentValuesWithDefault(currentValues, 0, currentValues.length - 1);
	}
	
	public void initCurrentValuesWithDefault (int[] currentValues) {
	}
	
	public void initCurrentValuesWithDefault (double[] currentValues) {
	}
	
	public void initCurrentValuesWithDefault (byte[][] currentValues) {
	}
	
	public void setDefaultValue() {
	}
	
	public void initCurrentValuesWithDefault (boolean[] currentValues) {
	}
	
	public void initCurrentValuesWithDefault (BigInteger[] currentValues) {
	}
}
