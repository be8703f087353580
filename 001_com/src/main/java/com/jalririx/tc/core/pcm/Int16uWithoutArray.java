/*
 * Holds one unsigned 16-bit property value in a single int while offering the same indexed
 * interface as the array-backed property types, so any index other than 0 is logged as an error
 * and rejected. Values come in as strings parsed by Integer.decode, as big-endian byte arrays, as
 * ints, or copied from another instance. The three setters pass accepted values to
 * setValuePrivate, which returns 2 on a change and 1 when the value is unchanged; the setters
 * return 0 when they reject. Values go out as strings, two big-endian bytes, or JDBC int
 * parameters. The field reads 0 until initFirstValue or a setter runs.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Int16u property that holds a single value instead of an array.
 *
 * Internally the class stores the value as an int.
 */
public class Int16uWithoutArray extends AbstractProperty {

    /** The String representation of the property type. */
    private static String TYPE = "Int16u";

    /** The number of bits in a Int16u property. */
    private static final int PROPERTY_SIZE_IN_BITS = 16;

    /** The number of bytes in a Int16u property. */
    private static final int PROPERTY_SIZE_IN_BYTES = PROPERTY_SIZE_IN_BITS / 8;

    /**
     * Used by the byte-array and string conversions below. For example, 16 minus 8 bits is the
     * shift that isolates the high byte.
     */
    private static final int BYTE_SIZE_IN_BITS = 8;
    /**
     * Adding 256 to a negative signed byte restores its unsigned 0..255 value. It is also the base
     * for each byte's positional weight in setValueSpecific(byte[]).
     */
    private static int TWOS_COMPLEMENT = 256;

    /**
     * Parsing "ffff" as hex gives 65535, which becomes NATURAL_MAX as a decimal string.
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
    private int currentValue;

    public Int16uWithoutArray(PropertyInfo propInfo) {
        super(propInfo);
    }

    public Int16uWithoutArray(PropertyInfo propInfo, boolean isRawData) {
        super (propInfo, isRawData);
    }

    public Int16uWithoutArray(PropertyInfo propInfo, boolean isOptional,
            boolean isFilledByDefault) {
        super (propInfo, isOptional, isFilledByDefault);
    }

    public Int16uWithoutArray(Element rootElement) {
        super(rootElement);
    }

    public Int16uWithoutArray(Element rootElement, boolean isRawData) {
        super (rootElement, isRawData);
    }

    public Int16uWithoutArray(Element rootElement, boolean isOptional,
            boolean isFilledByDefault) {
        super (rootElement, isOptional, isFilledByDefault);
    }

    /**
     * PropertyInfo fills defaults into an int array, so a one-element temporary is filled and its
     * only slot is copied into the scalar field.
     */
    public void initFirstValue() {
    	int []temp = new int[1];
    	propertyInfo.initCurrentValuesWithDefault(temp);
    	currentValue = temp[0];
    }

    /**
     * Ignores any count in PropertyInfo, because this class can hold only one value.
     */
    public void populateWithDefault() {
        initFirstValue();
    }

    public String getValue() {
        return Integer.toString(currentValue);
    }

    /**
     * A non-zero index logs an error and returns the empty string instead of throwing.
     */
    public String getValue(int index) {
        String result = "";
        if (index != 0){
            Log.write(
                    "ArrayOutOfBounds, Method: getValue(index), Class Int16uWithoutArray",
                    "level=error");
        } else {
        	result = getValue();
        }
        return result;
    }

    public int getPropSizeInBytes() {
        return PROPERTY_SIZE_IN_BYTES;
    }

    public int getNoOfValues() {
        return 1;
    }

    /**
     * Bytes come out most significant first. For 0x1234, i=0 shifts by 16-8=8 to give 0x12, and
     * i=1 shifts by 0 to give 0x34. A non-zero index yields null, not an array.
     */
    public byte[] getValueByteArray(int index) {
        byte[] newValueArray = new byte[PROPERTY_SIZE_IN_BYTES];
        if (index == 0) {
            for (int i = 0; i < PROPERTY_SIZE_IN_BYTES; i++) {
                newValueArray[i] = (byte) ((currentValue >> (PROPERTY_SIZE_IN_BITS
                        - (i + 1) * BYTE_SIZE_IN_BITS)) & 0xff);
            }
        } else {
        	newValueArray = null;
            Log.write(
                    "ArrayOutOfBounds, Method: getValue(index), Class Int16uWithoutArray",
                    "level=error");
        }
        return newValueArray;
    }
    
    /**
     * The outer loop runs once with i=0, so the offset term is 2*1-2=0 and the bytes land at
     * offset and offset+1. The caller must supply at least offset+2 slots, otherwise an
     * ArrayIndexOutOfBoundsException propagates.
     */
    public void getValueByteArray(byte[] bytes, int offset) {
        
        for(int i = 0; i < 1; i++) {
            for (int j = 0; j < PROPERTY_SIZE_IN_BYTES; j++) {
                bytes[offset + (PROPERTY_SIZE_IN_BYTES * (i + 1) - PROPERTY_SIZE_IN_BYTES) + j] = (byte) ((currentValue >> (PROPERTY_SIZE_IN_BITS
                        - (j + 1) * BYTE_SIZE_IN_BITS)) & 0xff);
            }
        }
    }

    protected int setValueSpecific(String value, int index,
            boolean isWithoutValidation) {
        int res = 0;
        int newValue;

        // TODO - Update error handling
        try {
        	// Throwing IllegalArgumentException lets a bad index share the catch with parse
        	// failures, since NumberFormatException is a subclass. Integer.decode accepts "16",
        	// "0x10" or "#10" (all 16), and "010" is octal 8.
        	if(index != 0)throw new IllegalArgumentException("Index must be 0 in");
            newValue = Integer.decode(value);

            // With isWithoutValidation set, this class checks no range, so whatever Integer.decode
            // returns is stored as is.
            if (isWithoutValidation) {
                res = setValuePrivate(newValue, index);
            } else if (propertyInfo.validateValue(newValue)) {
                res = setValuePrivate(newValue, index);
            }

        } catch (IllegalArgumentException e) {
            Log.write(
                    "IllegalArgumentException in class Int16uWithoutArray, method setValue() "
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
        	if(index != 0)throw new IllegalArgumentException("Index must be 0 in");
            int temp = 0;
            int newValue = 0;

            // Bytes are read big-endian and unsigned. For {0x01, 0xFF}: 1*256 = 256, then -1+256 =
            // 255 times 1, giving 511. The length is not checked, so more than two bytes can build
            // larger numbers before validation.
            for (int i = 0; i < value.length; i++) {
                temp = value[i];
                if (temp < 0) {
                    temp = temp + TWOS_COMPLEMENT;
                }
                newValue = newValue + temp * (int)Math.pow(TWOS_COMPLEMENT, (value.length
                        - i - 1));
            }

            // With enumerated values present, the decoded number must match one of the map's
            // values as a decimal string, and validateValue is not consulted. Without them,
            // validateValue decides.
            Map enumeratedValuesMap = getPropertyInfo().getEnumeratedValues();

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
                    "IllegalArgumentException in class Int16uWithoutArray, method setValue() "
                            + e.getMessage(), "level=error");
        }

        return res;
    }

    /**
     * The index parameter is not used here, because the callers have already insisted on 0.
     */
    private int setValuePrivate(int newValue, int index) {
        int res = 2;
        
        if(newValue == currentValue) {
            res = 1;
        }
        else {
        	currentValue = newValue;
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
     * The cast throws ClassCastException if the other property is of another class. Identical
     * PropertyInfo references and equal ints are both required.
     */
    public boolean equals(Property anotherProperty) {
        // This method assumes identity of the PropertyInfo objects. This should
        // be a safe assumption if both property objects are linked to the same
        // ComponentManagement object.
        return (getPropertyInfo() == ((Int16uWithoutArray) anotherProperty).getPropertyInfo() && currentValue == ((Int16uWithoutArray) anotherProperty).currentValue);
    }

    /**
     * The value is a primitive, so assigning it gives the clone its own copy and no state is
     * shared.
     */
    public Object clone() {
        Int16uWithoutArray clone = (Int16uWithoutArray) super.clone();
        clone.currentValue = currentValue;  
        return clone;
    }

    public boolean fillPreparedStatement(PreparedStatement targetStatement,
            int statementParamIndex) {

        boolean res = true;

        try {
            // Binds the single value at the caller's parameter position.
            targetStatement.setInt(statementParamIndex, currentValue);

        } catch (SQLException e) {
            Log.write(
                    "Error in fillPreparedStatement: unable to setInt",
                    "level=error");
            res = false;

        }

        return res;
    }
    
    /**
     * Parameter positions are fixed: 1 is the row id, 2 is the index exactly as passed, and 3 is
     * the single stored value whatever the index is.
     */
    public boolean fillPreparedStmtAtPropIndex(PreparedStatement pStmt, int rowId, int index) {
        boolean res = true;

        try {
            pStmt.setInt(1, rowId);
            pStmt.setInt(2, index);
            pStmt.setInt(3, currentValue);

        } catch (SQLException e) {
            Log.write(
                    "Error in fillPreparedStatement: unable to setBigDecimal",
                    "level=error");
            res = false;

        }

        return res;
    }

    /**
     * The value is copied, and the inherited synched flag cleared, only when the two values
     * differ. The returned isSynched stays true on both paths.
     */
    protected boolean setValueFromProperty(Property initializedProperty) {

        boolean isSynched = true;
        if (currentValue != ((Int16uWithoutArray) initializedProperty).currentValue) {
        	currentValue = ((Int16uWithoutArray) initializedProperty).currentValue;
        	synched = false;
        }
        return isSynched;
    }

    public String getType() {

        return TYPE;
    }

    /**
     * Only index 0 is accepted, and the value must still pass validateValue. A rejected value
     * returns 0 without logging.
     */
    public int setPropertyValueAsInt(int value, int index) {
        // TODO -Can we use the setValueSpecific(String value, int index,
        // boolean isWithoutValidation) version - just pass in (value + ""), and
        // set getPropertyInfo().validateValue(newValue) to true ?

        int newValue, res = 0;

        try {
            if (index == 0) {
                newValue = value;
                if (propertyInfo.validateValue(newValue)) {
                    res = setValuePrivate(newValue, index);
                }
            } else {
                throw new IllegalArgumentException("Invalid index in in class Int16uWithoutArray, Index must be 0");
            }

        } catch (IllegalArgumentException e) {
            Log.write(
                    "IllegalArgumentException in class Int16uWithoutArray, method setValue() "
                            + e.getMessage(), "level=error");
        }

        return res;
    }

    // *** This method is for performance reasons. It is intended for highly
    // iterative applications. This avoids converting
    // the value into a String object.
    public int getPropertyValueAsInt(int i) {

        // -1 is returned after logging for any index other than 0.
        int result = -1;

        if (i == 0) {
            result = currentValue;
        } else {
            Log.write(
                    "ArrayOutOfBounds, Method: getValue(index), Class Int16uWithoutArray",
                    "level=error");
        }

        return result;
    }
}
