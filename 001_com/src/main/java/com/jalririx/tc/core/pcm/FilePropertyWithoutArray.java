package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;

import org.w3c.dom.Element;

/**
 * Here the property changes are done in the files.
 * The value of the property is the path of the file the change has to be written to.
 */
public class FilePropertyWithoutArray extends AbstractProperty {

    /**
     * The type of the property
     */
    private static String TYPE = "FileProperty";

    /**
     * The property's value is a file path, not file content; the byte-array methods read and write
     * the file at this path.
     */
    private String currentValue;
    private static String NATURAL_DEFAULT = "";

    /**
     * Constructors of FilePropertyWithoutArray
     */
    public FilePropertyWithoutArray(PropertyInfo propInfo) {
        super(propInfo);
    }

    public FilePropertyWithoutArray(PropertyInfo propInfo, boolean localOnly) {
        super(propInfo, localOnly);
    }

    public FilePropertyWithoutArray(PropertyInfo propInfo, boolean localOnly, boolean populateFromDB) {
        super(propInfo, localOnly, populateFromDB);
    }

    public FilePropertyWithoutArray(Element originalPropElement) {
        super(originalPropElement);
    }

    public FilePropertyWithoutArray(Element originalPropElement, boolean localOnly) {
        super(originalPropElement, localOnly);
    }

    public FilePropertyWithoutArray(Element originalPropElement, boolean localOnly, boolean populateFromDB) {
        super(originalPropElement, localOnly, populateFromDB);
    }


    /**
     * This method sets the current value with default
     */
    public void initFirstValue() {
        // initCurrentValuesWithDefault fills an array of values, so a one-slot array is passed and
        // only slot 0 is kept.
        String values[] = new String[1];
        propertyInfo.initCurrentValuesWithDefault(values);
        currentValue = values[0];
        values = null;
    }

    public void populateWithDefault() {
        initFirstValue();
    }

    public String getValue() {
       return currentValue;
    }

    public String getValue(int position) {
        String returnValue = "";
        // Only position 0 exists; any other index is logged and yields the empty string rather
        // than an exception.
        if (position != 0) {
            Log.write("ArrayOutofBounds in getValue(index) FilePropertyWithoutArray class", "level=error");
        }
        else {
            returnValue = getValue();
        }
        return returnValue;
    }

    public byte[] getValueByteArray() {
        return getValueByteArray(0);
    }

    //always 0 for this property
    public int getPropSizeInBytes() {

        return 0;
    }

    //always 1 for this property
    public int getNoOfValues() {
        return 1;
    }

    /**
     * Extracts the contents written in the file (whose path is stored in  currentValue),
     * and retrieve it to the byte array. Returns null if the file cannot be read.
     * @param position  index of the property to be  returned
     * @return byte array containing value
     */
    public byte[] getValueByteArray(int position) {
        byte[] propVal;
        // A bad position yields null, the same result as an unreadable file, so callers cannot
        // tell the two apart from the return value.
        if (position != 0) {
            propVal = null;
            Log.write("ArrayOutofBounds in getValueByteArray(index) FilePropertyWithoutArray class", "level=error");
        }
        else {
            try {

                //FileInputStream has no methods to return the data held in it,
                //so, to avoid a loop to pull out the bytes, I use the java File class to return
                //the byte length before I really pull out the data.
                File file = new File(currentValue);
                // A missing or unreadable path raises FileNotFoundException, which is an
                // IOException, so it is caught below and the result is null.
                FileInputStream fileInputValue = new FileInputStream(file);
                try {
                    propVal = new byte[(int) file.length()];
                    fileInputValue.read(propVal);
                }
                finally {
                    fileInputValue.close();
                }
            }
            catch (IOException ioe) {
                propVal = null;
                Log.write("Error in file IO in FilePropertyWithoutArray class getValueByteArray(int index) method", "level=error");
            }
        }
        return propVal;
    }

    /**
     * Sets currentValue only if position == 0. Returns 0 if position is not 0,
     * 1 if the value is unchanged, otherwise 2.
     * @param value new value of the property
     * @param position FilePropertyWithoutArray has only one value
     * @param isDefault FilePropertyWithoutArray do not relay on default value so here it makes
     *                  no difference
     */
    protected int setValueSpecific(String value, int position, boolean isDefault) {
        int retValue = 0;
        if (position == 0) {
            // A null value throws NullPointerException here; a null currentValue simply compares
            // unequal and is replaced.
            if ( value.equals(currentValue)) {
                retValue = 1;
            }
            else {
                currentValue = value;
                retValue = 2;
            }
        }
        return retValue;
    }

     /**
     * This method updates the content in the file(whose path is stored in currentValue) with the data stored in
     * values.
     * @param values the new value of the property.
     * @param position the position of the property.
     */
    protected int setValueSpecific(byte[] values, int position) {
        int retValue = 0;
        if (position == 0) {
            String value = currentValue;
            // The new bytes are compared with the file's current content, so an identical write is
            // skipped and reports 1. If the file cannot be read, the read gives null, which
            // Arrays.equals matches only with a null array.
            if (Arrays.equals(getValueByteArray(position), values)) {
                retValue = 1;
            }
            else {
                try {
                    // FileOutputStream creates the file or truncates an existing one. If the write
                    // fails, the return value stays 0, the same as for a bad position.
                    FileOutputStream distFileOutPutStream = new FileOutputStream(value);
                    try {
                        distFileOutPutStream.write(values);
                    }
                    finally {
                        distFileOutPutStream.close();
                    }
                    retValue = 2;
                }
                catch (IOException ioe) {
                    Log.write("Error in file IO in FilePropertyWithoutArray class getValueByteArray"
                            + "(int index) method ", "level=error");
                }
            }
        }
        return retValue;
    }

    /**
     * Get a string defining the SQL type for this property.
     */
    public String getSqlType() {
        // Only the path string goes into the database column; the file content is not stored.
        return "VARCHAR(254)";
    }


    /**
     * Returns the given string unchanged.
     */
    public String validateElementContent(String inValue)
        throws IllegalArgumentException {

        if( inValue.length() < 0 )
            throw new IllegalArgumentException();

        return inValue;
    }

    public String getNaturalMin() {
        return NATURAL_DEFAULT;
    }

    public String getNaturalMax() {
        return NATURAL_DEFAULT;
    }

    public String getNaturalDefault() {
        return NATURAL_DEFAULT;
    }
    public boolean equals(Property inProperty){
        // The PropertyInfo is compared by reference and the path by equals. An argument of any
        // other class throws ClassCastException.
        return (this.getPropertyInfo() == ((FilePropertyWithoutArray)inProperty).getPropertyInfo() &&
                this.currentValue.equals(((FilePropertyWithoutArray)inProperty).currentValue));
    }

    /**
    * Make a clone of this property and clone the values array.
    */
    public Object clone() {
        FilePropertyWithoutArray cloned =  (FilePropertyWithoutArray) super.clone();
        // Cloning the one-element array copies the reference, so the original and the clone share
        // the same immutable path String.
        String[] stringValue = new String[1];
        stringValue[0] = currentValue;
        String[] clonedValues = stringValue.clone();
        cloned.currentValue = clonedValues[0];
        return cloned;
    }

    /**
    * Add the indexed property values to prepared statement, for insertion into database.
    * @param statement prepared statement to extend.
    * @param paramIdx index within prep statemnt to place value.
    * @return true if ok.
    */
    public boolean fillPreparedStatement( PreparedStatement statement, int paramIdx){

        boolean success = true;

        try {
            // Only the path is bound, not the file content.
            statement.setString(paramIdx,currentValue);
        }
        catch( SQLException e ) {
            Log.write("Error in fillPreparedStatement: unable to setBoolean", "level=error");
            success = false;
        }

        return success;

    }


    /**
    * add property to prepared statement, assuming insertion into a table for properties
    * with indexed values.
    * @param statement prepared statement.
    * @param elemIdx value for the first parameter.
    * @param paramIdx value for the second parameter.
    * @return true if ok.
    */
    public boolean fillPreparedStmtAtPropIndex( PreparedStatement statement, int elemIdx, int paramIdx){

        boolean success = true;

        try {
            // Parameter slots are fixed at 1, 2 and 3 whatever the arguments are, so the statement
            // must take element index, parameter index and value in that order.
            statement.setInt(1,elemIdx);
            statement.setInt(2,paramIdx);
            statement.setString(3,currentValue);
        }
        catch( SQLException e ) {
            Log.write("Error in fillPreparedStatement: unable to setBigDecimal", "level=error");
            success = false;
        }

        return success;

    }

    /**
     * copies the current value from inProp.
     *
     * @param inProp property holding the new value.
     * @return true if successful.
     */
    protected boolean setValueFromProperty(Property inProp) {

        // synched is cleared only when the path actually differs, so copying an equal path leaves
        // the sync state alone. The method always returns true.
        if (!currentValue.equals(((FilePropertyWithoutArray)inProp).currentValue)) {
            currentValue = ((FilePropertyWithoutArray)inProp).currentValue;
            synched = false;
        }
        return true;
    }

    /**
    * Returns a String, the name of the 'type' of this property.
    * @return name of type, e.g., Bool, TextString, etc. */
    public String getType() {
        return TYPE;
    }
}
