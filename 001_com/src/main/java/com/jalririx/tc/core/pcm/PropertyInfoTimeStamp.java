/*
 * Describes a timestamp property whose values are epoch milliseconds held as longs, with an
 * inclusive range minValue..maxValue that starts as 0..Long.MAX_VALUE, and a default. Text bounds,
 * defaults and enumerated values go through strToLong, which reads six colon-separated fields into
 * a Calendar time and returns -1 when parsing fails. The min, max and enumeration checks treat -1
 * as out of range. The min/max constructor must parse both bounds before the default, since the
 * default is compared against them. Only long values and long[] fills are supported; the other
 * typed overloads do nothing or return false.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class PropertyInfoTimeStamp implements PropertyInfo {
	
	/**
	 * Used until validateMin or validateMax set other bounds: no negative times, and no upper
	 * limit inside the long range.
	 */
	private static final long MAX_TIMESTAMP = Long.MAX_VALUE;
	private static final long MIN_TIMESTAMP  = 0;
	private static String type = "TimeStamp";
	private String name;
	private int count = 0;
	private boolean visible = true;
	private long defaultValue;
	/**
	 * Epoch milliseconds; getMinValue and getMaxValue render them as decimal strings.
	 */
	protected long minValue, maxValue;
	private String description = null;
	private Map enumeratedValues = null;
	
	public PropertyInfoTimeStamp (String name, 
			String propertyType,
			String description,
			int count, 
			boolean visible,
			String defValue,
			Map enumeratedValues) {
			
		initMinMax();
		
		// initMinMax has just set 0..Long.MAX_VALUE, so each mapped value only has to parse to a
		// non-negative time. A value that fails makes validateEnumeratedValuesAndDefault throw
		// itself rather than return false.
		if (!getType().equals(propertyType) 
				|| !validateEnumeratedValuesAndDefault(enumeratedValues, defValue)) {
			Log.write("Invalid type for PropertyInfoInt32s", "level=error");
			throw new IllegalArgumentException("Error in validating PropertyInfoIn32s");
		}
		
		this.name = name;
		this.count = count;
		this.visible = visible;
		this.description = description;
	}
	
	public PropertyInfoTimeStamp (String name,
			String propertyType,
			int count, 
			boolean visible, 
			String defValue,
			Map enumeratedValues) {
		this(name, propertyType, null, count, visible, defValue, enumeratedValues);
		
	}
	
	public PropertyInfoTimeStamp (String name, 
			String propertyType,
			String description,
			int count, 
			boolean visible,
			String defValue,
			String minValue,
			String maxValue) {
		
		
		initMinMax();
		
		// Order matters: validateDefault compares the default against minValue and maxValue, so
		// both bounds are parsed first. A null min or max keeps 0 or Long.MAX_VALUE.
		if (!getType().equals(propertyType) 
				|| !validateMin(minValue) 
				|| !validateMax(maxValue) 
				|| !validateDefault(defValue)){
			Log.write("Invalid type for PropertyInfoTimeStamp", "level=error");
			throw new IllegalArgumentException("Error in validating PropertyInfoTimeStamp");
		}
		
		this.name = name;
		this.count = count;
		this.visible = visible;
		this.description = description;
	}

	public PropertyInfoTimeStamp (String name, 
			String propertyType,
			int count, 
			boolean visible,
			String defValue,
			String minValue,
			String maxValue) {
			this(name, propertyType, null, count, visible, defValue, minValue, maxValue);
	}
	
	
	private void initMinMax() {
		minValue = MIN_TIMESTAMP;
		maxValue = MAX_TIMESTAMP;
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
		// Returns the default as a decimal millisecond count, not in the colon-separated form it
		// was given in.
		return Long.toString(defaultValue);
	}
	
	/* (non-Javadoc)
	 * @see com.jalririx.tc.core.pcm.PropertyInfo#getDescription()
	 */
	public String getDescription() {
		return this.description;
	}

	public String getMinValue(){
		return Long.toString(minValue);
	}
	
	public String getMaxValue(){
		return Long.toString(maxValue);
	}

	public Map getEnumeratedValues(){
		return enumeratedValues;
	}
	
	public boolean contains(String val){
		if(enumeratedValues==null)
			return false;
		else
			return enumeratedValues.containsKey(val);
	}
	
	private long strToLong(String val) {
	
		//The format of TimeStamp is yyyy:mm:dd:hh:mm:ss
		long timeValue = 0;
		// Colons become spaces so the tokenizer splits on whitespace; a null val throws
		// NullPointerException here, outside the try, leaving the caller to catch it.
		String spaced = val.replace(':', ' ');
		StringTokenizer tokenizer = new StringTokenizer(spaced);
		String [] tokens = null;
		try {
			tokens = new String[tokenizer.countTokens()];
			// Anything but exactly six fields, such as "1:2:3" with three, throws into the catch
			// below and yields -1.
			if (tokens.length==6) {
				// Calendar.getInstance uses the default time zone, so the same string can give
				// different millisecond values under different zone settings.
				Calendar cal = Calendar.getInstance();
				cal.clear();	// So that other fields are set to 0
				int i=0;
				while (tokenizer.hasMoreTokens()) {
					tokens[i] = tokenizer.nextToken();
					++i;
				}
				//Creating a new Date instance with the set values of timestamp
				int year = Integer.parseInt(tokens[0]);
				int month = Integer.parseInt(tokens[1]);
				if (month==1) {
					year--;
					month=12;
				} else {
					month--;
				}
				// Calendar is lenient by default, so an out-of-range field such as hour 25 rolls
				// over into the next day instead of failing.
				cal.set(year,
						month,
						Integer.parseInt(tokens[2]),
						Integer.parseInt(tokens[3]),
						Integer.parseInt(tokens[4]),
						Integer.parseInt(tokens[5]));

				Date date = cal.getTime();
				timeValue = date.getTime();
				// Times before the epoch go through the same catch, so they also give -1.
				if (timeValue<0)
					throw new NumberFormatException("Given TimeStamp '" +	val
							+ "' must be at least January 1, 1970, 00:00:00 GMT ");
			} else {
				throw new NumberFormatException("String " + 	val + " is NOT a valid TimeStamp");
			}
		} catch (NumberFormatException e) {
			Log.write("Bad number format in TimeStamp::strToLong " + e.getMessage(), "level=error");
			// -1 marks failure; it is below any minValue these checks can hold, because every
			// accepted time is non-negative.
			timeValue = -1;
		}
	    return timeValue;
		
	}

	public boolean validateMin(String val){
		boolean result = false;

		if (val==null) {
			minValue = MIN_TIMESTAMP;
			return true;
		} else {
			try {
				// A failed parse gives -1, which the negative check turns into an exception caught
				// below, leaving result false and minValue at -1.
				minValue = strToLong(val);
				if (minValue<0)
				{
					throw new IllegalArgumentException("Error in ValidateElement TimeStamp");
				}
				result=true;
			} catch (Exception e) {
				Log.write("Error in validating PropInfoInt32s " + e.getMessage(), "level=error");
			}		
		}
		System.out.println("ValidatMin " + result + " " + val); 
		return result;
	}
	
	/**
	 * Mirrors validateMin, but a null bound restores MAX_TIMESTAMP.
	 */
	public boolean validateMax(String val){
		boolean result = false;

		if (val==null) {
			maxValue = MAX_TIMESTAMP;
			return true;
		} else {
			try {
				maxValue = strToLong(val);
				if (maxValue<0 || maxValue>MAX_TIMESTAMP)
				{
					throw new IllegalArgumentException("Error in ValidateElement TimeStamp");
				}
				result=true;
			} catch (Exception e) {
				Log.write("Error in validating PropInfoInt32s " + e.getMessage(), "level=error");
			}		
		}
		System.out.println("ValidatMin " + result + " " + val); 
		return result;
	}

	
	/**
	 * Without an enumeration, null gives a default of 0 (the epoch) clamped into minValue..maxValue, and a
	 * given string must fall within minValue..maxValue. With an enumeration, val must be a key and
	 * its mapped string is parsed. Failures are logged and return false.
	 */
	public boolean validateDefault(String val){
		boolean result = false;
		try {
			if (enumeratedValues==null) {	
				if (val==null) {
					// Example: with minValue 1000 and maxValue 5000, max(0, 1000) = 1000 and
					// min(1000, 5000) = 1000 becomes the default.
					defaultValue = Math.min(Math.max(MIN_TIMESTAMP, minValue), maxValue);
					return true;
				} else {
					defaultValue = strToLong(val);
					if (defaultValue>maxValue || defaultValue<minValue)
					{
						throw new IllegalArgumentException("Error in validateDefault PropertyInfoInt32s");
					}
					result=true;
				}
			} else {
				// The mapped string was range-checked by validateValueForMap when the enumeration
				// was built, so only the key's presence is tested here.
				if(enumeratedValues.containsKey(val))
					defaultValue = strToLong((String)enumeratedValues.get(val));
	            else {
					throw new IllegalArgumentException("Error in validateDefault PropertyInfoInt32s");
	            }
	            result = true;
			}
		} catch(Exception e) {
		      Log.write("Error in validating PropInfoInt32s " + e.getMessage(), "level=error");
		}
	      System.out.println("ValidatMin " + result + " "+ val); 
	    return result;
	}
	
	public boolean validateValue(long val){
		// Inclusive at both ends: with the initial range every value from 0 to Long.MAX_VALUE
		// passes and only negatives fail.
		return (val>=minValue && val <=maxValue);
	}
	
	public boolean validateValue(int val){
		return false;
	}
	
	public boolean validateValue(String val){
		return false;
	}

	public boolean validateValue(double val){
		return false;
	}
	
	private boolean validateValueForMap(String v){
		boolean result;
		result=false;
		try {
			long l = strToLong(v);			
			// A value that fails to parse arrives as -1 and fails this range test as well as a
			// value outside the bounds.
			if(l<=maxValue && l>=minValue) {
				result=true;
			} else {
				throw new IllegalArgumentException("Error in ValidateElement Int32s");
			}			
		} catch (Exception e) {
			Log.write("Error in validating PropInfoInt32s " + e.getMessage(), "level=error");
		}
		return result;
		
	}
	
	public boolean validateEnumeratedValuesAndDefault(Map elements, String defValue) {
		
		Iterator it = elements.keySet().iterator();
		boolean result = true;
		// Filled by putAll only after every mapped value passes; otherwise the method throws and
		// the field is left as this empty map.
		enumeratedValues = new HashMap(elements.size());
		while(it.hasNext()){
			result = validateValueForMap((String)elements.get(it.next()));
			if (!result) {
				Log.write("Illegal enumerated value for Int32s " , "level=error");
				break;
			}
		}
		String defaultValue = "";
		if (result) {
			enumeratedValues.putAll(elements);
			if(defValue==null) {
				// With no default given, the first key in HashMap iteration order is used, an
				// order the map does not define; an empty map throws NoSuchElementException here.
				it = enumeratedValues.keySet().iterator();
				defaultValue = (String)it.next();
				validateDefault(defaultValue);
			} else {
				if (enumeratedValues.containsKey(defValue)) {
					defaultValue=defValue;
					validateDefault(defaultValue);
				} else {
					throw new IllegalArgumentException("In Property type " + getType() + " default value " + defValue + " is invalid");
				}
			}
		} else {
			throw new IllegalArgumentException("In Property type " + getType() + " default value " + defValue + " is invalid");
		}
		return result;
	}

	
	public void initCurrentValuesWithDefault (double[] currentValues, int startIndex, int endIndex) {
	}
	
	public void initCurrentValuesWithDefault (long[] currentValues, int startIndex, int endIndex) {
		// Fills startIndex through endIndex inclusive; the one-argument overload passes
		// 0..length-1, which covers nothing for an empty array.
		for (int i=startIndex; i<=endIndex; i++) {
			currentValues[i] = defaultValue;
		}
	}
	
	public void initCurrentValuesWithDefault (int[] currentValues, int startIndex, int endIndex) {
	}
	
	public void initCurrentValuesWithDefault (String[] currentValues, int startIndex, int endIndex) {
	}
	
	public void initCurrentValuesWithDefault (double[] currentValues) {
	}
	
	public void initCurrentValuesWithDefault (long[] currentValues) {
		initCurrentValuesWithDefault(currentValues, 0, currentValues.length - 1);
	}
	
	public void initCurrentValuesWithDefault (int[] currentValues) {
	}
	
	public void initCurrentValuesWithDefault (String[] currentValues) {
	}
	
	public void initCurrentValuesWithDefault (byte [][] currentValues, int startIndex, int endIndex) {
	}
	
	public void initCurrentValuesWithDefault (byte [][] currentValues) {
	}
	
	public boolean validateValue(byte[] value){
		return false;
	}
	
	public void setDefaultValue() {
	}
	
	public boolean validateValue (BigInteger val) {
		return false;
	}

	public void initCurrentValuesWithDefault (BigInteger[] currentValues,
			int startIndex, int endIndex) {	
	}
	
	public void initCurrentValuesWithDefault (BigInteger[] currentValues) {
	}
	
	public void initCurrentValuesWithDefault (boolean[] currentValues, int startIndex, int endIndex) {
	}
	public void initCurrentValuesWithDefault (boolean[] currentValues) {
	}
}
