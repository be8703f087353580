package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <b>Design Pattern</b>: Template 1. TEMPLATE(METHOD): This abstract class
 * defines an algorithm (method) consisting of primitive steps (the contracts
 * between the concrete class and the framework), which may be implemented
 * differently in different concrete subclasses, both in the ways the steps are
 * implemented (i.e., the step methods are defined in concrete subclasses) and
 * in the order in which the steps occur. In this class, the methods for
 * validating min, max and default values are implemented once for all
 * subclasses. For the other framework methods (initMinMax(), getLocalMax(),
 * getLocalMin(), getType()) abstract function is declared here and different
 * implementation is provided in concrete classes.
 *
 */

public abstract class AbstractPropertyInfoInt implements PropertyInfo {

	private String name; // The name of the property

	private int count = 0; // The number of values associated with this
	// property

	private boolean visible = true; // Should this property be visible?

	private int defaultValue; // The default value

	protected int minValue;

	protected int maxValue; // the min and max range of property value

	private String description = null; // description of the property, if any

	private Map enumeratedValues = null; // specifies the enumerated values, if
											// any

	/*************************************************************************
	 * Initializes an Int property with an enumerated list of valid values.
	 *
	 */
	public AbstractPropertyInfoInt(String propertyName, String type,
			String description, int count, boolean visible,
			String defaultValueStr, Map enuValues) {
		// initMinMax runs from this constructor before any subclass field initializers run, and it
		// must leave minValue and maxValue set. The enumerated path never calls validateMin or
		// validateMax, so its range check uses whatever this leaves, which is 0..0 if untouched.
		initMinMax();
		// The type check short-circuits, so a mismatched type skips value validation.
		// validateEnumeratedValuesAndDefault throws instead of returning false, so its failures
		// leave without this log line. A null map fails with NullPointerException.
		if (!(getType().equals(type))
				|| validateEnumeratedValuesAndDefault(enuValues, defaultValueStr) == false) {
			Log.write("Invalid type for PropertyInfoInt", "level=error");
			throw new IllegalArgumentException(
					"Error in validating PropertyInfoInt");
		}
		// Fields are assigned only after every check has passed.
		name = propertyName;
		this.count = count;
		this.visible = visible;
		this.description = description;
	}

	/*************************************************************************
	 * Variant of the above. The description is null in this case
	 */
	public AbstractPropertyInfoInt(String propertyName, String type,
			int count, boolean visible, String defaultValueStr, Map enuValues) {
		this(propertyName, type, null, count, visible, defaultValueStr,
				enuValues);
	}

	/*************************************************************************
	 * Constructor: Initializes an integer property with a min and max range.
	 */
	public AbstractPropertyInfoInt(String propertyName, String type,
			String description, int count, boolean visible,
			String defaultValueStr, String min, String max) {
		initMinMax();
		// Order matters: min and max must be set before validateDefault, because the default is
		// checked against them. The first failing check skips the rest. enumeratedValues is null
		// on this path, so the default takes the range branch.
		if (!(getType().equals(type)) || validateMin(min) == false
				|| validateMax(max) == false
				|| validateDefault(defaultValueStr) == false) {
			Log.write("Invalid type for AbstractPropertyInfoInt", "level=error");
			throw new IllegalArgumentException(
					"Error in validating PropertyInfoIn32s");
		}
		name = propertyName;
		this.count = count;
		this.visible = visible;
		this.description = description;
	}

	/*************************************************************************
	 * Variant of the above. The description is null in this case
	 */
	public AbstractPropertyInfoInt(String propertyName, String type,
			int count, boolean visible, String defaultValueStr, String min,
			String max) {
		this(propertyName, type, null, count, visible, defaultValueStr, min,
				max);
	}

	protected abstract void initMinMax();

	protected abstract int getLocalMax();

	protected abstract int getLocalMin();

	public abstract String getType();

	/*************************************************************************
	 * Getter methods
	 */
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
	 * Always decimal, so a default given as "0x10" reads back as "16".
	 */
	public String getDefaultValue() {
		return Integer.toString(defaultValue);
	}

	public String getDescription() {
		return description;
	}

	public String getMinValue() {
		return Integer.toString(minValue);
	}

	public String getMaxValue() {
		return Integer.toString(maxValue);
	}

	/*
	 * Returns the Map of enumerated values associated with the property @return
	 * enumeratedValues
	 *
	 */
	public Map getEnumeratedValues() {
		// Returns the internal map itself; null when the min/max constructor was used.
		return enumeratedValues;
	}

	/*************************************************************************
	 * Returns true if the given key is one of the enumerated values; false if
	 * there are no enumerated values.
	 *
	 */
	public boolean contains(String value) {
		if (enumeratedValues == null) {
			return false;
		}
		return enumeratedValues.containsKey(value);
	}

	public void setDefaultValue() {
	}

	/*
	 * Check whether the given Min value is a valid value. Compare with the
	 * minimum range of the property.
	 * 
	 */
	public boolean validateMin(String min) {
		// A null min falls back to getLocalMin. Integer.decode accepts "0x", "#" and leading-zero
		// octal, so "0x1F" gives 31 and "010" gives 8. Only the local lower bound is checked, and
		// an out-of-range number stays in minValue even though false is returned.
		if (min == null) {
			minValue = getLocalMin();
		} else {
			boolean valid = false;
			try {
				minValue = Integer.decode(min).intValue();
				if (minValue < getLocalMin()) {
					throw new IllegalArgumentException(
							"Error in ValidateElement Int32s");
				}
				valid = true;
			} catch (Exception e) {
				Log.write("Error in validating PropInfoInt32s "
						+ e.getMessage(), "level=error");
			}
			return valid;
		}
		return true;
	}

	/*
	 * Check whether the given Max value is a valid value. Compare with the
	 * maximum range of the property.
	 * 
	 */
	public boolean validateMax(String max) {
		// A null max falls back to getLocalMax. Only the local upper bound is checked, and an
		// out-of-range number stays in maxValue even though false is returned.
		if (max == null) {
			maxValue = getLocalMax();
		} else {
			boolean valid = false;
			try {
				maxValue = Integer.decode(max).intValue();
				if (maxValue > getLocalMax()) {
					throw new IllegalArgumentException(
							"Error in ValidateElement Int32s");
				}
				valid = true;
			} catch (Exception e) {
				Log.write("Error in validating PropInfoInt32s "
						+ e.getMessage(), "level=error");
			}
			return valid;
		}
		return true;
	}

	/*************************************************************************
	 * Validate the default. Compare with min,max. Check whether the value is
	 * valid , considering the Enumerated list if any
	 * 
	 */
	public boolean validateDefault(String value) {
		// With no enumeration, a null value sets 0, or the nearest bound when 0 lies outside min..max,
		// and returns true. With
		// an enumeration, value is a key, and the string mapped to it is decoded into
		// defaultValue. Any exception is logged and gives false.
		boolean valid = false;
		try {
			if (enumeratedValues == null) {
				if (value == null) {
					defaultValue = Math.max(minValue, Math.min(0, maxValue));
				} else {
					defaultValue = Integer.decode(value).intValue();

					if (defaultValue > maxValue || defaultValue < minValue) {
						throw new IllegalArgumentException(
								"Error in validateDefault AbstractPropertyInfoInt");
					}
					valid = true;
				}
				return true;
			} else {
				if (!(enumeratedValues.containsKey(value))) {
					throw new IllegalArgumentException(
							"Error in validateDefault AbstractPropertyInfoInt");
				}
				defaultValue = Integer.decode(
						(String) enumeratedValues.get(value)).intValue();
				valid = true;
				return true;
			}
		} catch (Exception e) {
			Log.write("Error in validating PropInfoInt32s " + e.getMessage(),
					"level=error");
			return valid;
		}
	}

	/**
	 * Long values are not valid for this property type.
	 * 
	 * @return always false
	 */
	public boolean validateValue(long val) {
		return false;
	}

	/**
	 * Check if it is within the permitted min and max values
	 * 
	 * @param value
	 * @return true if in valid range
	 */
	public boolean validateValue(int value) {
		// Both bounds are inclusive: with 1..10, the values 1 and 10 pass and 11 fails.
		return (value >= minValue && value <= maxValue);
	}

	public boolean validateValue(String value) {
		return false;
	}

	/**
	 * Helper function. Returns true if the value falls within min and max
	 * ranges
	 * 
	 * @param value
	 * @return
	 */
	private boolean validateValueForMap(String value) {
		// between min and max value
		boolean valid = false;
		try {
			// A null or non-numeric value throws inside decode and ends up as false.
			int val = Integer.decode(value).intValue();
			if (val > maxValue || val < minValue) {
				throw new IllegalArgumentException(
						"Error in ValidateElement Int32s");
			}
			valid = true;
		} catch (Exception e) {
			Log.write("Error in validating PropInfoInt32s " + e.getMessage(),
					"level=error");
		}
		return valid;
	}

	/*************************************************************************
	 * Called by the constructor if an enumeration of values is specified. Each
	 * element in the map is an enumeration id and the value. Ensure that each
	 * enumerated value is within min and max and the default value is among
	 * the enumerated values
	 * 
	 */
	public boolean validateEnumeratedValuesAndDefault(Map enumeratedValues,
			String defaultValue) {
		// Returns true or throws; never false. Keys and values must be Strings, or the casts throw
		// ClassCastException. The first out-of-range value stops the loop, and the copy is filled
		// only when all values pass.
		Iterator i = (enumeratedValues.keySet()).iterator();
		String tmp = null;
		boolean validDecl = true;
		// check whether it falls between the min and the max value.
		this.enumeratedValues = new HashMap(enumeratedValues.size());
		while (i.hasNext()) {
			tmp = (String) enumeratedValues.get((String) i.next());
			if (validateValueForMap(tmp) == false) {
				validDecl = false;
				Log.write("Illegal enumerated value for Int ", "level=error");
				break;
			}
		}
		if (validDecl) // Each enumerated value is within min and max
		{
			this.enumeratedValues.putAll(enumeratedValues);
			// if defaultvalue is not present , it will then be set to the first
			// value and
			// be returned as true
			if (defaultValue == null) {
				// With no default, the first key in HashMap iteration order is used, which need
				// not be the caller's order. An empty map throws NoSuchElementException here.
				i = (this.enumeratedValues.keySet()).iterator();
				validateDefault((String) i.next());
				return true;
			} else if (!(this.enumeratedValues.containsKey(defaultValue))) {
				int dbg = 0;
				throw new IllegalArgumentException(
						"In Property type " + getType() + " default value "
								+ defaultValue + " is invalid");
			}

			// The result is ignored. It cannot fail here, because the key exists and every value
			// has already decoded.
			validateDefault(defaultValue);
			return true;

		} else {
			throw new IllegalArgumentException(
					"In Property type " + getType() + " default value "
							+ defaultValue + " is invalid");
		}
	}

	public void initCurrentValuesWithDefault(int[] currentValuesRef,
			int startIndex, int endIndex) {
		// endIndex is inclusive: start 2 and end 4 fill indexes 2, 3 and 4. Indexes outside the
		// array throw ArrayIndexOutOfBoundsException.
		for (int i = startIndex; i <= endIndex; i++) {
			currentValuesRef[i] = defaultValue;
		}
	}

	/**
	 * Overloads for element types other than int do nothing in this class.
	 */
	public void initCurrentValuesWithDefault(long[] currentValuesRef,
			int startIndex, int endIndex) {
	}

	public void initCurrentValuesWithDefault(String[] currentValuesRef,
			int startIndex, int endIndex) {
	}

	public void initCurrentValuesWithDefault(int[] currentValuesRef) {
		// For an empty array the end index is -1, so nothing is written.
		initCurrentValuesWithDefault(currentValuesRef, 0,
				currentValuesRef.length - 1);
	}

	public void initCurrentValuesWithDefault(long[] currentData) {
	}

	public void initCurrentValuesWithDefault(String[] currentData) {
	}

	public void initCurrentValuesWithDefault(byte[][] currentValuesRef,
			int startIndex, int endIndex) {

	}

	public void initCurrentValuesWithDefault(byte[][] currentValuesRef) {
	}

	public boolean validateValue(byte[] value) {
		return false;
	}

	public boolean validateValue(BigInteger value) {
		return false;
	}

	public boolean validateValue(double value) {
		return false;
	}

	public void initCurrentValuesWithDefault(BigInteger[][] currentData,
			int startIndex, int endIndex) {
	}

	public void initCurrentValuesWithDefault(BigInteger[][] currentData) {
	}

	public void initCurrentValuesWithDefault(double[] currentData,
			int startIndex, int endIndex) {
	}

	public void initCurrentValuesWithDefault(double[] currentData) {
	}

	@Override
	public void initCurrentValuesWithDefault(boolean[] currentData,
			int startIndex, int endIndex) {
	}

	@Override
	public void initCurrentValuesWithDefault(boolean[] currentData) {
	}

	@Override
	public void initCurrentValuesWithDefault(BigInteger[] currentData,
			int startIndex, int endIndex) {
	}

	@Override
	public void initCurrentValuesWithDefault(BigInteger[] currentData) {
	}
}
