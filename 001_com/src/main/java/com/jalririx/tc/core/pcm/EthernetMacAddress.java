package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * EthernetAddress stores and validates an Ethernet MAC address
 * with the standard format of XXdelimiterXXdelimiterXXdelimiterXXdelimiterXXdelimiterXX
 */
public class EthernetMacAddress extends AbstractProperty {
    private static String TYPE = "EthernetMacAddress";

    /**
     * The number of bytes in the address which is six.
     */
    private static final int ADDRESS_LENGTH = 6;

    /**
     * The base of a hexadecimal number
     */
    private static int HEX_BASE = 16;

    /**
     * 256, added to a negative byte to get its unsigned value
     */
    private static int TWOS_COMPLEMENT = 256;

    /**
     * The separator for the segment of ethernet address
     */
    private static final String DELIMITER_ETHERNETADDRESS = ":";

    /**
     * The maximum allowed EthernetAddress value.
     */
    private static final String NATURAL_MAX = "ff:ff:ff:ff:ff:ff";

    /**
     * The minimum allowed EthernetAddress value.
     */
    private static final String NATURAL_MIN = "00:00:00:00:00:00";


    /**
     * The default EthernetAddress value.
     */
    private static final String NATURAL_DEFAULT = "00:00:00:00:00:00";

    private byte[][] currentValue;

    public EthernetMacAddress(PropertyInfo propertyInfo) {
        super(propertyInfo);
    }

    /**
     * Constructs an EthernetAddress property from the given property info.
     */
    public EthernetMacAddress(PropertyInfo propertyInfo, boolean deleted) {
        super(propertyInfo, deleted);
    }

    /**
     * Constructs an EthernetAddress property from the given property info.
     */
    public EthernetMacAddress(PropertyInfo propertyInfo, boolean deleted, boolean priv) {
        super(propertyInfo, deleted, priv);
    }

    /**
     * Constructs an EthernetAddress property from a Xml Element specification.
     *
     * @param node The Xml DOM Element.
     */
    public EthernetMacAddress(Element node) {
        super(node);
    }

    /**
     * Constructs an EthernetAddress property from a Xml Element specification.
     *
     * @param node    DOM Element
     */
    public EthernetMacAddress(Element node, boolean deleted) {
        super(node, deleted);
    }

    /**
     * Constructs an EthernetMacAddress property from a Xml Element specification.
     *
     * @param node DOM Element
     */
    public EthernetMacAddress(Element node, boolean deleted, boolean priv) {
        super(node, deleted, priv);
    }

    public void initFirstValue() {
        currentValue = new byte[1][ADDRESS_LENGTH];
        propertyInfo.initCurrentValuesWithDefault(currentValue);
    }

    public void populateWithDefault() {
        currentValue = new byte[propertyInfo.getCount()][ADDRESS_LENGTH];
        propertyInfo.initCurrentValuesWithDefault(currentValue);
    }

    /**
     * Get value for the property
     */
    public String getValue() {
        return getValue(0);
    }

    /**
     * Get value for the property at the given index.
     */
    public String getValue(int index) {
        String retVal = "";
        if ((index >= 0) && (index < currentValue.length)) {
            retVal = makeString(currentValue[index]);
        } else
            Log.write("ArrayOutofBounds in getValue(index) EthernetMacAddres class", "level=error");
        return retVal;
    }

    public int getPropSizeInBytes() {
        return ADDRESS_LENGTH;
    }

    public int getNoOfValues() {
        return currentValue.length;
    }

    public byte[] getValueByteArray(int index) {
        if ((index >= 0) && (index < currentValue.length)) {
            return currentValue[index];
        }
        return null;
    }

    public void getValueByteArray(byte[] destination, int startIndex) {
        int propertySize = getPropSizeInBytes();
        int length = currentValue.length;
        for (int i = 0; i < length; i++) {
            for (int j = 0; j < ADDRESS_LENGTH; j++) {
                destination[startIndex + ((i + 1) * propertySize - propertySize) + j] = currentValue[i][j];
            }
        }
    }

    protected int setValueSpecific(String value, int index, boolean deserialize) {
        byte bytes[] = null;
        int retVal = 0;
        try {
            bytes = new byte[ADDRESS_LENGTH];
            parseValue(value, bytes);
            if (deserialize)
                retVal = setValuePrivate(bytes, index);
            else if (propertyInfo.validateValue(bytes))
                retVal = setValuePrivate(bytes, index);
        } catch (IllegalArgumentException e) {
            Log.write("IllegalArgumentException in class EthernetMacAddress, method setValue() " + e.getMessage(), "level=error");
        }
        return retVal;
    }

    /**
     * Stores the value at the given index, growing the value array when the
     * index lies past its end. Returns 1 if the value was unchanged, else 2.
     */
    private int setValuePrivate(byte[] bValues, int index) {
        int retVal = 2;
        if (index >= currentValue.length) {
            if (index == currentValue.length) {
                byte[][] temp = new byte[index + 1][ADDRESS_LENGTH];
                for (int i = 0; i < index; i++) {
                    System.arraycopy(currentValue[i], 0, temp[i], 0, ADDRESS_LENGTH);
                }
                System.arraycopy(bValues, 0, temp[index], 0, ADDRESS_LENGTH);
                currentValue = temp;
                return retVal;
            } else {
                byte[][] temp = new byte[index + 1][ADDRESS_LENGTH];
                propertyInfo.initCurrentValuesWithDefault(temp);
                for (int i = 0; i < currentValue.length; i++) {
                    System.arraycopy(currentValue[i], 0, temp[i], 0, ADDRESS_LENGTH);
                }
                System.arraycopy(bValues, 0, temp[index], 0, ADDRESS_LENGTH);
                currentValue = temp;
                return retVal;
            }
        }
        if (Arrays.equals(bValues, currentValue[index]) == true)
            retVal = 1;
        else {
            System.arraycopy(bValues, 0, currentValue[index], 0, ADDRESS_LENGTH);
        }
        return retVal;
    }

    protected int setValueSpecific(byte[] bValue, int index) {
        return setValuePrivate(bValue, index);
    }

    public String getSqlType() {
        // 00:00:00:00:00:00
        return "VARCHAR(" + ((6 * 2) + 5) + ")";
    }

    /**
     * Take a string in the format XXxXXxXXxXXxXXxXX
     * and break it into an array of bytes.  If the
     * format of the string is invalid an IllegalArgumentException
     * will be raised
     *
     * @param hardwareAddress the actual address as
     *                        a String
     * @param value           the address as a raw byte[]
     */
    private void parseValue(String hardwareAddress, byte value[])
            throws IllegalArgumentException {
        StringTokenizer parsedHardwareAddress =
                new StringTokenizer(hardwareAddress,
                        DELIMITER_ETHERNETADDRESS,
                        false);

        // Make sure there are 6 sets of HEX tuples.
        // No more no less.
        if (parsedHardwareAddress.countTokens() != ADDRESS_LENGTH)
            throw new IllegalArgumentException("EthernetAddress must be 6 octets");

        StringBuffer msgBuff = new StringBuffer();

        int octet;
        for (int i = 0; i < ADDRESS_LENGTH; i++) {
            octet = Integer.parseInt(parsedHardwareAddress.nextToken(), HEX_BASE);

            // Make sure the token has a valid value
            if (octet < 0 || octet > 0xFF)
                throw new IllegalArgumentException("Invalid EthernetAddress");

            value[i] = (byte) octet;
        }
    }

    private String makeString(byte[] values) {
        int i = 0;
        StringBuffer buff = new StringBuffer();
        while (i != values.length) {
            int value = values[i];
            if (value < 0) value = TWOS_COMPLEMENT + value;
            i++;
            if (value < HEX_BASE)
                buff.append("0").append(Integer.toHexString(value));
            else
                buff.append(Integer.toHexString(value));
            if (i < values.length) buff.append(DELIMITER_ETHERNETADDRESS);
        }
        return buff.toString();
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

    public boolean equals(Property property) {
        boolean retVal = false;
        if ((this.getPropertyInfo() == ((EthernetMacAddress) property).getPropertyInfo()) &&
                (Arrays.deepEquals(this.currentValue, ((EthernetMacAddress) property).currentValue)))
            retVal = true;

        return retVal;
    }

    public Object clone() {
        EthernetMacAddress theCopy = (EthernetMacAddress) super.clone();
        theCopy.currentValue = new byte[Math.max(getPropertyInfo().getCount(), currentValue.length)][ADDRESS_LENGTH];
        for (int i = 0; i < currentValue.length; i++)
            System.arraycopy(this.currentValue[i], 0, theCopy.currentValue[i], 0, ADDRESS_LENGTH);
        return (theCopy);
    }

    public boolean fillPreparedStatement(java.sql.PreparedStatement
                                                 statement, int varResIndex) {
        boolean retVal = true;
        try {
            statement.setString(varResIndex, makeString(currentValue[0]));
        }
        catch (SQLException e) {
            Log.write("Error in fillPreparedStatement: unable to setString",
                    "level=error");
            retVal = false;
        }
        return retVal;
    }


    /**
     * Takes in a property index and sets the value parameter
     * from the currentValue[index]
     */
    public boolean fillPreparedStmtAtPropIndex(java.sql.PreparedStatement
                                                       statement, int entityId, int index) {
        //MTODO - do error checking for index < 0
        boolean retVal = true;
        try {
            statement.setInt(1, entityId);
            statement.setInt(2, index);
            statement.setString(3, makeString(currentValue[index]));
        }
        catch (SQLException e) {
            Log.write("Error in fillPreparedStatement: unable to setBigDecimal",
                    "level=error");
            retVal = false;
        }
        return retVal;
    }

    protected boolean setValueFromProperty(Property inProperty) {
        if (!Arrays.deepEquals(this.currentValue, ((EthernetMacAddress) inProperty).currentValue)) {
            currentValue = new byte[((EthernetMacAddress) inProperty).currentValue.length][ADDRESS_LENGTH];
            for (int i = 0; i < currentValue.length; i++)
                System.arraycopy(((EthernetMacAddress) inProperty).currentValue[i], 0, this.currentValue[i], 0, ADDRESS_LENGTH);
            synched = false;
        }
        return (true);
    }

    public String getType() {
        return this.TYPE;
    }

    public void resizeCurrrentValueArray(int newSize) {
        if (newSize <= this.getPropertyInfo().getCount()) {
            byte[][] temp = new byte[newSize][ADDRESS_LENGTH];
            byte[][] oldCurrentValue = currentValue;
            for (int i = 0; i < Math.min(newSize, oldCurrentValue.length); i++)
                System.arraycopy(oldCurrentValue[i], 0, temp[i], 0, ADDRESS_LENGTH);
            currentValue = temp;
            oldCurrentValue = null;

        }
    }
}
