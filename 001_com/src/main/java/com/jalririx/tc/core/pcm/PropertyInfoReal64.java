package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Represents all the information for a property of type Real64 in ASCII format. A real number is
 * given as a double floating point value corresponding to the java data type, or as Infinity or
 * -Infinity.
 * 
 * This class represents the value constraint with max and min. The value constraint defines the
 * range of values for properties of this enumeration. Hence working with min and max as doubles is
 * the way to go.
 * 
 * The enumerated values as well as the default for the property is represented as string and kept
 * in enumerated value map.
 * 
 * All the values of reals are stored as doubles.
 * 
 */

public class PropertyInfoReal64 implements PropertyInfo {

	/**
	 * The default bounds are the infinities, so a property with no min or max accepts every double
	 * except NaN.
	 */
	private static final double MAX_REAL64 = Double.POSITIVE_INFINITY;

	private static final double MIN_REAL64 = Double.NEGATIVE_INFINITY;

	/** type string for property. */
	private static String type = "Real64";

	/** Name of property */
	private String name;

	/** Number of properties */
	private int count = 0;

	/** Visible */
	private boolean visible = true;

	/** Default value */
	private double defaultValue;

	/** Min Value */
	protected double minValue;

	/** Max Value */
	protected double maxValue;

	/** Description */
	private String description = null;

	/** Enumerated Values */
	private Map enumeratedValues = null;

	/**
	 * Creates a new PropertyInfoReal64 object. This form of the constructor is used when enumerated
	 * values are provided in the definition of the property. In such cases a valid default value
	 * must be specified. The number of properties is specified by count parameter. For direct
	 * properties, the value of count is passed as 0. The default value and enumerated
	 * values should be non-null. The value of default and enumerated values parameters must be
	 * one of the enumerated values.
	 * 
	 * @param name the name of the property.
	 * @param type the type of the property.
	 * @param description a descriptive text for the property.
	 * @param count the number of dimension of the property.
	 * @param visible is the property visible in the test center.
	 * @param defaultValue is the defaultValue of the property
	 * @param enumeratedValues is set of enumerated values.
	 */

	public PropertyInfoReal64(String name, String type, String description, int count,
			boolean visible, String defaultValue, Map enumeratedValues) {
		
		// This must run before any validation. minValue and maxValue have no initializer and would
		// otherwise be 0.0, and then every non-zero enumerated value would fall outside [0, 0].
		initMinMax();
		// The type is checked first and && short-circuits, so a wrong type throws before the map
		// is read. validateEnumeratedValuesAndDefault throws for a bad value or an unknown default
		// key, and returns true otherwise.
		if (getType().equals(type)
				&& validateEnumeratedValuesAndDefault(enumeratedValues, defaultValue)) {
			// Fields are set only after validation succeeds, and every failure path throws.
			this.name = name;
			this.count = count;
			this.visible = visible;
			this.description = description;
		} else {
			Log.write("Invalid type for PropertyInfoReal64", "level=error");
			throw new IllegalArgumentException("Error in validating PropertyInfoIn32s");
		}
	}

	/**
	 * Constructor for direct properties with no explicitly mentioned description. This constructor
	 * calls the other constructor for direct properties.
	 * 
	 * @param name name is the property name.
	 * @param type type is property type.
	 * @param count count is the number of dimension of the property.
	 * @param visible visible is whether the property is visible in Test Center.
	 * @param defaultValue defaultValue is the default value of the property.
	 * @param enumeratedValues gives the set of enumerated values.
	 */
	public PropertyInfoReal64(String name, String type, int count, boolean visible,
			String defaultValue, Map enumeratedValues) {

		this(name, type, null, count, visible, defaultValue, enumeratedValues);
	}

	/**
	 * Creates a new PropertyInfoReal64 object. This form of the constructor is must be used when no
	 * enumerated values are provided in the definition of the property. The default value is
	 * optional. 
	 * 
	 * @param name name is the name of the property
	 * @param type type is the type of the property.
	 * @param description a descriptive text for the property.
	 * @param count is the number of dimensions of the property.
	 * @param visible is the property visible in Test Center.
	 * @param defaultValue default value of the property.
	 * @param minValue minimum value of property.
	 * @param maxValue maximum value of property.
	 */
	public PropertyInfoReal64(String name, String type, String description, int count,
			boolean visible, String defaultValue, String minValue, String maxValue) {

		// For the same reason as above, a null min or max must leave an infinite bound, not 0.0.
		initMinMax();
		// Min and max are parsed before validateDefault checks the default against them.
		// enumeratedValues is null here, so validateDefault uses its range branch. The validators
		// log and return false, and this branch turns that into IllegalArgumentException.
		if (getType().equals(type) && validateMin(minValue) && validateMax(maxValue)
				&& validateDefault(defaultValue)) {
			this.name = name;
			this.count = count;
			this.visible = visible;
			this.description = description;
		} else {
			Log.write("Invalid type for PropertyInfoReal64", "level=error");
			throw new IllegalArgumentException("Error in validating PropertyInfoIn32s");
		}

	}

	/**
	 * Constructor for value defined by range of values.
	 * 
	 * @param name name is the property name.
	 * @param type type is property type.
	 * @param count count is the number of dimension of the property.
	 * @param visible visible is whether the property is visible in Test Center.
	 * @param defaultValue defaultValue is the default value of the property.
	 * @param minValue minValue is the minimum value of property.
	 * @param maxValue maxValue is the maximum value of property.
	 */
	public PropertyInfoReal64(String name, String type, int count, boolean visible,
			String defaultValue, String minValue, String maxValue) {

		this(name, type, null, count, visible, defaultValue, minValue, maxValue);
	}

	private void initMinMax() {
		minValue = MIN_REAL64;
		maxValue = MAX_REAL64;
	}
	
	/**
	 * Returns the type of the property.
	 * 
	 * @return the string representing the type of the property.
	 * 
	 * @see PropertyInfo#getType()
	 */
	public String getType() {
		return type;
	}

	/**
	 * Returns the name of the property.
	 * 
	 * @return the string representing the name of the property.
	 * 
	 * @see PropertyInfo#getName()
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the number of instances of the property. A canonical 0 indicates a single instance
	 * and no index is required to access the property.
	 * 
	 * @return count the number of instances of the property
	 * 
	 * @see PropertyInfo#getCount()
	 */
	public int getCount() {
		return count;
	}

	/**
	 * Returns a boolean indicating the visibility of the property. If true the property is 
	 * visible in the test center GUI.
	 * 
	 * @return boolean, current visibility of the property.
	 * 
	 * @see PropertyInfo#isVisible()
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Returns the default value of the property. The value is specified as a String for all
	 * property types.
	 * 
	 * @return String, default value of the property.
	 * 
	 * @see PropertyInfo#getDefaultValue()
	 */
	public String getDefaultValue() {
		// Double.toString gives "Infinity" and "-Infinity" for the infinities, and getDouble reads
		// those back.
		return Double.toString(defaultValue);
	}

	/**
	 * Returns a descriptive string for the property. Returning null indicates not available. A non
	 * null string contains information about the property.
	 * 
	 * @return String description of the property
	 * 
	 * @see PropertyInfo#getDescription()
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Returns the minimum value and hence the first value of the range.
	 * 
	 * @return String minimum value of the range.
	 * 
	 * @see PropertyInfo#getMinValue()
	 */
	public String getMinValue() {
		// An unbounded minimum prints as "-Infinity".
		return Double.toString(minValue);
	}

	/**
	 * Returns the maximum value of the property and hence the last value of the range specification
	 * of the property.
	 * 
	 * @return String maximum value of the property
	 * 
	 * @see PropertyInfo#getMaxValue()
	 */
	public String getMaxValue() {
		return Double.toString(maxValue);
	}

	/**
	 * Returns the enumerated values of the property. The type of the enumerated value is a String.
	 * 
	 * @return a Map of the enumerated value.
	 * 
	 * @see PropertyInfo#getEnumeratedValues()
	 */
	public Map getEnumeratedValues() {
		return enumeratedValues;
	}

	/**
	 * Searches enumeration list for specified String.
	 *
	 * @param value is the value to search for
	 * 
	 * @return true if enumeration list contains specified String, false otherwise
	 * 
	 * @see PropertyInfo#contains(java.lang.String)
	 */
	public boolean contains(String value) {
		if (enumeratedValues == null)
			return false;
		else {
			// Lookup is by key, the display name, not by the numeric string it maps to.
			return enumeratedValues.containsKey(value);
		}
	}

	/**
	 * Get the double value from string which is positive or negative real number. The input is
	 * checked against to see if it positive or negative infinity and it set infinity accordingly.
	 * 
	 * @param value 64 bit value as string 'xxx.xxx..'
	 * 
	 * @return converted double value
	 * 
	 * @throws NumberFormatException If the string is not real number infinity or negative infinity
	 * 
	 */
	private double getDouble(String value) throws NumberFormatException {

		double result = 0;

		// Only exact, case-sensitive matches are handled here. A null value throws
		// NullPointerException, and Double.parseDouble throws NumberFormatException on bad input.
		// Every caller catches Exception and logs.
		if (value.equals("Infinity")) {
			result = Double.POSITIVE_INFINITY;

		} else if (value.equals("-Infinity")) {
			result = Double.NEGATIVE_INFINITY;
		} else {

			result = Double.parseDouble(value);
		}

		return result;
	}

	/**
	 * Validate the minimum value for the property.
	 * 
	 * @param min minimum value of property.
	 * 
	 * @return true if the minimum value is valid false otherwise.
	 * 
	 * @see PropertyInfo#validateMin(java.lang.String)
	 */
	public boolean validateMin(String min) {
		boolean result = false;

		// A null bound leaves minValue as set by initMinMax.
		if (min == null) {
			return true;
		}

		try {

			// On a parse failure the field keeps its previous value. The catch logs and returns
			// false instead of throwing.
			minValue = getDouble(min);

			if (minValue < MIN_REAL64) {
				throw new IllegalArgumentException("Error in ValidateElement Real64");

			} else {
				result = true;
			}

		} catch (Exception ex) {

			Log.write("Error in validating PropInfoReal64 " + ex.getMessage(), "level=error");
		}

		return result;
	}

	/**
	 * Validates the maximum value for the property.
	 * 
	 * @param max maximum value of property.
	 * 
	 * @return If the maximum value has been passed is valid return true.
	 * 
	 * @see PropertyInfo#validateMax(java.lang.String)
	 */
	public boolean validateMax(String max) {
		boolean result = false;

		if (max == null) {
			// A null bound leaves maxValue as set by initMinMax.
			return true;
		}
		try {

			maxValue = getDouble(max);

			if (maxValue > MAX_REAL64) {
				throw new IllegalArgumentException("Error in ValidateElement Real64");

			} else {
				result = true;
			}

		} catch (Exception e) {
			Log.write("Error in validating PropInfoReal64 " + e.getMessage(), "level=error");

		}

		return result;
	}

	/**
	 * Validate the default value for the property.
	 * 
	 * @param def default value of property.
	 * 
	 * @return If the default has been passed is valid return true.
	 * 
	 * @see PropertyInfo#validateDefault(java.lang.String)
	 * 
	 */
	public boolean validateDefault(String def) {
		boolean result = false;
		try {

			if (enumeratedValues == null) {
				// there is no enumerated value
				if (def == null) {
					// set to 0, or the nearest bound when 0 lies outside min..max
					defaultValue = Math.max(minValue, Math.min(0, maxValue));
					// A missing default returns before the range check below.
					return true;
				}

				// The bounds are inclusive, so a default equal to min or max passes. With infinite
				// bounds, "Infinity" passes too.
				defaultValue = getDouble(def);
				// make sure min < default < max
				if ((defaultValue > maxValue) || (defaultValue < minValue))
					throw new IllegalArgumentException(
							"Error in validateDefault PropertyInfoReal64");

				result = true;
			} else {
				// def must be a key, and the stored default is the number its mapped value parses
				// to. A null or unknown key is logged, and the method returns false.
				if (enumeratedValues.containsKey(def) == false){
					throw new IllegalArgumentException(
							"Error in validateDefault PropertyInfoReal64");
				}
				
					defaultValue = getDouble((String)enumeratedValues.get(def));
					result = true;
			}

		} catch (Exception e) {
			// Every failure ends here, so this method returns false and never throws.
			Log.write("Error in validating PropInfoReal64 " + e.getMessage(), "level=error");
		}
		return result;

	}

	/**
	 * Validate the value for the property.
	 * 
	 * @param value the value to validate.
	 * 
	 * @return Valid value
	 * 
	 * @see PropertyInfo#validateValue(int)
	 */
	public boolean validateValue(int value) {
		return false;
	}

	/**
	 * Validate the value for the property.
	 * 
	 * @param value the value to validate.
	 * 
	 * @return Valid value
	 * 
	 * @see PropertyInfo#validateValue(long)
	 */
	public boolean validateValue(long value) {
		return false;
	}

	/**
	 * Validate the value for the property represented by a String. Not used by real64 so return
	 * false.
	 * 
	 * @param value representing the value to validate.
	 * 
	 * @return false.
	 * 
	 * @see PropertyInfo#validateValue(String)
	 */
	public boolean validateValue(String value) {

		return false;
	}

	/**
	 * Validate the value for the property represented by a Real64.
	 * 
	 * @param value the value to validate.
	 * 
	 * @return true if the value is valid false otherwise.
	 * 
	 * @see PropertyInfo#validateValue(double)
	 */
	public boolean validateValue(double value) {
		// The range is inclusive at both ends. NaN compares false with everything, so it is always
		// rejected.
		if (value >= minValue && value <= maxValue) {
			return true;
		}
		return false;
	}

	/**
	 * Validate the value for the property. Not used by real64 string so return false
	 * 
	 * @param value the value to validate.
	 * 
	 * @return true if the value is valid false otherwise.
	 * 
	 * @see PropertyInfo#validateValue(BigInteger)
	 * 
	 */
	public boolean validateValue(BigInteger value) {
		return false;
	}

	/**
	 * Validate the enumerated values for the property.
	 * 
	 * @param value of the property.
	 * 
	 * @return true if enumerated values has been passed is valid false otherwise.
	 * 
	 * @see PropertyInfo#validateValue(double)
	 * 
	 */
	private boolean validateValueForMap(String value) {
		boolean result = false;
		try {
			// A local value is used, so checking an enumerated entry leaves min, max and default
			// untouched.
			double double_String = getDouble(value);
			// In the enumerated constructor the bounds are still the infinities from initMinMax.
			if (double_String > maxValue || double_String < minValue) {
				throw new IllegalArgumentException("Error in ValidateElement Real64");

			} else {
				result = true;
			}
		} catch (Exception e) {
			Log.write("Error in validating PropInfoReal64 " + e.getMessage(), "level=error");
		}
		return result;
	}

	/**
	 * Validate the value for the property. Not used by real64 string so return false
	 * 
	 * @param value the value to validate.
	 * 
	 * @return true if the value is valid false otherwise.
	 * 
	 * @see PropertyInfo#validateValue(byte[])
	 * 
	 */

	public boolean validateValue(byte[] value) {
		return false;
	}

	/**
	 * Sets values for the property. Not used by real64 string so doing nothing.
	 * 
	 * @see PropertyInfo#setDefaultValue()
	 * 
	 * 
	 */
	public void setDefaultValue() {
	}

	/**
	 * Validates enumerated values and the default value.
	 * 
	 * @param set a set of valid enumerated values of property.
	 * @param def default value of property.
	 * 
	 * @return true if enumerated values and the default value are valid.
	 * 
	 * @throws IllegalArgumentException if an enumerated value or the default value is invalid.
	 * 
	 * @see PropertyInfo#validateEnumeratedValuesAndDefault(Map, String)
	 *  
	 */
	// Also this does two things :
	// 1) if the enum values are valid set enumerated values
	// 2) validate the default value
	public boolean validateEnumeratedValuesAndDefault(Map set, String def) {
		// A null set throws NullPointerException here.
		Iterator iterator = set.keySet().iterator();
		boolean result = true;
		// The map is replaced before the loop. If a value fails, it stays empty and the method
		// throws.
		enumeratedValues = new HashMap(set.size());

		// While using enumerated values it is the key that is displayed in
		// the UI and hence validatevalue is called on the corresponding value
		while (iterator.hasNext()) {
			if (validateValueForMap((String)set.get((String)iterator.next())) == false) {
				result = false;
				Log.write("Illegal enumerated value for Real64 ", "level=error");
				break;
			}
		}

		if (result) {

			// The map is filled before validateDefault runs, because validateDefault takes its
			// enumerated branch only when enumeratedValues is non-null, and it looks def up as a
			// key.
			enumeratedValues.putAll(set);

			if (def == null) {
				// HashMap iteration order is unspecified, so the chosen default key does not
				// follow insertion order. An empty map throws NoSuchElementException at next().
				Iterator itr = enumeratedValues.keySet().iterator();
				def = (String) itr.next();
				// this is a key
				validateDefault(def);
			} else {
				if (enumeratedValues.containsKey(def)) {
					validateDefault(def);
				} else {
					throw new IllegalArgumentException("In Property type " + getType()
							+ " default value " + def + " is invalid");
				}

			}
		} else {
			throw new IllegalArgumentException("In Property type " + getType()
					+ " default value " + def + " is invalid");
		}

		return result;

	}

	/**
	 * Sets values for the property of the property with the default value. The current
	 * implementation does nothing.
	 * 
	 * 
	 * @param val the array of default values.
	 * @param from the start index.
	 * @param till the end index.
	 * 
	 * @see PropertyInfo#initCurrentValuesWithDefault(boolean, int, int)
	 */
	public void initCurrentValuesWithDefault(boolean[] val, int from, int till) {
	}

	/**
	 * Sets values for the property of the property with the default value. The current
	 * implementation does nothing.
	 * 
	 * @param val array of default values.
	 * 
	 * @see PropertyInfo#initCurrentValuesWithDefault(boolean)
	 */
	public void initCurrentValuesWithDefault(boolean[] val) {
	}

	/**
	 * Sets the values from index from to index till to the default value.
	 * 
	 * @param val the array of default values.
	 * @param from the start index.
	 * @param till the end index.
	 * 
	 * @see PropertyInfo#initCurrentValuesWithDefault(double, int, int)
	 */
	public void initCurrentValuesWithDefault(double[] val, int from, int till) {

		// till is inclusive. from greater than till writes nothing, and an index outside val
		// throws ArrayIndexOutOfBoundsException.
		for (int count = from; count <= till; count++) {
			val[count] = defaultValue;
		}
	}

	/**
	 * Sets all the values of the array to the default value.
	 * 
	 * @param val the array of default values.
	 * 
	 * 
	 * @see PropertyInfo#initCurrentValuesWithDefault(double)
	 */
	public void initCurrentValuesWithDefault(double[] val) {

		// An empty array gives till = -1, and nothing is written.
		initCurrentValuesWithDefault(val, 0, val.length - 1);

	}

	/**
	 * Sets values for the property of the property with the default value. The current
	 * implementation does nothing.
	 * 
	 * @param val the array of default values.
	 * @param from the start index.
	 * @param till the end index.
	 * 
	 * @see PropertyInfo#initCurrentValuesWithDefault(long, int, int)
	 */
	public void initCurrentValuesWithDefault(long[] val, int from, int till) {

	}

	/**
	 * Sets the values for the property of the property with the default value. The current
	 * implementation does nothing.
	 * 
	 * @param val the array of default values.
	 * 
	 * @see PropertyInfo#initCurrentValuesWithDefault(long)
	 */
	public void initCurrentValuesWithDefault(long[] val) {

	}

	/**
	 * The current implementation does nothing.
	 * 
	 * @param val the array of default values.
	 * @param from the start index.
	 * @param till the end index.
	 * 
	 * @see PropertyInfo#initCurrentValuesWithDefault(BigInteger)
	 */
	public void initCurrentValuesWithDefault(BigInteger[] val, int from, int till) {
	}

	/**
	 * Sets values for the property of the property with the default value. The current
	 * implementation does nothing.
	 * 
	 * @param val the array of default values.
	 * 
	 * @see PropertyInfo#initCurrentValuesWithDefault(BigInteger)
	 */
	public void initCurrentValuesWithDefault(BigInteger[] val) {
	}

	/**
	 * Sets address values for the property with the default value. The current implementation
	 * does nothing.
	 * 
	 * @param val the array of default values.
	 * @param from the start index.
	 * @param till the end index.
	 */
	public void initCurrentValuesWithDefault(byte[][] val, int from, int till) {

	}

	/**
	 * Sets address values for the property with the default value. The current implementation
	 * does nothing.
	 * 
	 * @param val the array of default values.
	 */
	public void initCurrentValuesWithDefault(byte[][] val) {

	}

	/**
	 * Sets values for the property of the property with the default value. The current
	 * implementation does nothing.
	 * 
	 * @param val the array of default values.
	 * @param from the start index.
	 * @param till the end index.
	 */
	public void initCurrentValuesWithDefault(String[] val, int from, int till) {
	}

	/**
	 * Sets values for the property of the property with the default value. The current
	 * implementation does nothing.
	 * 
	 * @param val the array of default values.
	 */
	public void initCurrentValuesWithDefault(String[] val) {
	}

	/**
	 * Sets values for the property with default value(s). The current implementation does
	 * nothing.
	 * 
	 * @param val the array of default values.
	 * @param from the start index.
	 * @param till the end index.
	 * 
	 * @see PropertyInfo#initCurrentValuesWithDefault(int, int, int)
	 */
	public void initCurrentValuesWithDefault(int[] val, int from, int till) {
	}

	/**
	 * Sets the values for the property of the property with the default value. The current
	 * implementation does nothing.
	 * 
	 * @param val the array of default values.
	 * 
	 * @see PropertyInfo#initCurrentValuesWithDefault(int)
	 */
	public void initCurrentValuesWithDefault(int[] val) {
	}

}
