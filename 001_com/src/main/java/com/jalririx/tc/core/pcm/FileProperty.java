/*
 * Keeps one or more file paths as strings and treats each file's bytes as the property's binary
 * value. String setters replace the stored path, while byte setters write into the file that the
 * stored path already names; byte getters read whole files back, and the no-argument form joins
 * every file's bytes in index order. initFirstValue or populateWithDefault must run first, since
 * they create the path array that every other method indexes into. Database binding stores the
 * path text, not the file contents.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;

import org.w3c.dom.Element;

public class FileProperty extends AbstractProperty {
    private static String TYPE = "FileProperty";

    /**
     * The default FileProperty is the empty string.
     */
    private static String NATURAL_DEFAULT = "";

    /**
     * Paths, one per value index; null until initFirstValue or populateWithDefault runs.
     */
    private String[] currentValue;

    public FileProperty(PropertyInfo propertyInfo) {
        super(propertyInfo);
    }

    public FileProperty(PropertyInfo propertyInfo, boolean deleted) {
        super(propertyInfo, deleted);
    }

    public FileProperty(PropertyInfo propertyInfo, boolean deleted, boolean priv) {
        super(propertyInfo, deleted, priv);
    }

    public FileProperty(Element node) {
        super(node);
    }
    public FileProperty(Element node, boolean deleted){
        super(node, deleted);
    }

    public FileProperty(Element node, boolean deleted, boolean priv){
        super(node, deleted, priv);
    }

    public void initFirstValue() {
        currentValue = new String[1];
        propertyInfo.initCurrentValuesWithDefault(currentValue);
    }

    public void populateWithDefault() {
        currentValue = new String[getPropertyInfo().getCount()];
        propertyInfo.initCurrentValuesWithDefault(currentValue);
    }

    public String getValue() {
        return getValue(0);
    }

    // Returns the value at the index if valid index within the array bound
    // else returns the empty string
    public String getValue(int index) {
        String retVal = "";
        if ((index >= 0) && (index < currentValue.length)) {
            retVal = currentValue[index];
        } else
            Log.write("ArrayOutofBounds in getValue(index) FileProperty class", "level=error");
        return retVal;
    }

    /**
     * Reads each indexed file through getValueByteArray(int) and concatenates them; if any single
     * read yields null, the whole result is null rather than a partial array. Example: files of 3
     * and 5 bytes give an 8-byte array, the second file starting at offset 3.
     */
    public byte[] getValueByteArray() {
        byte [][] buff = new byte[currentValue.length][];
        int totalLength = 0;
        for (int i = 0; i < currentValue.length; i++) {
            buff[i] = getValueByteArray(i);
            if (buff[i] == null)
                return null;
            totalLength = totalLength + buff[i].length;
        }
        byte[]retVal = new byte[totalLength];
        int offset = 0;
        for (int i = 0; i < currentValue.length; i++) {
            System.arraycopy(buff[i], 0, retVal, offset, buff[i].length);
            offset = offset + buff[i].length;
        }
        return retVal;
    }

    /**
     * Returns 0 because a value's size depends on the file it names rather than being fixed per
     * value.
     */
    public int getPropSizeInBytes(){
        return 0;
    }

    public int getNoOfValues() {
        return currentValue.length;
    }

    // Returns the byte array at the index if valid index within the array bound
    // else returns null
    public byte[] getValueByteArray(int index) {
        byte[] retVal = null;
        if ((index >= 0) && (index < currentValue.length)) {

            FileInputStream aFile = null;
            try {
                File aFileObj = new File(currentValue[index]);
                aFile = new FileInputStream(aFileObj);

                // The buffer is sized from the file length at this moment, cast to int, and a
                // single read call is made into it.
                retVal = new byte[(int) aFileObj.length()];

                aFile.read(retVal);
            } catch (IOException e) {
                retVal = null;
                Log.write("Error in file IO in FileProperty class getValueByteArray(int index) method",
                        "level=error");
            } finally {
                if (aFile != null) {
                    try {
                        aFile.close();
                    } catch (IOException e) {
                        // nothing more to do if closing fails
                    }
                }
            }
        } else
            Log.write("ArrayOutofBounds in getValueByteArray(index) FileProperty class", "level=error");
        return retVal;
    }

    protected int setValueSpecific(String value, int index, boolean deserialize) {
        int retVal = 0;
        // Only indices inside the current array are accepted; a larger index returns 0, and this
        // method never grows the array. A return of 1 means the path was already equal, 2 means it
        // was replaced.
        if (index < currentValue.length) {
            if (value.equals(currentValue[index]) == true)
                retVal = 1;
            else {
                currentValue[index] = value;
                retVal = 2;
            }
        }
        return retVal;
    }

    /**
     * Writes the bytes into the file named at index, leaving the path itself unchanged. Current
     * contents are read and compared first, so identical bytes return 1 without writing; a failed
     * write leaves the result at 0.
     */
    protected int setValueSpecific(byte[] bValue, int index) {
        int retVal = 0;
        if (index < currentValue.length) {
            String filename = currentValue[index];
            // Check if the file contents are different
            if (Arrays.equals(getValueByteArray(index), bValue) == true)
                retVal = 1;
            else {
                FileOutputStream aFile = null;
                try {
                    // Opening without append truncates an existing file, so afterwards it holds
                    // exactly bValue.
                    aFile = new FileOutputStream(filename);
                    aFile.write(bValue);
                    retVal = 2;
                } catch (IOException ie) {
                    Log.write("Error in file IO in FileProperty class getValueByteArray(int index) method ",
                            "level=error");
                } finally {
                    if (aFile != null) {
                        try {
                            aFile.close();
                        } catch (IOException ie) {
                            // nothing more to do if closing fails
                        }
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * The column holds the path text, up to 254 characters.
     */
    public String getSqlType() {
        return "VARCHAR(" + (254) + ")";
    }


  /**
   * @param elemContent Contents of a DOM Element
   * @return String value
   * @throws IllegalArgumentException if the input xml is invalid
   */
  public String validateElementContent(String elemContent) throws IllegalArgumentException {
    String retVal;

    // String length is never below zero, so any non-null content, including the empty string, is
    // returned unchanged as the value.
    if(0 > elemContent.length()) {
      throw new IllegalArgumentException();
    }
    
    retVal = elemContent;
    return retVal;
  }


    /**
     * Min, max and default are all the empty string, since a path has no natural range.
     */
    public String getNaturalMin() {
        return NATURAL_DEFAULT;
    }

    public String getNaturalMax() {
        return NATURAL_DEFAULT;
    }

    public String getNaturalDefault() {
        return NATURAL_DEFAULT;
    }

    /**
     * Equal only when both share the same PropertyInfo instance and the paths match element by
     * element; file contents are not compared. A property of another class makes the cast throw
     * ClassCastException.
     */
    public boolean equals(Property property) {
        boolean retVal = false;
        if (this.getPropertyInfo() == ((FileProperty) property).getPropertyInfo()) {
            if (Arrays.equals(this.currentValue, ((FileProperty) property).currentValue)) {
                retVal = true;
            }
        }
        return retVal;
    }

    public Object clone() {
        FileProperty theCopy = (FileProperty) super.clone();
        // The cloned array is new but holds the same path strings, so replacing a path in the copy
        // leaves the original array untouched; both still name the same files.
        theCopy.currentValue = this.currentValue.clone();

        return theCopy;
    }

    public boolean fillPreparedStatement(java.sql.PreparedStatement
                                         statement, int varResIndex) {
        boolean retVal = true;
        try {
            // Binds only the first path; other indices go through fillPreparedStmtAtPropIndex.
            statement.setString(varResIndex, currentValue[0]);
        }
        catch (SQLException e) {
            Log.write("Error in fillPreparedStatement: unable to setBoolean",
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
                                               statement,int entityId, int index) {
      //MTODO - do error checking for index < 0
        boolean retVal = true;
        try {
            // Parameter positions are fixed: 1 is the entity id, 2 the value index, 3 the path
            // text.
            statement.setInt(1, entityId);
            statement.setInt(2, index);
            statement.setString(3, currentValue[index]);

        }
        catch (SQLException e) {
            Log.write("Error in fillPreparedStatement: unable to setBigDecimal",
                      "level=error");
            retVal = false;
        }
        return retVal;
    }

    protected boolean setValueFromProperty(Property inProperty){
        // Paths are copied and synched cleared only when they differ, so an identical source
        // leaves the sync state as it was; the result is true either way.
        if (!Arrays.equals(this.currentValue, ((FileProperty) inProperty).currentValue)) {
            this.currentValue = new String[((FileProperty) inProperty).currentValue.length];
            System.arraycopy(((FileProperty) inProperty).currentValue,0,this.currentValue,0,this.currentValue.length);
            synched = false;
        }

        return (true);
    }

    public String getType() {
        return this.TYPE;
    }
}
