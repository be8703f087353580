/*
 * Describes a property whose values are unsigned 64-bit integers, 0 to 2^64-1, and implements
 * PropertyInfo directly instead of extending an abstract base. Each constructor first calls
 * initMinMax, then checks the type string and validates either a map of enumerated values or min,
 * max and default strings. When a check fails, it logs and throws IllegalArgumentException. The
 * validation steps run in a fixed order because each one reads fields the previous one wrote.
 * Default and enumerated strings go through getBigInt, which accepts hex, octal and decimal forms.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * BigInteger type is used because the Int64u maximum value does not fit in a long.
 * 
 */
public class PropertyInfoInt64u implements PropertyInfo {
	/**
	 * Built lazily by the first initMinMax call and then shared through these static fields.
	 */
	private static BigInteger MAX_INT64U = null;
	private static BigInteger MIN_INT64U = null;

	private static String type = "Int64u";

	private String name;

	private int count = 0;

	private boolean visible = true;

	private BigInteger defaultValue;

	protected BigInteger minValue;

	protected BigInteger maxValue;

	private String description = null;

	private Map enumeratedValues = null;

	/**
	 * Only name, count, visibility and description are stored here, because
	 * validateEnumeratedValuesAndDefault writes the map copy and the default itself; enumerated
	 * must be non-null since its keys are read.
	 */
	public PropertyInfoInt64u(String name, String typeVar, String description, int count, boolean visible,
			String defaultValue, Map enumerated) {
		// Must run first, because enumerated values are range-checked against minValue and
		// maxValue.
		initMinMax();
		if (getType().equals(typeVar)) {
			if (validateEnumeratedValuesAndDefault(enumerated, defaultValue)) {
				this.name = name;
				this.count = count;
				this.visible = visible;
				this.description = description;
			} else {
				Log.write("Invalid type for PropertyInfoInt64u", "level=error");
				throw new IllegalArgumentException("Error in validating PropertyInfoIn64u");
			}
		} else {
			Log.write("Invalid type for PropertyInfoInt64u", "level=error");
			throw new IllegalArgumentException("Error in validating PropertyInfoIn64u");
		}
	}

	public PropertyInfoInt64u(String name, String typeVar, int count, boolean visible, String defaultValue,
			Map enumerated) {
		this(name, typeVar, null, count, visible, defaultValue, enumerated);
	}

	public PropertyInfoInt64u(String name, String typeVar, String description, int count, boolean visible,
			String defaultValue, String min, String max) {
		initMinMax();
		// The && chain short-circuits in this order: validateMin and validateMax set minValue and
		// maxValue before validateDefault checks against them, and enumeratedValues is still null,
		// so the default is parsed as a number. With min "10", max "20" and default "#f", 15 lies
		// in range and the object is built, while default "25" makes the constructor throw.
		if (getType().equals(typeVar) && validateMin(min) && validateMax(max) && validateDefault(defaultValue)) {
			this.name = name;
			this.count = count;
			this.visible = visible;
			this.description = description;
		} else {
			Log.write("Invalid type for PropertyInfoInt64u", "level=error");
			throw new IllegalArgumentException("Error in validating PropertyInfoIn64u");
		}
	}

	public PropertyInfoInt64u(String name, String typeVar, int count, boolean visible, String defaultValue,
			String min, String max) {
		this(name, typeVar, null, count, visible, defaultValue, min, max);
	}

	/**
	 * The constants are built once, 0 and 2^64-1 from "ffffffffffffffff" in base 16, and then
	 * assigned as this instance's range.
	 */
	protected void initMinMax() {
		if (MAX_INT64U == null) {
			MAX_INT64U = new BigInteger("ffffffffffffffff", 16);
			MIN_INT64U = new BigInteger("0");
		}
		minValue = MIN_INT64U;
		maxValue = MAX_INT64U;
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

	public String getDefaultValue() {
		return defaultValue.toString();
	}

	public String getDescription() {
		return description;
	}

	public String getMinValue() {
		return minValue.toString();
	}

	public String getMaxValue() {
		return maxValue.toString();
	}

	public Map getEnumeratedValues() {
		return enumeratedValues;
	}

	public boolean contains(String key) {
		if (enumeratedValues == null) {
			return false;
		} else {
			return enumeratedValues.containsKey(key);
		}
	}

	/**
	 * Intentionally does nothing for this type.
	 */
	public void setDefaultValue() {
		return;
	}

	public void setEnumeratedValues(Map enumeratedValues) {
		this.enumeratedValues = enumeratedValues;
	}

	/**
	 * A null string keeps the lower bound of 0. Otherwise the string is parsed as plain decimal,
	 * without getBigInt's prefixes, so "0x10" fails, and so does a negative result; either failure
	 * is logged and returns false.
	 */
	public boolean validateMin(String minString) {
		BigInteger min;

		if (minString == null) {
			minValue = MIN_INT64U;
			return true;
		}
		boolean passed;

		passed = false;

		try {
			min = new BigInteger(minString);
			minValue = min;
			if (min.compareTo(MIN_INT64U) < 0)
				throw new IllegalArgumentException("Error in ValidateElement Int64u");

			passed = true;
		} catch (Exception e) {
			Log.write("Error in validating PropInfoInt64u " + e.getMessage(), "level=error");
		}

		return passed;
	}

	/**
	 * Works like validateMin: null keeps 2^64-1, and a decimal value above it, such as
	 * 18446744073709551616, is logged and rejected.
	 */
	public boolean validateMax(String maxString) {
		BigInteger max;

		if (maxString == null) {
			maxValue = MAX_INT64U;
			return true;
		}

		boolean passed = false;

		try {
			max = new BigInteger(maxString);
			maxValue = max;

			if (max.compareTo(MAX_INT64U) > 0)
				throw new IllegalArgumentException("Error in ValidateElement Int64u");

			passed = true;
		} catch (Exception e) {
			Log.write("Error in validating PropInfoInt64u " + e.getMessage(), "level=error");
		}

		return passed;
	}

	/**
	 * A null argument gives a default of 0, or minValue when that is above 0. Without enumerated values the string is parsed by
	 * getBigInt and must lie within minValue and maxValue. With them, the string is a key and its
	 * mapped value becomes the default. Failures are logged and return false rather than throwing.
	 */
	public boolean validateDefault(String defaultEnum) {
		BigInteger def;
		boolean passed;

		if (defaultEnum == null) {
			// Clamps 0 up to minValue: with minValue 5 and maxValue 100, 0.min(100) is 0 and
			// 5.max(0) is 5.
			defaultValue = minValue.max(MIN_INT64U.min(maxValue));
			return true;
		}
		passed = false;
		try {
			if (enumeratedValues == null) {
				def = getBigInt(defaultEnum);
				defaultValue = def;
				if ((def.compareTo(maxValue) > 0) || (def.compareTo(minValue) < 0)) {
					throw new IllegalArgumentException("Error in validateDefault PropertyInfoInt64u");
				} else {
					passed = true;
				}
			} else {
				if (enumeratedValues.containsKey(defaultEnum)) {
					// With a map, the key is replaced by its mapped string, so the stored default
					// is the number and not the label.
					defaultEnum = (String) enumeratedValues.get(defaultEnum);
					def = getBigInt(defaultEnum);
					defaultValue = def;
					passed = true;
				} else {
					throw new IllegalArgumentException("Error in validateDefault PropertyInfoInt64u");
				}
			}
		} catch (Exception e) {
			Log.write("Error in validating PropInfoInt64u " + e.getMessage(), "level=error");
		}

		return passed;
	}

	/**
	 * Both bounds are inclusive: over the full range, 0 and 18446744073709551615 pass and -1 does
	 * not.
	 */
	public boolean validateValue(BigInteger intValue) {
		if ((intValue.compareTo(minValue) < 0) || (intValue.compareTo(maxValue) > 0)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * This overload and the scalar ones below return false for any argument, so only a BigInteger
	 * gets a range check.
	 */
	public boolean validateValue(int intValue) {
		return false;
	}

	public boolean validateValue(long intValue) {
		return false;
	}

	public boolean validateValue(String strValue) {
		return false;
	}

	public boolean validateValue(double doubleValue) {
		return false;
	}

	public boolean validateValue(byte[] key) {
		// not implemented
		return false;
	}

	// check that enumerated value is within the upper and lower range defined for this property type
	private boolean validateValueForMap(String key) {
		boolean passed = false;
		try {
			// Going through getBigInt, map values may be written as "#ff", "0x1f", octal "017" or
			// decimal, and each is checked against the current minValue and maxValue.
			BigInteger temp = getBigInt(key);
			if (!validateValue(temp))
				throw new IllegalArgumentException("Error in ValidateElement Int64u");
			passed = true;
		} catch (Exception e) {
			Log.write("Error in validating PropInfoInt64u " + e.getMessage(), "level=error");
		}

		return passed;
	}

	public boolean validateEnumeratedValuesAndDefault(Map enumerated, String defaultString) {
		boolean passed = true;
		// Every value is checked before any entry is copied, so one bad value leaves
		// enumeratedValues empty and ends in the exception below.
		Set keys = enumerated.keySet();
		Iterator keyIter = keys.iterator();
		enumeratedValues = new HashMap(enumerated.size());
		while (keyIter.hasNext()) {
			String key = (String) keyIter.next();
			String value = (String) enumerated.get(key);
			if (!validateValueForMap(value)) {
				passed = false;
				Log.write("Illegal enumerated value for Int64u ", "level=error");
				break;
			}
		}
		if (passed) {
			enumeratedValues.putAll(enumerated);
			if (defaultString == null) {
				// With no default given, the first key the HashMap iterator yields becomes the
				// default, so hashing decides which key is chosen, not the caller's map order; an
				// empty map makes next() throw NoSuchElementException.
				defaultString = (String) (enumeratedValues.keySet().iterator().next());
				validateDefault(defaultString);
				return true;
			} else if (enumeratedValues.containsKey(defaultString)) {
				validateDefault(defaultString);
				return true;
			} else
				throw new IllegalArgumentException("In Property type " + getType() + " default value "
						+ defaultString + " is invalid");
		}
		throw new IllegalArgumentException("In Property type " + getType() + " default value " + defaultString
				+ " is invalid");
	}

	/**
	 * Chooses the radix by prefix: "#ff" and "0xff" are hex 255, "017" is octal 15, a lone "0" is
	 * decimal 0, and an empty string throws. A lone "0x" falls into the octal branch and fails on
	 * "x".
	 */
	private BigInteger getBigInt(String value) {
		int radix = 10;
		String s = value;
		int length = value.length();
		if (s.startsWith("#") && (length > 1)) {
			s = s.substring(1);
			radix = 16;
		} else if (s.startsWith("0x") && (length > 2)) {
			s = s.substring(2);
			radix = 16;
		} else if (s.startsWith("0") && (length > 1)) {
			s = s.substring(1);
			radix = 8;
		} else if (length > 0) {
			radix = 10;
		} else {
			throw new IllegalArgumentException();
		}

		return new BigInteger(s, radix);
	}

	/**
	 * Fills indexes start through end inclusive with the same default reference, so end must be
	 * below the array length.
	 */
	public void initCurrentValuesWithDefault(BigInteger[] LongiVal, int start, int end) {
		for (int i = start; i <= end; i++)
			LongiVal[i] = defaultValue;
	}

	/**
	 * Covers indexes 0 to length-1, so an empty array runs no iterations.
	 */
	public void initCurrentValuesWithDefault(BigInteger[] LongiVal) {
		initCurrentValuesWithDefault(LongiVal, 0, LongiVal.length - 1);
	}

	/**
	 * This overload and the ones after it leave their arrays untouched, so only BigInteger arrays
	 * receive the default.
	 */
	public void initCurrentValuesWithDefault(byte[][] bytesValue) {
	}

	public void initCurrentValuesWithDefault(byte[][] bytesValue, int start, int end) {
	}

	public void initCurrentValuesWithDefault(long[] longVal) {
	}

	public void initCurrentValuesWithDefault(long[] longVal, int start, int end) {
	}

	public void initCurrentValuesWithDefault(int[] intiVal) {
	}

	public void initCurrentValuesWithDefault(int[] intVal, int start, int end) {
	}

	public void initCurrentValuesWithDefault(String[] stringVal) {
	}

	public void initCurrentValuesWithDefault(String[] stringVal, int start, int end) {
	}

	public void initCurrentValuesWithDefault(double[] val) {
	}

	public void initCurrentValuesWithDefault(double[] val, int start, int end) {
	}

	public void initCurrentValuesWithDefault(boolean[] val) {
	}

	public void initCurrentValuesWithDefault(boolean[] val, int start, int end) {
	}

}
