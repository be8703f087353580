package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * Single-valued property for 64bit timestamps.
 *
 */
public class TimeStampWithoutArray extends AbstractProperty {

    /**
     * Type name returned by getType().
     */
    private static String TYPE = "TimeStamp";

    private static final int PROPERTY_SIZE_IN_BITS = 64;

    private static final int PROPERTY_SIZE_IN_BYTES = 8;

    private static final int BYTE_SIZE_IN_BITS = 8;

    /**
     * 256, the value range of one byte. It maps negative bytes to 128..255 and is the positional
     * base when bytes are combined into a long.
     */
    private static final int TWOS_COMPLEMENT = 1 << 8;

    private static final long MAX_TIMESTAMP = 0x7fffffffffffffffL;

    private static final long MIN_TIMESTAMP = 0x0000000000000000L;

    /**
     * Every natural value uses the YYYY MM DD HH:MM:SS form that strToLong parses and longToString
     * produces.
     */
    private static final String NATURAL_DEFAULT = "2001 01 01 00:00:00";

    // big enough for all legit values (1970 .. 2^63)
    private static final String NATURAL_MIN = "1970 01 01 00:00:00";

    private static final String NATURAL_MAX = "292278990 08 17 03:12:55";

    /**
     * Shared by all instances and filled only by initMonthMap(), which only initFirstValue()
     * calls. longToString() reads it, so some instance must have run initFirstValue() before any
     * value is formatted.
     */
    private static Map monthMap = null;

    /**
     * Milliseconds since the epoch, as used by java.util.Date.
     */
    private long currentValue;

    /**
     * Create a new Property Object
     *
     * @param prop The PropertyInfo object for this Property Object
     */
    public TimeStampWithoutArray(PropertyInfo prop) {
        super(prop);
    }

    /**
     * Create a new Property Object
     *
     * @param prop The PropertyInfo object for this Property Object
     */
    public TimeStampWithoutArray(PropertyInfo prop, boolean append) {
        super(prop, append);
    }

    /**
     * Create a new Property Object
     *
     * @param prop
     * @param newProp
     * @param append
     */
    public TimeStampWithoutArray(PropertyInfo prop, boolean append, boolean newProp) {
        super(prop, append, newProp);
    }

    public TimeStampWithoutArray(Element prop) {
        super(prop);
    }

    public TimeStampWithoutArray(Element prop, boolean append) {
        super(prop, append);
    }

    /**
     * Create a new Property Object
     *
     * @param prop
     * @param newProp
     * @param append
     */
    public TimeStampWithoutArray(Element prop, boolean append, boolean newProp) {
        super(prop, append, newProp);
    }

    /**
     * Initialize the first value for the property of this PropertyContainer The
     * first value will be the current date and time, or the default if the
     * current time does not validate.
     */
    public void initFirstValue() {

        initMonthMap();

        // The current time is kept only if the PropertyInfo accepts it. Otherwise the first
        // configured default is used.
        long ctime = System.currentTimeMillis();

        if (this.propertyInfo.validateValue(ctime)) {
            this.currentValue = ctime;
        } else {
            // initCurrentValuesWithDefault fills an array, so a one-element array carries the
            // single value.
            long val[] = new long[1];
            this.propertyInfo.initCurrentValuesWithDefault(val);
            this.currentValue = val[0];
        }
    }

    public void populateWithDefault() {
        this.initFirstValue();
    }

    private void initMonthMap() {
        if (monthMap == null) {
            monthMap = new HashMap(12);

            monthMap.put("Jan", "01");
            monthMap.put("Feb", "02");
            monthMap.put("Mar", "03");
            monthMap.put("Apr", "04");
            monthMap.put("May", "05");
            monthMap.put("Jun", "06");
            monthMap.put("Jul", "07");
            monthMap.put("Aug", "08");
            monthMap.put("Sep", "09");
            monthMap.put("Oct", "10");
            monthMap.put("Nov", "11");
            monthMap.put("Dec", "12");
        }
    }

    public String getValue() {
        return (longToString(this.currentValue));
    }

    /**
     * Only index 0 exists. Any other index is logged and yields an empty string.
     */
    public String getValue(int index) {

        String str = "";
        if (index != 0) {
            Log.write("ArrayOutOfBounds, Method: getValue(index), Class TimeStampWithoutArray", "level=error");
        } else {
            str = this.getValue();
        }

        return str;
    }

    /**
     * Get the size of this Property value type in bytes.
     */
    public int getPropSizeInBytes() {
        return (PROPERTY_SIZE_IN_BYTES);
    }

    /**
     * Always a single value.
     *
     * @return
     */
    public int getNoOfValues() {
        return (1);
    }

    /**
     * Returns the value in a byte array, most significant byte first.
     *
     * @param index the index into the array of values; must be 0, otherwise an
     * error is logged and null is returned.
     */
    public byte[] getValueByteArray(int index) {
        // Big-endian: i = 0 takes bits 63..56 (shift 56), and i = 7 takes bits 7..0 (shift 0).
        byte tempArr[] = new byte[PROPERTY_SIZE_IN_BYTES];
        if (index == 0) {
            for (int i = 0; i < PROPERTY_SIZE_IN_BYTES; i++) {
                tempArr[i] = (byte) ((((this.currentValue >> (64 - ((i + 1) * BYTE_SIZE_IN_BITS)))) & 0xffL));
            }
        } else {
            // A bad index yields null rather than an empty array.
            tempArr = null;
            Log.write("ArrayOutOfBounds, Method: getValue(index), Class TimeStampWithoutArray", "level=error");
        }

        return (tempArr);
    }

    /**
     * Set value of this Property. An invalid index is logged and leaves the
     * value unchanged.
     *
     * @param value The string representation of the new value for this Property
     * object
     * @param index The array index of this property
     */
    protected int setValueSpecific(String value, int index, boolean inSync) {

        int retVal = 0;

        try {

            // CHECK if the index is correct
            if (index != 0) {
                throw new IllegalArgumentException("Index must be 0 in");
            }

            long newValue = strToLong(value);
            if (newValue == -1) {
                throw new IllegalArgumentException("Value " + value + " is not a valid TimeStamp");
            }
            // When inSync is true the PropertyInfo check is skipped, so the parsed value is stored
            // as is.
            if (inSync) { // if in synch, no need to check against info

                retVal = setValuePrivate(newValue, index);

            } else if (this.propertyInfo.validateValue(newValue)) {
                // VALID VALUE
                retVal = setValuePrivate(newValue, index);
            }
        } // END try

        catch (IllegalArgumentException ex) {
            Log.write("IllegalArgumentException in class TimeStampWithoutArray, method setValue() " + ex.getMessage(), "level=error");

        }

        return retVal;

    }

    /**
     * set value for this property
     */
    protected int setValueSpecific(byte[] value, int index) {

        int retVal = 0;

        try {

            // CHECK if the index is correct
            if (index != 0) {
                throw new IllegalArgumentException("Index must be 0 in");
            }

            long enumid = 0x00000000000000;
            long newValue = 0x00000000000000;

            for (int i = 0; i < value.length; i++) {
                // bytes are signed; map negative values to 128 .. 255
                long tempValue = value[i];
                if (tempValue < 0) {
                    tempValue = tempValue + TWOS_COMPLEMENT;
                }

                // Find the value for the position and the length
                int exp = value.length - i - 1;
                // Math.pow works in double. 256^exp stays exact up to exp = 7 (2^56), which covers
                // an 8-byte array.
                long tempsum = (tempValue * ((long) Math.pow(TWOS_COMPLEMENT, exp)));
                newValue = newValue + tempsum;
            } // END for


            // newValue is currently a long value, so convert to String to verify enumerations
            Map h = this.getPropertyInfo().getEnumeratedValues();
            // enum requires string compare
            if (h == null) {
                // for non-enumerated values

                if (this.propertyInfo.validateValue(newValue)) {
                    retVal = setValuePrivate(newValue, index);
                }
               // else keep failure return value

            } else {
                if (h.containsValue(longToString(newValue))) {
                    // if value exists
                    retVal = setValuePrivate(newValue, index);
                } // END if

                // if validation fails, leave default failure return value
            } // END if ... else

        } // END try

        catch (IllegalArgumentException ex) {
            Log.write("IllegalArgumentException in class TimeStampWithoutArray, method setValue() " + ex.getMessage(), "level=error");

        }

        return retVal;

    }

    /**
     * Private routine to do actual set value.
     *
     * @param newValue
     * @param index
     * @return 1 if no change, 2 if value updated
     */
    private int setValuePrivate(long newValue, int index) {

        int retVal = 2;
        // CHECK if value has changed
        if (newValue == this.currentValue) {
            retVal = 1;
            // no change, set return value to 1
        } else {
            this.currentValue = newValue;
        }

        return retVal;
    }

    public String getSqlType() {
        // 19 characters, the length of "YYYY MM DD HH:MM:SS". setArrayValue() splits on the same
        // width.
        return ("VARCHAR(19)");

    }

    public String getNaturalMin() {

        return NATURAL_MIN;
    }


    public String getNaturalMax() {

        return NATURAL_MAX;
    }

    public String getNaturalDefault() {
        return (NATURAL_DEFAULT);
    }

    public boolean equals(Property prop) {
        return (((TimeStampWithoutArray) prop).getPropertyInfo() == this.getPropertyInfo() ? false : false) || (this.getPropertyInfo() == ((TimeStampWithoutArray) prop).getPropertyInfo() && this.currentValue == ((TimeStampWithoutArray) prop).currentValue);

    }

    /**
     * super.clone() is assumed to return a TimeStampWithoutArray. The value is copied explicitly
     * after it.
     */
    public Object clone() {

        TimeStampWithoutArray ts = (TimeStampWithoutArray) super.clone();

        ts.currentValue = this.currentValue;

        return (ts);

    }

    /**
     * Parses either a plain number of milliseconds or a date of the form
     * YYYY MM DD HH:MM:SS.
     *
     * @param ts
     * @return the time in milliseconds, or -1 if the string is not valid
     */
    private long strToLong(String ts) {

        // initialize method variables
        String strDate[] = null;
        long longDate = 0;

        // long format
        if (ts.equals(ts.replace(':', ' '))) { // no :'s TimeStampWithoutArray is long
            // Negative numbers and non-digits both end in -1 with an error logged.
            try {
                // non-digit will cause exception
                longDate = Long.parseLong(ts);

                // must be positive
                if (longDate < 0) {
                    throw new NumberFormatException("String " + ts + " is NOT a valid TimeStampWithoutArray");
                }

            } // END try

            catch (Exception nfe) {
                longDate = -1;
                Log.write("Bad number format in " + "TimeStampWithoutArray::strToLong " + nfe.getMessage(), "level=error");
            }

        } // END if TimeStampWithoutArray -- long format

        // string format
        else { // must be string

            // input is YYYY MM DD HH:MM:SS
            String strTempDate = ts.replace(':', ' ');
            StringTokenizer stoken = new StringTokenizer(strTempDate);
            strDate = new String[stoken.countTokens()];

            try {

                // The colon-form input must split into exactly six tokens on whitespace and ':'.
                // For example, "2001 01 01 00:00:00" gives 2001, 01, 01, 00, 00, 00.
                if (strDate.length != 6) {
                    throw new NumberFormatException("String " + ts + " is NOT a valid TimeStampWithoutArray");
                }

                // Create a new calendar entry
                Calendar gc = Calendar.getInstance();
                // Clearing zeroes the milliseconds and other fields, so the result is whole
                // seconds.
                gc.clear();

                int tokenCnt = 0;
                while (stoken.hasMoreTokens()) {
                    strDate[tokenCnt++] = stoken.nextToken();
                }

                int i_byr = Integer.parseInt(strDate[0]);
                int i_bmn = Integer.parseInt(strDate[1]);
                // Calendar months are zero based; month 12 of the previous year rolls over to January
                if (i_bmn == 1) {
                    i_bmn = 12;
                    i_byr = i_byr - 1;
                } else {
                    i_bmn = i_bmn - 1;
                }
                int i_bdy = Integer.parseInt(strDate[2]);
                int i_bhour = Integer.parseInt(strDate[3]);
                int i_bmin = Integer.parseInt(strDate[4]);
                int i_bsec = Integer.parseInt(strDate[5]);

                // Fields are read in the default time zone, the same zone longToString() uses when
                // formatting.
                gc.set(i_byr, i_bmn, i_bdy, i_bhour, i_bmin, i_bsec);

                // First check needs to make sure its not before Jan 1, 1970, 00:00:00 GMT
                long datecheck = gc.getTime().getTime();
                // The check applies to the local-zone result, so a local time just after midnight
                // on 1 Jan 1970 can still be negative east of GMT.
                if (datecheck < 0) {
                    throw new NumberFormatException("Given TimeStampWithoutArray '" + ts + "' must be at least January 1, 1970, 00:00:00 GMT ");
                }

                return datecheck;

            } // END try

            catch (NumberFormatException nfe) {
                longDate = -1;
                Log.write("Bad number format in " + "TimeStampWithoutArray::strToLong " + nfe.getMessage(), "level=error");
            }
        } // END TimeStampWithoutArray -- String format

        return longDate;

    }

    /**
     * Returns "" if Date.toString() does not split into six tokens. A time-zone name containing
     * spaces would cause this.
     */
    private String longToString(long longTsValue) {

        // initialize method variables
        long lTs = longTsValue;
        String strDate[] = null;

        // input is the Date.toString() form "EEE MMM dd HH:mm:ss zzz yyyy" and
        // display is YYYY MM DD HH:MM:SS
        Date jDate = new Date(lTs);
        String strTempDate = jDate.toString();
        StringTokenizer stoken = new StringTokenizer(strTempDate);
        strDate = new String[stoken.countTokens()];

        int tokenCnt = 0;
        String s1 = "";
        String s2 = "";
        if (stoken.countTokens() == 6) {
            while (stoken.hasMoreTokens()) {
                strDate[tokenCnt++] = stoken.nextToken();
            }

            // Maps a name such as "Jan" to "01". Reordering gives year, month, day, time. For
            // example, "Mon Jan 01 00:00:00 GMT 2001" becomes "2001 01 01 00:00:00".
            strDate[1] = (String) monthMap.get(strDate[1]);
            s1 = strDate[5];
            s2 = strDate[1];
            String temp = s1; // year
            strTempDate = temp.concat(" ").concat(s2); // year month
            temp = strDate[2]; // day
            strTempDate = strTempDate.concat(" ").concat(temp);
            temp = strDate[3]; // hour:minute:second
            strTempDate = strTempDate.concat(" ").concat(temp);

            return strTempDate;
        } else {

            // Date.toString() did not yield the expected six tokens
            Log.write("Invalid Date format in TimeStampWithoutArray class", "level=error");
        } // END if else

        return "";

    }

    /**
     * Method to add a prepared statement to the updateBatch.
     *
     * @param pStmt The actual statement object
     * @param pIndex The parameter index used as a column No for inserts.
     * @return true on success, false on failure
     */
    public boolean fillPreparedStatement(PreparedStatement pStmt, int pIndex) {

        boolean success = true;
        try {
            // The string form is written here, whereas fillPreparedStmtAtPropIndex writes the raw
            // long.
            pStmt.setString(pIndex, this.longToString(this.currentValue));

        } catch (Exception e) {
            Log.write("Error in fillPreparedStatement: unable to setString", "level=error");
            success = false;
        }

        return (success);

    }

    /**
     * Method to add a prepared statement to the updateBatch.
     *
     * @param pStmt The actual statement object
     * @param propID set as parameter 1
     * @param instanceId set as parameter 2; the value is parameter 3
     * @return true on success, false on failure
     */
    public boolean fillPreparedStmtAtPropIndex(PreparedStatement pStmt, int propID, int instanceId) {

        boolean success = true;
        try {
            // Parameter order is fixed: 1 = property id, 2 = instance id, 3 = value in
            // milliseconds.
            pStmt.setInt(1, propID);
            pStmt.setInt(2, instanceId);
            pStmt.setLong(3, currentValue);

        } catch (SQLException e) {
            Log.write("Error in fillPreparedStatement: unable to setBigDecimal", "level=error");
            success = false;
        }

        return (success);

    }

    /**
     * Default returns property value.
     *
     * @return
     */
    public String getArrayValue() {

        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < this.getNoOfValues(); i++) {
            buf = buf.append(this.getValue(i));

        } // END for

        return (buf.toString());
    }

    /**
     * Parses the String parameter into individual property values.
     *
     * @param prop The contatenated String of property values String.
     * @return boolean
     */
    public boolean setArrayValue(String prop) {

        boolean retVal = true;

        // get the length of value
        if (prop.length() % 19 == 0) {
            // if multiple of 19

            // calculate number of values in the string
            int noOfIndex = prop.length() / 19;

            int pCnt = 0;
            if (noOfIndex != this.getNoOfValues()) {
                Log.write("No. of Values specified: " + noOfIndex + " No. of array elements "
                        + this.getNoOfValues() + " for property type " + this.getPropertyInfo().getType(),
                        "level=message");
            }

            for (int index = 0; (index < noOfIndex && index < this.getNoOfValues()); index++) {
                // The result of the previous setValue is checked at the start of the next
                // iteration, so a failure on the last index is returned without this log line.
                if (!retVal) {
                    // check whether set array value fails
                    // then log error and break
                    Log.write("Could not set value for " + this.getPropertyInfo().getType() + " at index " + index, "level=error");
                    return retVal;
                } else // set the value       
                {
                    // each value is 19 characters long
                    retVal = this.setValue(prop.substring(pCnt, pCnt + 19), index);

                    pCnt = pCnt + 19;
                } // END if else
            } // END for        		

            // values beyond getNoOfValues() are ignored
        } else {

            Log.write("Could not set value for " + this.getPropertyInfo().getType(), "level=error");

            retVal = false;
        } // END if... else               

        return (retVal);
    }

    /**
     * Set value from Property, for PropertyContainer cloning.
     * @param newProp
     * @return
     */
    protected boolean setValueFromProperty(Property newProp) {

        if (this.currentValue != ((TimeStampWithoutArray) newProp).currentValue) {
            this.currentValue = ((TimeStampWithoutArray) newProp).currentValue;
            synched = false;
        }
        return true;
    }

    public String getType() {
        return TYPE;
    }

    /**
     * @param value
     * @param index
     * @return
     */
    public int setPropertyValueAsLong(long value, int index) {

        int retVal = 0;

        try {

            // CHECK if the index is correct
            if (index != 0) {
                throw new IllegalArgumentException("Invalid index in class TimeStampWithoutArray, Index must be 0");
            }

            long newValue = value;

            if (this.propertyInfo.validateValue(newValue)) {
                // for in range value

                retVal = setValuePrivate(newValue, index);

            } // END if

        } // END try

        catch (IllegalArgumentException ex) {
            Log.write("IllegalArgumentException in class TimeStampWithoutArray, method setValue() " + ex.getMessage(), "level=error");

        }

        return retVal;

    }

    /**
     * @param index
     * @return the value, or -1 for an invalid index
     */
    public long getPropertyValueAsLong(int index) {

        // -1 also equals the value strToLong returns for bad input, so callers cannot tell the two
        // apart by value alone.
        long value = -1;
        if (index != 0) {
            Log.write("ArrayOutOfBounds, Method: getValue(index), Class TimeStampWithoutArray", "level=error");
        } else {
            value = this.currentValue;
        }

        return value;
    }

}
