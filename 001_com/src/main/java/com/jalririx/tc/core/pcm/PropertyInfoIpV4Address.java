package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class PropertyInfoIpV4Address implements PropertyInfo {
    /** Number of bytes in an IPV4 address */
    protected static final int ADDRESS_LENGTH = 4;

    /** Twos complement to represent byte as an int. */
    protected static int TWOS_COMPLEMENT = 1 << 8;

    /**
     * This delimiter both splits input and joins output, so getMinValue, getMaxValue and
     * getDefaultValue return strings that parse back to the same bytes.
     */
    protected static final String DELIMITER_IPV4ADDRESS = ".";

    /**
     * Subclasses override getType(), and the constructors compare against getType(), so this field
     * only decides the type of this class itself.
     */
    private static String TYPE = "IpV4Address";

    /** Name of property */

    protected String name;

    /** Count */

    protected int count = 0;

    /** Visible */

    protected boolean visible = true;

    /** Default value */
    protected byte[] defaultValue = new byte[ADDRESS_LENGTH];

    /** Description */

    protected String description = null;

    /** Enumerated Values */
    protected Map enumeratedValues = null;

    /** Min Value */

    protected byte[] minValue = { 0, 0, 0, 0 };

    /** Max Value */

    protected byte[] maxValue = { -1, -1, -1, -1 };

    /**
     * Creates IPV4 type address PropertyInfoIpV4Address object. This cconstructor is used when
     * enumerated values are provided in the definition of the property. In such cases a valid
     * default value must be specified. The number of properties is specified by count parameter.
     * For direct properties, the value of count is passed as 0. The default value and enumerated
     * values should be non-null. The value of default and enumerated values parameters must be one
     * of the enumerated values.
     * 
     * @param name name is the property name.
     * @param type type is property type.
     * @param description a descriptive text for the property.
     * @param count is the number of dimension of the property.
     * @param visible whether the property is visible in Test Center.
     * @param defaultValue is the default value of the property.
     * @param enumeratedValues is the set of enumerated values.
     */
    public PropertyInfoIpV4Address(String name, String type, String description, int count,
            boolean visible, String defaultValue, Map enumeratedValues) {
        // The type is checked first, and && short-circuits, so a wrong type throws before the map
        // is read. validateEnumeratedValuesAndDefault throws its own IllegalArgumentException for
        // a bad value or an unknown default key, and returns true otherwise. A null map throws
        // NullPointerException there. The bounds are still the field defaults here, so each
        // enumerated value only has to be a well-formed address.
        if (getType().equals(type)
                && validateEnumeratedValuesAndDefault(enumeratedValues, defaultValue)) {
            // Fields are set only after validation succeeds, and every failure path throws, so no
            // partly built object is returned.
            this.name = name;
            this.count = count;
            this.visible = visible;
            this.description = description;
        } else {
            Log.write("Invalid type for PropertyInfoIpV4Address", "level=error");
            throw new IllegalArgumentException("Error in validating PropertyInfoIn32s");
        }
    }

    /**
     * Creates IPV4 type address PropertyInfoIpV4Address object with enumerated values and no
     * explicitly mentioned description. This constructor calls the other constructor for
     * enumerated values.
     * 
     * @param name name is the property name.
     * @param type type is property type.
     * @param count is the number of dimension of the property.
     * @param visible whether the property is visible in Test Center.
     * @param defaultValue is the default value of the property.
     * @param enumeratedValues is the set of enumerated values.
     */
    public PropertyInfoIpV4Address(String name, String type, int count, boolean visible,
            String defaultValue, Map enumeratedValues) {

        // Passes a null description, which getDescription() reports as not available.
        this(name, type, null, count, visible, defaultValue, enumeratedValues);
    }

    /**
     * Creates a new PropertyInfoIpV4Address object. This form of the constructor is must be used
     * when no enumerated values and the pattern attribute definitions are provided for the
     * property.The default value is optional. If default value is passed as null, the minimum
     * value of property is taken as default value.
     * 
     * @param name is the name of the property
     * @param type is the type of the property.
     * @param description a descriptive text for the property.
     * @param count is the number of dimensions of the property.
     * @param visible is the property visible in Test Center.
     * @param defaultValue default value of the property.
     * @param minValue minimum value of property.
     * @param maxValue maximum value of property.
     */
    public PropertyInfoIpV4Address(String name, String type, String description, int count,
            boolean visible, String defaultValue, String minValue, String maxValue) {

        // Order matters: min and max are parsed into their arrays before validateDefault compares
        // the default against them. enumeratedValues is still null here, so validateDefault takes
        // its range branch. A null min or max keeps the full-range field default. The validators
        // log and return false rather than throw, and this branch turns that into
        // IllegalArgumentException.
        if (getType().equals(type) && validateMin(minValue) && validateMax(maxValue)
                && validateDefault(defaultValue)) {
            this.name = name;
            this.count = count;
            this.visible = visible;
            this.description = description;
        } else {
            Log.write("Invalid type for PropertyInfoIntIpV4Address", "level=error");
            throw new IllegalArgumentException("Error in validating PropertyInfoIpV4Address");
        }

    }

    /**
     * Constructor for value defined by range of values.
     * 
     * @param name name is the property name.
     * @param type type is property type.
     * @param count is the number of dimension of the property.
     * @param visible whether the property is visible in Test Center.
     * @param defaultValue is the default value of the property.
     * @param minValue minimum value of property.
     * @param maxValue maximum value of property.
     */
    public PropertyInfoIpV4Address(String name, String type, int count, boolean visible,
            String defaultValue, String minValue, String maxValue) {

        this(name, type, null, count, visible, defaultValue, minValue, maxValue);

    }

    /**
     * Returns IpV4Address.
     * 
     * @see PropertyInfo#getType()
     */
    public String getType() {
        return TYPE;
    }

    /**
     * Returns the name of the property.
     *
     * @return String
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
     * @return int the number of instances of the property.
     * 
     * @see PropertyInfo#getCount()
     */
    public int getCount() {
        return count;
    }

    /**
     * Returns a boolean indicating the visibility of the property. If true, the property is
     * visible in the test center GUI.
     *
     * @return boolean visibility of the property.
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
     * @return String the default value of the property.
     * 
     * @see PropertyInfo#getDefaultValue()
     */
    public String getDefaultValue() {
        return makeString(defaultValue);
    }

    /**
     * Returns a descriptive string for the property. Returning null indicates not available. A non
     * null string contains information about the property.
     *
     * @return String the description of the property.
     * 
     * @see PropertyInfo#getDescription()
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns the minimum value and hence the first value of the range.
     *
     * @return String the minimum value of the range.
     * 
     * @see PropertyInfo#getMinValue()
     */
    public String getMinValue() {
        return makeString(minValue);
    }

    /**
     * Returns the maximum value of the property and hence the last value of the range specification
     * of the property.
     *
     * @return String the maximum value of the property.
     * 
     * @see PropertyInfo#getMaxValue()
     */
    public String getMaxValue() {
        return makeString(maxValue);
    }

    /**
     * Returns a string representation of a byte[] containing address of a machine.
     * 
     * @param add is an array of bytes, where every byte contains an octet.
     * 
     * @return string representation of a byte[]
     */
    protected String makeString(byte[] add) {
        StringBuffer buf = new StringBuffer();
        int i;

        // Every octet but the last is followed by a dot. The last octet is appended after the
        // loop.
        for (i = 0; i < add.length - 1; i++) {
            int b = add[i];
            // Bytes are signed, so octets 128 to 255 are stored as -128 to -1. Adding 256 restores
            // the unsigned octet: -64 becomes 192, and -1 becomes 255.
            if (b < 0) {
                // take care of sign bit
                b += TWOS_COMPLEMENT;
            }
            buf.append(Integer.toString(b));
            buf.append(DELIMITER_IPV4ADDRESS);
        }
        // Here i equals add.length - 1. An empty array fails on this read with
        // ArrayIndexOutOfBoundsException.
        int b = add[i];
        if (b < 0) {
            b += TWOS_COMPLEMENT;
        }
        buf.append(Integer.toString(b));

        return buf.toString();
    }

    /**
     * Returns the enumerated values of the property. The type of the enumerated value is a String.
     *
     * @return Map enumerated values of the property.
     * 
     * @see PropertyInfo#getEnumeratedValues()
     */
    public Map getEnumeratedValues() {
        return enumeratedValues;
    }

    /**
     * Searches enumeration list for specified String.
     * 
     * @param value is the value to search for.
     * 
     * @return true if enumeration list contains specified String, false otherwise.
     * 
     * @see PropertyInfo#contains(java.lang.String)
     */
    public boolean contains(String value) {
        // Lookup is by key, the displayed name, not by the address string it maps to.
        if (enumeratedValues == null) {
            return false;
        } else {
            return enumeratedValues.containsKey(value);
        }
    }

    /**
     * Set the default value for the property. The current implementation does nothing.
     * 
     * @see PropertyInfo#setDefaultValue()
     */
    public void setDefaultValue() {
    }

    /**
     * Sets the enumerated values for the property.
     * 
     * @see PropertyInfo#setEnumeratedValues(Map)
     */
    public void setEnumeratedValues(Map set) {
        // The map is stored by reference, not copied, so later changes the caller makes to it are
        // seen here.
        enumeratedValues = set;
    }

    /**
     * Parse the input value string and store into byte array. Valid input string contains exactly
     * four unsigned octets, separated by . e.g 203.0.113.4
     * 
     * @param value string which represents ipv4 address 'xxx.xxx.xxx.xxx'.
     * @param result byte array to return the parsed results.
     * 
     * @throws IllegalArgumentException If any of the octet is invalid .
     */
    protected void parseValue(String value, byte[] result) throws IllegalArgumentException {

        // With returnDelims false, StringTokenizer skips empty pieces. So "1..2.3.4" and
        // ".1.2.3.4" both give four tokens and parse as 1.2.3.4.
        StringTokenizer tokens = new StringTokenizer(value, DELIMITER_IPV4ADDRESS, false);

        // Input such as "1.2.3" or "1.2.3.4.5" fails here, before any byte of result is written.
        if (tokens.countTokens() != ADDRESS_LENGTH) {
            throw new IllegalArgumentException("IPV4 Address must be " + ADDRESS_LENGTH + "octets");
        }

        for (int i = 0; i < 4; i++) {

            // A non-numeric token throws NumberFormatException, a subclass of
            // IllegalArgumentException. Octets are written one at a time, so a failure on a later
            // octet leaves the earlier ones already overwritten in result.
            int token = Integer.parseInt(tokens.nextToken());
            if (token < 0 || token > 255) {
                throw new IllegalArgumentException("Invalid IPV4 Address");
            }
            // The narrowing cast keeps the low 8 bits, so 200 is stored as -56. makeString and
            // compareByteArray add 256 back.
            result[i] = (byte) token;
        }

    }

    /**
     * Validate the minimum value for the property.
     * 
     * @param min minimum value of property.
     * 
     * @return If the minimum value del has been passed is valid return true
     * 
     * @see PropertyInfo#validateMin(java.lang.String)
     */
    public boolean validateMin(String min) {
        boolean result = false;

        if (min == null) {
            return true;
        }

        try {

            // The bound is parsed straight into the field array. The catch below logs and returns
            // false instead of throwing.
            parseValue(min, minValue);

            result = true;

        } catch (Exception e) {

            Log.write("Error in validating PropInfoIpV4Address " + e.getMessage(), "level=error");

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
            return true;
        }
        try {

            parseValue(max, maxValue);

            result = true;

        } catch (Exception e) {
            Log.write("Error in validating PropInfoIpV4Address " + e.getMessage(), "level=error");
        }

        return result;

    }

    /**
     * Compare two byte arrays, both must be of same length. The octets are compared as unsigned
     * values. Routine is used for comparing addresses of 4 bytes(IPV4).
     * 
     * @param bytes byte array of an address 1.
     * @param other byte array of an address 2.
     * 
     * @return -1 if less than, 0 if equal 1 if larger than.
     */
    private int compareByteArray(byte[] bytes, byte[] other) {

        int b, o;

        // Both arrays need at least four bytes. Shorter ones throw ArrayIndexOutOfBoundsException
        // in the loop unless they already matched here.
        if (Arrays.equals(bytes, other)) {

            return 0;
        }

        for (int i = 0; i < ADDRESS_LENGTH; i++) {

            b = bytes[i];
            o = other[i];

            if (b < 0) {
                b += TWOS_COMPLEMENT;
            }
            if (o < 0) {
                o += TWOS_COMPLEMENT;
            }
            if (b > o) {
                return 1;
            } else if (b < o) {
                return -1;
            }
        }

        return 0;
    }

    /**
     * Validate the default value for the property.
     * 
     * @param def default value of property.
     * 
     * @return If the default has been passed is valid return true.
     * 
     * @see PropertyInfo#validateDefault(java.lang.String)
     */
    public boolean validateDefault(String def) {
        boolean result = false;
        try {
            if (enumeratedValues == null) {
                // there is no enumerated value
                if (def == null) {
                    // This assigns the same array, not a copy. From here on defaultValue and
                    // minValue share storage.
                    defaultValue = minValue;
                    return true;
                }
                // The bounds are inclusive, so a default equal to min or max is accepted.
                parseValue(def, defaultValue);
                // make sure min < default < max
                if (compareByteArray(defaultValue, maxValue) > 0
                        || compareByteArray(defaultValue, minValue) < 0)
                    throw new IllegalArgumentException("Error in validateDefault PropertyInfoIpV4Address");
                else
                    result = true;
            } else {
                // def is a key of the map, and the address parsed into defaultValue is the value
                // that key maps to. A missing or null key throws and is logged below.
                if (enumeratedValues.containsKey(def)) {
                    parseValue((String) enumeratedValues.get(def), defaultValue);
                    result = true;
                } else {
                    throw new IllegalArgumentException("Error in validateDefault PropertyInfoIpV4Address");
                }
            }
        } catch (Exception e) {
            // Every failure, including a parse error, ends here. So this method returns false and
            // never throws.
            Log.write("Error in validating PropInfoIpV4Address " + e.getMessage(), "level=error");
        }
        return result;

    }

    /**
     * Validate the value for the property.
     * 
     * @param value value of property.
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
     * @param value value of property.
     * 
     * @return Valid value
     * 
     * @see PropertyInfo#validateValue(long)
     */
    public boolean validateValue(long value) {
        return false;
    }

    /**
     * Validate the value for the property.
     * 
     * @param value value of property.
     * 
     * @return Valid value
     * 
     * @see PropertyInfo#validateValue(String)
     */
    public boolean validateValue(String value) {
        return false;
    }

    /**
     * Validate the value for the property.
     * 
     * @param value value of property.
     * 
     * @return Valid value
     * 
     * @see PropertyInfo#validateValue(double)
     */
    public boolean validateValue(double value) {
        return false;
    }

    /**
     * Validate the value for the property.
     * 
     * @param value value of property.
     * 
     * @return Valid value
     * 
     * @see PropertyInfo#validateValue(BigInteger)
     */
    public boolean validateValue(BigInteger value) {
        return false;
    }

    /**
     * Validate the value for the property.
     * 
     * @param value value of property.
     * 
     * @return Valid value
     * 
     * @see PropertyInfo#validateValue(byte[])
     */
    public boolean validateValue(byte[] value) {
        boolean result = false;

        // The range is inclusive at both ends. value must hold at least four bytes.
        if ((compareByteArray(value, maxValue) <= 0) && (compareByteArray(value, minValue) >= 0)) {
            result = true;
        }
        return result;
    }

    /**
     * Validate an enumerated value for the property.
     * 
     * @param value value of property.
     * 
     * @return Valid value
     */
    private boolean validateValueForMap(String value) {
        boolean result = false;
        try {
            // A scratch array is used, so checking an enumerated value never touches min, max or
            // default.
            byte[] byte_String = new byte[ADDRESS_LENGTH];

            parseValue(value, byte_String);

            // The range is inclusive and uses the current bounds. In the enumerated constructor
            // these are the field defaults, so any well-formed address passes.
            if (compareByteArray(byte_String, maxValue) > 0
                    || compareByteArray(byte_String, minValue) < 0) {
                throw new IllegalArgumentException("Error in ValidateElement IpV4Address");
            } else
                result = true;
        } catch (Exception e) {
            Log.write("Error in validating PropInfoIpV4Address " + e.getMessage(), "level=error");
        }
        return result;
    }

    /**
     * Validates enumerated values and the default value.
     * 
     * @param set value of property.
     * @param def value of property.
     * 
     * @return true if enumerated values and the default value are valid.
     * 
     * @throws IllegalArgumentException if an enumerated value or the default value is invalid.
     * 
     * @see PropertyInfo#validateEnumeratedValuesAndDefault(Map, String)
     */
    public boolean validateEnumeratedValuesAndDefault(Map set, String def) {
        // Only the map's values are checked, while the keys are the names shown and are taken as
        // they are. A null set throws NullPointerException here.
        Iterator iterator = set.keySet().iterator();
        boolean result = true;
        enumeratedValues = new HashMap(set.size());

        while (iterator.hasNext()) {
            if (validateValueForMap((String)set.get((String)iterator.next())) == false) {
                result = false;
                Log.write("Illegal enumerated value for IpV4Address ", "level=error");
                break;
            }
        }
        if (result) {

            // The map is filled before validateDefault runs. validateDefault takes its enumerated
            // branch only when enumeratedValues is non-null, and it looks def up as a key.
            enumeratedValues.putAll(set);

            if (def == null) {
                // With no default given, the first key in HashMap iteration order is used. That
                // order is unspecified and is not insertion order. An empty map throws
                // NoSuchElementException at next().
                Iterator itr = enumeratedValues.keySet().iterator();
                def = (String) itr.next();
                validateDefault(def);
            } else {
                if (enumeratedValues.containsKey(def)) {
                    validateDefault(def);
                } else {
                    throw new IllegalArgumentException("In Property type " + getType() + " default value " + def + " is invalid");
                }

            }
        } else {
            throw new IllegalArgumentException("In Property type " + getType() + " default value " + def + " is invalid");
        }
        return result;
    }

    /**
     * Initializes the array of values for the property of the property with the default value.
     * The current implementation does nothing.
     * 
     * @param val array of default values.
     * @param from start index.
     * @param till end index.
     * 
     * @see PropertyInfo#initCurrentValuesWithDefault(boolean, int, int)
     */
    public void initCurrentValuesWithDefault(boolean[] val, int from, int till) {
    }

    /**
     * Initializes the array of values for the property of the property with default value(s). This
     * method supposes that the default value of the property also has the same number of dimensions
     * as the property itself. The current implementation does nothing.
     * 
     * @param val array of default values.
     * 
     * @see PropertyInfo#initCurrentValuesWithDefault(boolean)
     */
    public void initCurrentValuesWithDefault(boolean[] val) {
    }

    /**
     * Initializes the array of values for the property of the property with the default value. This
     * method supposes that the default value of the property also has the same number of dimensions
     * as the property itself. The current implementation does nothing.
     * 
     * @param val array of default values.
     * @param from start index.
     * @param till end index.
     * 
     * @see PropertyInfo#initCurrentValuesWithDefault(double, int, int)
     */
    public void initCurrentValuesWithDefault(double[] val, int from, int till) {
    }

    /**
     * Initializes the array of values for the property of the property with the default value.
     * The current implementation does nothing.
     * 
     * @param val array of default values.
     * 
     * @see PropertyInfo#initCurrentValuesWithDefault(double)
     */
    public void initCurrentValuesWithDefault(double[] val) {
    }

    /**
     * Initializes the array of values for the property of the property with the default value. This
     * method is implemented as no-op.
     * 
     * @param val array of default values.
     * @param from start index.
     * @param till end index.
     * 
     * @see PropertyInfo#initCurrentValuesWithDefault(long, int, int)
     */
    public void initCurrentValuesWithDefault(long[] val, int from, int till) {
    }

    /**
     * Initializes the array of values for the property with default value(s). This method is
     * implemented as no-op.
     * 
     * @param val array of default values.
     * @param from start index.
     * @param till end index.
     * 
     * @see PropertyInfo#initCurrentValuesWithDefault(BigInteger)
     * 
     */
    public void initCurrentValuesWithDefault(BigInteger[] val, int from, int till) {
    }

    /**
     * Initializes the array of values for the property with default value(s). This method is
     * implemented as no-op.
     * 
     * @param val array of default values.
     * 
     * @see PropertyInfo#initCurrentValuesWithDefault(BigInteger)
     * 
     */
    public void initCurrentValuesWithDefault(BigInteger[] val) {
    }

    /**
     * Initializes the array of values for the property with default value(s). This method is
     * implemented as no-op.
     * 
     * @param val array of default values.
     * @param from start index.
     * @param till end index.
     */
    public void initCurrentValuesWithDefault(BigInteger[][] val, int from, int till) {
    }

    /**
     * Initializes the array of values for the property with default value(s). This method is
     * implemented as no-op.
     * 
     * @param val array of default values.
     */
    public void initCurrentValuesWithDefault(BigInteger[][] val) {
    }

    /**
     * Initializes the addresses from index from to index till with a copy of the default value.
     * 
     * @param val array of default values.
     * @param from start index.
     * @param till end index.
     */
    public void initCurrentValuesWithDefault(byte[][] val, int from, int till) {
        // till is inclusive, and each val[count] must already be allocated with at least four
        // bytes.
        int Looper = ADDRESS_LENGTH;

        for (int count = from; count <= till; count++) {
            // Copying gives each row its own bytes, so editing a row later does not change
            // defaultValue.
            System.arraycopy(defaultValue, 0, val[count], 0, Looper);
        }

    }

    /**
     * Initializes all the addresses of the array with a copy of the default value.
     * 
     * @param val array of default values.
     */
    public void initCurrentValuesWithDefault(byte[][] val) {

        // An empty outer array gives till = -1, and nothing is copied.
        initCurrentValuesWithDefault(val, 0, val.length - 1);
    }

    /**
     * Initializes the array of values for the property with the default value. This method is
     * implemented as no-op.
     * 
     * @param val array of default values.
     * @param from start index.
     * @param till end index.
     */
    public void initCurrentValuesWithDefault(String[] val, int from, int till) {
    }

    /**
     * Initializes the array of values for the property with default value(s). This method is
     * implemented as no-op.
     * 
     * @param val array of default values.
     * @param from start index.
     * @param till end index.
     */
    public void initCurrentValuesWithDefault(int[] val, int from, int till) {

    }

    /**
     * Initializes the array of values for the property of the property with the default value.
     * 
     * @param val array of default values.
     * 
     * @see PropertyInfo#initCurrentValuesWithDefault(int)
     */
    public void initCurrentValuesWithDefault(int[] val) {

        // This delegates to the range overload, which does nothing, so int arrays are left
        // unchanged.
        initCurrentValuesWithDefault(val, 0, val.length - 1);
    }

    /**
     * Initializes the array of values for the property with the default value. This method is
     * implemented as no-op.
     * 
     * @param val array of default values.
     */
    public void initCurrentValuesWithDefault(long[] val) {
    }

    /**
     * Initializes the array of values for the property of the property with the default value. This
     * method is implemented as no-op.
     * 
     * @param val array of default values.
     */
    public void initCurrentValuesWithDefault(String[] val) {
    }

}
