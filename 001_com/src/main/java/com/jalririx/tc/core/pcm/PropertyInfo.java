package com.jalririx.tc.core.pcm;

import java.math.BigInteger;
import java.util.Map;

/**
 * Base interface for property information.
 * PropertyInfo objects are used by Structure parsers.
 * These objects contain the attributes that are stored in
 * a structure file.  Each of the methods that belong to this
 * interface indicate what are all the functions available
 * for each propertyinfo object.
 *
 */
public interface PropertyInfo {

    /**
     * Return property name.
     *
     * @return property name
     */
    public String getName();

    /**
     * Return property type.
     *
     * @return property type
     */
    public String getType();

    /**
     * Return property count.
     *
     * @return property count
     */
    public int getCount();

    /**
     * Returns true if the property is visible in the GUI.
     *
     * @return true if the property is visible, false otherwise
     */
    public boolean isVisible();

    /**
     * Return the default value for this property information.
     *
     * @return default value
     */
    public String getDefaultValue();

    /**
     * Return the description for this property information.
     *
     * @return description
     */
    public String getDescription();

    /**
     * Return the minimum value for this property information.
     *
     * @return minimum
     */
    public String getMinValue();

    /**
     * Return the maximum value for this property information.
     *
     * @return maximum
     */
    public String getMaxValue();
    /**
     * Get the list of enumerated values.
     */
    public Map getEnumeratedValues();

    /**
     * Check if the enumerated values list
     * contain the particular value
     *
     * @param value to search
     * @return true if the enumerated value is found
     *         false otherwise
     */
    public boolean contains(String value);

    /**
     * Updates the default value.
     */
    public void setDefaultValue();

    /**
     * Validate the min value to be used for this property object.
     *
     * @param value value
     * @return true if the value is valid for this property, false otherwise
     */
    public boolean validateMin(String value);

    /**
     * Validate the max value to be used for this property object.
     *
     * @param value value
     * @return true if the value is valid for this property, false otherwise
     */
    public boolean validateMax(String value);

    /**
     * Validate the default value to be used for this property object.
     *
     * @param value value
     * @return true if the value is valid for this property, false otherwise
     */
    public boolean validateDefault(String value);

    /**
     * Validate the value to be used for this property object.
     *
     * @param value value
     * @return true if the value is valid for this property, false otherwise
     */
    public boolean validateValue(int value);

    /**
     * Validate the value to be used for this property object.
     *
     * @param value value
     * @return true if the value is valid for this property, false otherwise
     */
    public boolean validateValue(long value);

    /**
     * Validate the value to be used for this property object.
     *
     * @param value value
     * @return true if the value is valid for this property, false otherwise
     */
    public boolean validateValue(String value);

    /**
     * Validate the value to be used for this property object.
     *
     * @param byteArray value
     * @return true if the value is valid for this property, false otherwise
     */
    public boolean validateValue(byte[] byteArray);

    /**
     * Validate the value to be used for this property object.
     *
     * @param bigint value
     * @return true if the value is valid for this property, false otherwise
     */
    public boolean validateValue(BigInteger bigint);

    /**
     * Validate the value to be used for this property object.
     *
     * @param value value
     * @return true if the value is valid for this property, false otherwise
     */
    public boolean validateValue(double value);
    /**
     * Validate Enumerated values against default value.
     *
     * @param enumeratedValues enumerated values
     * @param defaultValue default value
     * @return true if default value matches enumeration, false otherwise
     */
    public boolean validateEnumeratedValuesAndDefault(Map enumeratedValues,
            String defaultValue);
    /**
     * Fills the given array with the default value.
     *
     * @param array value array
     * @param start start index
     * @param end end index
     */
    public void initCurrentValuesWithDefault(int array[], int start, int end);

    /**
     * Fills the given array with the default value.
     *
     * @param array value array
     * @param start start index
     * @param end end index
     */
    public void initCurrentValuesWithDefault(long array[], int start, int end);

    /**
     * Fills the given array with the default value.
     *
     * @param array value array
     * @param start start index
     * @param end end index
     */
    public void initCurrentValuesWithDefault(String array[], int start, int end);

    /**
     * Fills the given array with the default value.
     *
     * @param array value array
     * @param start start index
     * @param end end index
     */
    public void initCurrentValuesWithDefault(BigInteger array[], int start, int end);

    /**
     * Fills the given array with the default value.
     *
     * @param array value array
     * @param start start index
     * @param end end index
     */
    public void initCurrentValuesWithDefault(byte array[][], int start, int end);

    /**
     * Fills the given array with the default value.
     *
     * @param array value array
     * @param start start index
     * @param end end index
     */
    public void initCurrentValuesWithDefault(double array[], int start, int end);

    /**
     * Fills the given array with the default value.
     *
     * @param array value array
     * @param start start index
     * @param end end index
     */
    public void initCurrentValuesWithDefault(boolean array[], int start, int end);

    /**
     * @param currentVals values array
     */
    public void initCurrentValuesWithDefault(int currentVals[]);

    /**
     * @param currentVals values array
     */
    public void initCurrentValuesWithDefault(long currentVals[]);

    /**
     * @param currentVals values array
     */
    public void initCurrentValuesWithDefault(String currentVals[]);

    /**
     * @param currentVals values array
     */
    public void initCurrentValuesWithDefault(byte currentVals[][]);

    /**
     * @param currentVals values array
     */
    public void initCurrentValuesWithDefault(BigInteger currentVals[]);

    /**
     * @param currentVals values array
     */
    public void initCurrentValuesWithDefault(double currentVals[]);

    /**
     * @param currentVals values array
     */
    public void initCurrentValuesWithDefault(boolean currentVals[]);

}
