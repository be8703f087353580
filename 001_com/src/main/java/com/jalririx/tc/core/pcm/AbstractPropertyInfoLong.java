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

public abstract class AbstractPropertyInfoLong implements PropertyInfo {

	private String name; // The name of the property

	private int count = 0; // The number of values associated with this
						   // property

	private boolean visible = true; // Should this property be visible?

	protected long defaultValue; // The default value

	protected long minValue;

	protected long maxValue; // the min and max range of property value

	private String description = null; // description of the property

	private Map enumeratedValues = null; // specifies the enumerated values, if
										 // any

	/*************************************************************************
	 * Initializes an Long property with an enumerated list of valid values.
	 *
	 */
	public AbstractPropertyInfoLong(String propertyName, String type,
			String description, int count, boolean visible,
			String defaultValue, Map enuValues) {
		// initMinMax must set minValue and maxValue. The enumerated path checks values only
		// against them, and it runs before subclass field initializers.
		initMinMax();
		// The type check short-circuits. Enumeration failures arrive as thrown exceptions rather
		// than false, and a null map throws NullPointerException.
		if (!(getType().equals(type))
				|| validateEnumeratedValuesAndDefault(enuValues, defaultValue) == false) {
			Log.write("Invalid type for PropertyInfoLong", "level=error");
			throw new IllegalArgumentException(
					"Error in validating PropertyInfoIn32s");
		}
		// Fields are assigned only after validation succeeds.
		name = propertyName;
		this.count = count;
		this.visible = visible;
		this.description = description;
	}

	/*************************************************************************
	 * Variant of the above. The description is null in this case
	 */
	public AbstractPropertyInfoLong(String propertyName, String type,
			int count, boolean visible, String defaultValue, Map enuValues) {
		this(propertyName, type, null, count, visible, defaultValue, enuValues);
	}

	/*************************************************************************
	 * Constructor: Initializes a long property with a min and max range.
	 */
	public AbstractPropertyInfoLong(String propertyName, String type,
			String description, int count, boolean visible,
			String defaultValue, String min, String max) {
		initMinMax();
		// Min and max must be set before validateDefault compares against them, and the first
		// failure skips the later checks. enumeratedValues is null here, so the default is
		// range-checked.
		if (!(getType().equals(type)) || validateMin(min) == false
				|| validateMax(max) == false
				|| validateDefault(defaultValue) == false) {
			Log.write("Invalid type for PropertyInfoLong", "level=error");
			throw new IllegalArgumentException(
					"Error in validating PropertyInfoLong");
		}
		name = propertyName;
		this.count = count;
		this.visible = visible;
		this.description = description;
	}

	/*************************************************************************
	 * Variant of the above. The description is null in this case
	 */
	public AbstractPropertyInfoLong(String propertyName, String type,
			int count, boolean visible, String defaultValue, String min,
			String max) {
		this(propertyName, type, null, count, visible, defaultValue, min, max);
	}

	protected abstract void initMinMax();

	protected abstract long getLocalMax();

	protected abstract long getLocalMin();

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
	 * Always decimal: a default given as "0x20" reads back as "32".
	 */
	public String getDefaultValue() {
		return Long.toString(defaultValue);
	}

	public String getDescription() {
		return description;
	}

	public String getMinValue() {
		return Long.toString(minValue);
	}

	public String getMaxValue() {
		return Long.toString(maxValue);
	}

	/*
	 * Returns the Map of enumerated values associated with the property @return
	 * enumeratedValues
	 *
	 */
	public Map getEnumeratedValues() {
		// Returns the internal map itself; null for min/max instances.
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

	/*
	 * Check whether the given Min value is a valid value. Compare with the
	 * minimum range of the property.
	 * 
	 */
	public boolean validateMin(String min) {
		// A null min falls back to getLocalMin. Long.decode accepts "0x", "#" and leading-zero
		// octal. Only the local lower bound is checked, and an out-of-range number stays in
		// minValue when false is returned.
		if (min == null) {
			minValue = getLocalMin();
		} else {
			boolean valid = false;
			try {
				minValue = Long.decode(min).longValue();
				if (minValue < getLocalMin()) {
					throw new IllegalArgumentException(
							"Error in ValidateElement Long");
				}
				valid = true;
			} catch (Exception e) {
				Log.write("Error in validating PropInfoLong " + e.getMessage(),
						"level=error");
			}
			return valid;
		}
		return true;
	}

	/*
	 * Check whether the given Max value is a valid value.Compare with the
	 * maximum range of the property.
	 * 
	 */
	public boolean validateMax(String max) {
		// A null max falls back to getLocalMax and returns true. Otherwise only the local upper
		// bound is checked, and a rejected number still stays in maxValue.
		boolean valid = false;
		if (max == null) {
			maxValue = getLocalMax();
			return true;
		} else {

			try {
				maxValue = Long.decode(max).longValue();
				if (maxValue > getLocalMax()) {
					throw new IllegalArgumentException(
							"Error in ValidateElement Long");
				}
				valid = true;
			} catch (Exception e) {
				Log.write("Error in validating PropInfoLong " + e.getMessage(),
						"level=error");
			}
		}
		return valid;
	}

	/***************************************************************************************
	 * Validate the default. Compare with min,max. Check whether the value is
	 * valid , considering the Enumerated list if any
	 * 
	 */
	public boolean validateDefault(String value) {
		// Without an enumeration, a null value sets 0L clamped into [minValue, maxValue] and returns true. With
		// one, value must be a key, and its mapped string is decoded. Any exception is logged as
		// false.
		boolean valid = false;
		try {
			if (enumeratedValues == null) {
				if (value == null) {
					defaultValue = Math.min(Math.max(0L, minValue), maxValue);
				} else {
					defaultValue = Long.decode(value).longValue();
					if (defaultValue > maxValue || defaultValue < minValue) {
						throw new IllegalArgumentException(
								"Error in validateDefault PropertyInfoLong");
					}
					valid = true;
				}
				return true;
			} else {
				if (!(enumeratedValues.containsKey(value))) {
					throw new IllegalArgumentException(
							"Error in validateDefault PropertyInfoLong");
				}
				defaultValue = Long
						.decode((String) enumeratedValues.get(value))
						.longValue();
				valid = true;
				return true;
			}
		} catch (Exception e) {
			Log.write("Error in validating PropInfoLong " + e.getMessage(),
					"level=error");
			return valid;
		}
	}

	/**
	 * Check whether this property value is valid and falls within min and max
	 * range
	 * 
	 * @param val
	 * @return true if in valid range
	 */
	public boolean validateValue(long val) {
		// Both bounds are inclusive.
		return (val >= minValue && val <= maxValue);
	}

	public boolean validateValue(int value) {
		return false;
	}

	public boolean validateValue(String value) {
		return false;
	}

	/*
	 * Helper function. This will return true if the value falls within min and
	 * max range
	 */
	private boolean validateValueForMap(String value) {
		// between min and max value
		boolean valid = false;
		try {
			// A null or non-numeric value throws inside decode and gives false.
			long val = Long.decode(value).longValue();
			if (val > maxValue || val < minValue) {
				throw new IllegalArgumentException(
						"Error in ValidateElement Long");
			}
			valid = true;
		} catch (Exception e) {
			Log.write("Error in validating PropInfoLong " + e.getMessage(),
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
		// Returns true or throws; never false. Keys and values must be Strings. The copy is filled
		// only after every value passes the range check.
		Iterator i = (enumeratedValues.keySet()).iterator();
		String tmp = null;
		boolean validDecl = true;
		this.enumeratedValues = new HashMap(enumeratedValues.size());
		while (i.hasNext()) {
			tmp = (String) enumeratedValues.get((String) i.next());
			if (validateValueForMap(tmp) == false) {
				validDecl = false;
				Log.write("Illegal enumerated value for Long ", "level=error");
				break;
			}
		}
		if (validDecl) {
			this.enumeratedValues.putAll(enumeratedValues);
			// if defaultvalue is not present , it will then be set to the first
			// value and
			// be returned as true
			if (defaultValue == null) {
				// With no default, the first key in HashMap iteration order becomes the default.
				// An empty map throws NoSuchElementException.
				i = (this.enumeratedValues.keySet()).iterator();
				validateDefault((String) i.next());
				return true;
			} else if (!(this.enumeratedValues.containsKey(defaultValue))) {
				int dbg = 0;
				throw new IllegalArgumentException(
						"In Property type " + getType() + " default value "
								+ defaultValue + " is invalid");
			}

			// The ignored result cannot be false here, because the key exists and its value has
			// already decoded.
			validateDefault(defaultValue);
			return true;

		} else {
			throw new IllegalArgumentException(
					"In Property type " + getType() + " default value "
							+ defaultValue + " is invalid");
		}
	}

	public void initCurrentValuesWithDefault(long[] currentValuesRef,
			int startIndex, int endIndex) {
		// endIndex is inclusive: start 0 and end 2 fill three slots.
		for (int i = startIndex; i <= endIndex; i++) {
			currentValuesRef[i] = defaultValue;
		}
	}

	/**
	 * Overloads for element types other than long do nothing in this class.
	 */
	public void initCurrentValuesWithDefault(int[] currentValuesRef,
			int startIndex, int endIndex) {
	}

	public void initCurrentValuesWithDefault(String[] currentValuesRef,
			int startIndex, int endIndex) {
	}

	public void initCurrentValuesWithDefault(long[] currentValuesRef) {
		// An empty array gives end -1, so nothing is written.
		initCurrentValuesWithDefault(currentValuesRef, 0,
				currentValuesRef.length - 1);
	}

	public void initCurrentValuesWithDefault(int[] currentData) {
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

	public boolean validateValue(double[] value) {
		return false;
	}

	public boolean validateValue(double value) {
		return false;
	}

	public void setDefaultValue() {
	}

	public boolean validateValue(BigInteger value) {
		return false;
	}

	@Override
	public void initCurrentValuesWithDefault(BigInteger[] currentData,
			int startIndex, int endIndex) {
	}

	@Override
	public void initCurrentValuesWithDefault(BigInteger[] currentData) {
	}

	@Override
	public void initCurrentValuesWithDefault(double[] currentData,
			int startIndex, int endIndex) {
	}

	@Override
	public void initCurrentValuesWithDefault(double[] currentData) {
	}

	@Override
	public void initCurrentValuesWithDefault(boolean[] currentData,
			int startIndex, int endIndex) {
	}

	@Override
	public void initCurrentValuesWithDefault(boolean[] currentData) {
	}
}
