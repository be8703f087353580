package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Implementation of the Int16u type. An Int16u is an unsigned 16-bit integer.
 *
 * Internally the class stores the value as an int.
 */
public class Int16u extends AbstractProperty {

    /** The String representation of the property type. */
    private static String TYPE = "Int16u";

    /** The number of bits in a Int16u property. */
    private static final int PROPERTY_SIZE_IN_BITS = 16;

    /** The number of bytes in a Int16u property. */
    private static final int PROPERTY_SIZE_IN_BYTES = PROPERTY_SIZE_IN_BITS / 8;

    private static final int BYTE_SIZE_IN_BITS = 8;
    /**
     * Holds 256, the weight of one byte position. Adding it to a negative signed byte gives the
     * unsigned byte (-1 + 256 = 255), and its powers weight each byte when decoding.
     */
    private static int TWOS_COMPLEMENT = 256;

    /**
     * Parsed from hex, so this is 65535; NATURAL_MAX below is its decimal string.
     */
    private static final int MAX_INT16U = Integer.parseInt("ffff",16);
    private static final int MIN_INT16U = 0;

    /**
     * The "natural" default, minimum and maximum values of this property at the
     * XML schema level. These values express what the property can hold without
     * additional meta data in the PropertyInfo object, which may restrict them
     * further.
     */
    private static final String NATURAL_DEFAULT = "0";
    private static final String NATURAL_MIN = "0";

    private static final String NATURAL_MAX = Integer.toString(MAX_INT16U);

    /**
     * Internal representation of the current property value.
     */
    private int[] currentValue;

    public Int16u(PropertyInfo propInfo) {
        super(propInfo);
    }

    public Int16u(PropertyInfo propInfo, boolean isRawData) {
        super (propInfo, isRawData);
    }

    public Int16u(PropertyInfo propInfo, boolean isOptional,
            boolean isFilledByDefault) {
        super (propInfo, isOptional, isFilledByDefault);
    }

    public Int16u(Element rootElement) {
        super(rootElement);
    }

    public Int16u(Element rootElement, boolean isRawData) {
        super (rootElement, isRawData);
    }

    public Int16u(Element rootElement, boolean isOptional,
            boolean isFilledByDefault) {
        super (rootElement, isOptional, isFilledByDefault);
    }

    public void initFirstValue() {

        // Always one slot, whatever the property count; populateWithDefault sizes the array to the
        // count instead.
        currentValue = new int[1];
        propertyInfo.initCurrentValuesWithDefault(currentValue);
    }

    public void populateWithDefault() {
        currentValue = new int[getPropertyInfo().getCount()];
        propertyInfo.initCurrentValuesWithDefault(currentValue);
    }

    public String getValue() {
        return getValue(0);
    }

    /**
     * An index outside 0..length-1 only logs and returns an empty string; no exception reaches the
     * caller.
     */
    public String getValue(int index) {
        String result = "";
        if (index >= 0 && index < currentValue.length) {
            result = Integer.toString(currentValue[index]);
        } else {
            Log.write(
                    "ArrayOutOfBounds, Method: getValue(index), Class Int16u",
                    "level=error");
        }
        return result;
    }

    public int getPropSizeInBytes() {
        return PROPERTY_SIZE_IN_BYTES;
    }

    public int getNoOfValues() {

        return currentValue.length;
    }

    /**
     * Big-endian: byte 0 holds bits 15..8 and byte 1 holds bits 7..0, so 0x1234 gives {0x12,
     * 0x34}. An out-of-range index returns null.
     */
    public byte[] getValueByteArray(int index) {
        byte[] newValueArray = new byte[PROPERTY_SIZE_IN_BYTES];
        if (index >= 0 && index < currentValue.length) {
            for (int i = 0; i < PROPERTY_SIZE_IN_BYTES; i++) {
                newValueArray[i] = (byte) ((currentValue[index] >> (PROPERTY_SIZE_IN_BITS
                        - (i + 1) * BYTE_SIZE_IN_BITS)) & 0xff);
            }
        } else {
        	newValueArray = null;
            Log.write(
                    "ArrayOutOfBounds, Method: getValue(index), Class Int16u",
                    "level=error");
        }
        return newValueArray;
    }
    
    /**
     * Writes every value in order, two bytes each, big-endian, starting at offset; the target
     * index reduces to offset + 2*i + j. With offset 4 and values {1, 0x0203}, bytes[4..7] become
     * 00 01 02 03. The array must hold offset + 2 * getNoOfValues() bytes or Java throws
     * ArrayIndexOutOfBoundsException.
     */
    public void getValueByteArray(byte[] bytes, int offset) {
        
        for(int i = 0; i < currentValue.length; i++) {
            for (int j = 0; j < PROPERTY_SIZE_IN_BYTES; j++) {
                bytes[offset + (PROPERTY_SIZE_IN_BYTES * (i + 1) - PROPERTY_SIZE_IN_BYTES) + j] = (byte) ((currentValue[i] >> (PROPERTY_SIZE_IN_BITS
                        - (j + 1) * BYTE_SIZE_IN_BITS)) & 0xff);
            }
        }
    }

    /**
     * Returns 0 when nothing was stored (unparsable text or a value the PropertyInfo rejects),
     * otherwise the setValuePrivate result.
     */
    protected int setValueSpecific(String value, int index,
            boolean isWithoutValidation) {
        int res = 0;
        int newValue;

        // TODO - Update error handling
        try {
            // Integer.decode also takes a sign and the "0x", "#" or leading-zero octal forms, so
            // "0x10" and "020" both give 16. Its NumberFormatException is an
            // IllegalArgumentException and lands in the catch below.
            newValue = Integer.decode(value);

            // Skips the PropertyInfo check, so on this path any int that decodes is stored, even
            // outside 0..65535.
            if (isWithoutValidation) {
                res = setValuePrivate(newValue, index);
            } else if (propertyInfo.validateValue(newValue)) {
                res = setValuePrivate(newValue, index);
            }

        } catch (IllegalArgumentException e) {
            Log.write(
                    "IllegalArgumentException in class Int16u, method setValue() "
                            + e.getMessage(), "level=error");

        }

        return res;
    }

    protected int setValueSpecific(byte[] value, int index) {

        int res = 0;
        // TODO - Cater for byte order
        // TODO - Change error handling

        // Find the int value from the result.
        try {
            int temp = 0;
            int newValue = 0;

            // Reads the bytes as one unsigned big-endian number of any length: {0x01, 0xFF} gives
            // 1*256 + 255 = 511. An empty array gives 0.
            for (int i = 0; i < value.length; i++) {
                temp = value[i];
                if (temp < 0) {
                    temp = temp + TWOS_COMPLEMENT;
                }
                newValue = newValue + temp * (int)Math.pow(TWOS_COMPLEMENT, (value.length
                        - i - 1));
            }

            Map enumeratedValuesMap = getPropertyInfo().getEnumeratedValues();

            // Without enumerated values the PropertyInfo range check decides; with them, the
            // decimal string of the value must be one of the map's values.
            if (enumeratedValuesMap == null) {
                if (propertyInfo.validateValue(newValue)) {
                    res = setValuePrivate(newValue, index);
                }

            } else {
                if (enumeratedValuesMap.containsValue(Integer
                        .toString(newValue))) {
                    res = setValuePrivate(newValue, index);
                }
            }

        } catch (IllegalArgumentException e) {
            Log.write(
                    "IllegalArgumentException in class Int16u, method setValue() "
                            + e.getMessage(), "level=error");
        }

        return res;
    }

    /**
     * Returns 1 when the slot already held this value and 2 after any store or growth. An index
     * equal to the length appends one slot. A larger index also fills the gap with defaults, so
     * length 2 and index 4 give length 5 with slots 2 and 3 defaulted. A negative index reaches
     * currentValue[index] and throws ArrayIndexOutOfBoundsException.
     */
    private int setValuePrivate(int newValue, int index) {
        int res = 2;
        // Check that the new value fits into the array. If not, resize the
        // array.
        if (index < currentValue.length) {
            if (newValue == currentValue[index]) {
                res = 1;
            } else {
                currentValue[index] = newValue;
            }
        } else if (index == currentValue.length) {
            int[] temp = new int[index + 1];
            System.arraycopy(currentValue, 0, temp, 0, index);
            temp[index] = newValue;
            currentValue = temp;
            temp = null;
        } else {
            int[] temp = new int[index + 1];
            System.arraycopy(currentValue, 0, temp, 0, currentValue.length);
            // Only the new slots between the old length and index get defaults; the copied values
            // keep theirs.
            propertyInfo.initCurrentValuesWithDefault(temp, currentValue.length, index - 1);
            temp[index] = newValue;
            currentValue = temp;
            temp = null;
        }
        return res;
    }

    public String getSqlType() {
        return "INT";
    }

    public String getNaturalMin() {
        return NATURAL_MIN;
    }

    public String getNaturalMax() {
        return NATURAL_MAX;
    }

    public String getNaturalDefault() {
        return NATURAL_DEFAULT;
    }

    /**
     * Takes Property rather than Object, so callers of equals(Object), such as collections, never
     * reach it. An argument that is not an Int16u throws ClassCastException.
     */
    public boolean equals(Property anotherProperty) {
        // This method assumes identity of the PropertyInfo objects. This should
        // be a safe assumption if both property objects are linked to the same
        // ComponentManagement object.
        return (getPropertyInfo() == ((Int16u) anotherProperty).getPropertyInfo() && Arrays
                .equals(currentValue, ((Int16u) anotherProperty).currentValue));
    }

    public Object clone() {
        Int16u clone = (Int16u) super.clone();

        // Need to make a deep copy of the current value.
        clone.currentValue = currentValue.clone(); // Only one dimension in
                                                            // an array, so no
                                                            // need to go deeper

        return clone;
    }

    /**
     * Binds only the first value. An empty array throws ArrayIndexOutOfBoundsException, which the
     * SQLException catch does not handle.
     */
    public boolean fillPreparedStatement(PreparedStatement targetStatement,
            int statementParamIndex) {

        boolean res = true;

        try {
            // We are only interested in the first value for this case.
            targetStatement.setInt(statementParamIndex, currentValue[0]);

        } catch (SQLException e) {
            Log.write(
                    "Error in fillPreparedStatement: unable to setInt",
                    "level=error");
            res = false;

        }

        return res;
    }
    
    /**
     * Fixed positions: the statement must take row id, index and value as parameters 1, 2 and 3.
     */
    public boolean fillPreparedStmtAtPropIndex(PreparedStatement pStmt, int rowId, int index) {
        boolean res = true;

        try {
            pStmt.setInt(1, rowId);
            pStmt.setInt(2, index);
            pStmt.setInt(3, currentValue[index]);

        } catch (SQLException e) {
            Log.write(
                    "Error in fillPreparedStatement: unable to setBigDecimal",
                    "level=error");
            res = false;

        }

        return res;
    }

    protected boolean setValueFromProperty(Property initializedProperty) {

        boolean isSynched = true;

        // This versionOf the class assumes, that the array does not
        // need to be sparse. Instead, the array is filled linearly
        // and it is checked whether the value has actually changed.
        if (!Arrays.equals(currentValue,
                ((Int16u) initializedProperty).currentValue)) {
                // Copies the source array instead of sharing it, so later writes to either
                // property stay separate.
                currentValue = new int[((Int16u) initializedProperty).currentValue.length];
                System.arraycopy(((Int16u) initializedProperty).currentValue, 0,
                        currentValue, 0, currentValue.length);
                synched = false;
        }

        return isSynched;
    }

    public String getType() {

        return TYPE;
    }

    public int setPropertyValueAsInt(int value, int index) {
        // TODO -Can we use the setValueSpecific(String value, int index,
        // boolean isWithoutValidation) version - just pass in (value + ""), and
        // set getPropertyInfo().validateValue(newValue) to true ?

        int newValue, res = 0;

        try {
            // Only an existing index can be written here; unlike setValueSpecific, this never
            // grows the array. A bad index or a rejected value returns 0.
            if (index >= 0 && index < currentValue.length) {
                newValue = value;
                if (propertyInfo.validateValue(newValue)) {
                    res = setValuePrivate(newValue, index);
                }
            } else {
                throw new IllegalArgumentException("Invalid Index in class Int16u");
            }

        } catch (IllegalArgumentException e) {
            Log.write(
                    "IllegalArgumentException in class Int16u, method setValue() "
                            + e.getMessage(), "level=error");
        }

        return res;
    }

    // *** This method is for performance reasons. It is intended for highly
    // iterative applications. This avoids converting
    // the value into a String object.
    public int getPropertyValueAsInt(int i) {

        // Returned for an out-of-range index. -1 lies outside 0..65535, so it stays distinct from
        // any validated value.
        int result = -1;

        if (i >= 0 && i < currentValue.length) {

            result = currentValue[i];

        } else {

            Log.write(
                    "ArrayOutOfBounds, Method: getValue(index), Class Int16u",
                    "level=error");
        }

        return result;
    }
    
    public void resizeCurrrentValueArray(int newCapacity) {
        // Requests larger than the property count are ignored.
        if (newCapacity <= getPropertyInfo().getCount()) {
            int[] newArray = new int[newCapacity];
            System.arraycopy(currentValue, 0, newArray, 0, Math.min(newCapacity, currentValue.length));
            currentValue = newArray;
            newArray = null;
        }
    }
}
