/*
 * Holds a text property as an array of strings, one per index, and converts it to and from string,
 * byte, JDBC and backslash-space-separated forms. Writes arrive through setValueSpecific, either
 * as strings or as bytes that may first be translated through the property's enumerated-value map.
 * They end in setValuePrivate, which overwrites a slot or grows the array and fills any gap with
 * defaults from propertyInfo. Nearly every method dereferences currentValue, so the array has to
 * exist, for example via initFirstValue or populateWithDefault, before it is read or set.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;

import org.w3c.dom.Element;

public class TextString  extends AbstractProperty {
    
    /**
     * Name reported by getType; TextStringWithoutArray reports the same name.
     */
    private static String TYPE="TextString";

    /**
     * Substituted for null on set and returned as the natural min, max and default.
     */
    private static String NATURAL_DEFAULT = "";
    
    /**
     * One string per property index; its length is the number of values currently held.
     */
    private String[] currentValue;
    
    public TextString(PropertyInfo propertyInfo) {
        super(propertyInfo);
    }
    public TextString(PropertyInfo propertyInfo, boolean populateValues) {
        super(propertyInfo, populateValues);
    }

    public TextString(PropertyInfo propertyInfo, boolean populateValues, boolean synched) {
        super(propertyInfo, populateValues,synched);
    }
    public TextString(Element node) {
        super(node);
    }
    public TextString(Element node, boolean populateValues) {
        super(node, populateValues);
    }
    public TextString(Element node, boolean populateValues, boolean synched) {
        super(node, populateValues, synched);
    }

	public void initFirstValue(){
        // Starts with a single slot filled from the property's configured default.
        currentValue = new String[1];
        propertyInfo.initCurrentValuesWithDefault(currentValue);
	}
	
    public void populateWithDefault() {
        // Sizes the array to the declared count from PropertyInfo, with every slot taking the
        // default.
        currentValue = new String[getPropertyInfo().getCount()];
        propertyInfo.initCurrentValuesWithDefault(currentValue);
    }
    
	public String getValue() {
    	return getValue(0);
    }
    
    public String  getValue(int index) { 
		String value = "";
		// An out-of-range index, negative ones included, logs an error and returns the empty
		// string instead of throwing.
		if (index >= 0 && index < currentValue.length) {
			value = currentValue[index];
		}
		else {
			Log.write("ArrayOutofBounds in getValue(index) TextString class", "level=error");
		}
		return value;
    }
    
    public byte[] getValueByteArray(){
    	
    	// Concatenates each value's bytes with no separator, so values "ab" and "c" give three
    	// bytes and the boundaries are lost; the first pass sizes the result and the second copies
    	// into it.
    	int size = 0;
    	byte[][] bytes = new byte[currentValue.length][];
    	for (int i = 0; i < currentValue.length; i ++) {
    		bytes[i] = getValueByteArray (i);
    		size += bytes[i].length;
    	}
    	byte[] returnVal = new byte[size];
    	int dest = 0;
    	for (int i = 0; i < currentValue.length; i++) {
    		System.arraycopy (bytes[i], 0, returnVal, dest, bytes[i].length);
    		dest += bytes[i].length;
    	}
        return returnVal;
    }

    public int getPropSizeInBytes() {
        // Matches the 254-character width declared in getSqlType.
        return 254;
    }
    
    protected boolean validateLength(byte[] value) {
        
        return true;
    }
    
    public int getNoOfValues() {
    	return currentValue.length;
    }
    
    public byte[] getValueByteArray(int index) {
    	
    	byte[] returnVal = null;
		if (index >= 0 && index < currentValue.length) {
			// Encodes with the platform default charset; an out-of-range index returns null rather
			// than an empty array.
			returnVal = currentValue[index].getBytes();
		}
		else {
			returnVal = null;
			Log.write("ArrayOutofBounds in getValueByteArray(index) TextString class", "level=error");
		}
    	return returnVal;
    }

    /**
     * Returns 2 when the value changed, 1 when it already held that value, and 0 when
     * setValuePrivate threw IllegalArgumentException.
     */
    protected int setValueSpecific(String value, int index, boolean excludeFromValidation) {
    	
        int returnVal = 0;
        try {
            returnVal = setValuePrivate(value, index);

        } catch (IllegalArgumentException e) {
            Log.write("IllegalArgumentException in class TextString, method setValue() " + e.getMessage(), "level=error");
        }
        return returnVal;
    }
	private int setValuePrivate(String value, int index) {
		// 2: value changed, 1: value was already set
		int retVal = 2;
        if (value == null) {
        	value = NATURAL_DEFAULT;
        }

        // Three cases: overwrite in place, append one slot when index equals the length, or grow
        // past the end with defaults in between.
        if (index < currentValue.length) {
        	if (value.equals(currentValue[index]))
        		retVal = 1;
        	else
        		currentValue[index] = value;
        } else if (index == currentValue.length) {
        	String[] tempValue = new String[index+1];
        	System.arraycopy(currentValue, 0, tempValue, 0, index);
        	tempValue[index] = value;
        	currentValue = tempValue;
        	tempValue = null;
        } else {
        	// fill the current values and assign the value at index
        	// fill from current value length to index - 1 with their defaults
        	// put the value at the index specified
        	String[] tempValue = new String[index+1];
        	System.arraycopy(currentValue, 0, tempValue, 0, currentValue.length);
        	// Example: with length 2 and index 5 the new array has six slots; slots 2 to 4 take
        	// defaults and slot 5 the new value.
        	propertyInfo.initCurrentValuesWithDefault(tempValue, currentValue.length, index-1);
        	tempValue[index] = value;
        	currentValue = tempValue;
        	tempValue = null;
        }
	
        return retVal; 
	}
	/**
	 * Returns false only when the slot exists and already holds an equal value, two nulls counting
	 * as equal; any index beyond the array needs a set.
	 */
	private boolean isSetRequired(String value, int index) {
		boolean retVal = true;
        if (index < currentValue.length) {
            if (value == null && currentValue[index] == null) {
            	retVal = false;
            }
            else if (value != null && value.equals(currentValue[index])) {
            	retVal = false;
            }
        }
        return retVal;
	}
	
    protected int setValueSpecific (byte [] values, int index) {
    	
    	int retVal = 0;
    	// Decodes with the platform default charset.
    	String value = new String(values);
        Map eVMap = getPropertyInfo().getEnumeratedValues();
        if (eVMap == null) {
        	retVal=setValueSpecific(value, index, false);
        }
        else {
            // With an enumerated-value map the decoded text is treated as a key, and its mapped
            // string is stored with validation excluded; an unknown key changes nothing and
            // returns 0.
            if (eVMap.containsKey(value)) {
                retVal = setValueSpecific((String)eVMap.get(value), index, true);
            }
        }
    	return retVal;
    }
    
    public String getSqlType() {
        return "VARCHAR(254)";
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
	public boolean equals(Property property) {
        // Property info is compared by reference and the values element by element; the argument
        // must be a TextString or the cast throws ClassCastException.
        return (this.getPropertyInfo() == ((TextString)property).getPropertyInfo()) &&
        		Arrays.equals(this.currentValue, ((TextString)property).currentValue);
	}
	public Object clone()
    {
		try {
			TextString clone = (TextString)super.clone();
			// super.clone copies only the field reference, so the array is cloned to keep the
			// copy's values independent of this one.
			clone.currentValue = this.currentValue.clone();
			return clone;
		}
		catch (Throwable e){
			throw sneakyThrow(e);
		}
    }
	
	
	public boolean fillPreparedStatement(PreparedStatement preparedStatement, int parameterIndex) {
		boolean ret = true;
		try {
			// Only the first value is bound.
			preparedStatement.setString(parameterIndex, currentValue[0]);//TODO: take care of arrays
		}
		catch (SQLException sqe) {
			Log.write("Error in fillPreparedStatement: TextString ", "level=error");
			ret = false;
		}
		return ret;
	}
	
	public boolean fillPreparedStmtAtPropIndex(PreparedStatement preparedStatement, int propId, int propIndex) {
		boolean ret = true;
		try {
			// Parameter positions are fixed: 1 is the property id, 2 the index, 3 the value at
			// that index.
			preparedStatement.setInt(1, propId);
			preparedStatement.setInt(2, propIndex);
			preparedStatement.setString(3, currentValue[propIndex]);
		}
		catch (SQLException sqe) {
			Log.write("Error in fillPreparedStatement: TextString", "level=error");
			ret = false;
		}
		return ret;
	}
	
	public String getArrayValue() {
		StringBuffer sb = new StringBuffer();
		int numValues = getNoOfValues();
		for (int i=0; i<numValues; i++) {
			// Values a and b build "a\ b\ " and the last two characters are cut to give "a\ b";
			// with no values the result is empty.
			sb = sb.append(getValue(i)).append("\\ ");
		}
		if (sb.length() > 0) { //remove separator from last element
			return sb.substring(0,sb.length()-2);
		}
		return sb.toString();
	}
	
	
	/**
	 * Reverses getArrayValue: "a\ b" calls setValue("a", 0), then the text after the last
	 * separator goes to setValue("b", 1) once the loop ends. The first failed set is logged and
	 * stops the parse.
	 */
	public boolean setArrayValue(String values) {
		boolean flag = true;

		int index = 0;
		int previous = 0;
		int len = values.length();

		for (int i=0; i<len-1; i++) {
			// check for the separator (backslash followed by a space)
			// a separator in the last two characters leaves an empty last value
			char ch = values.charAt(i);
			char next = values.charAt(i+1);
			if ((ch == '\\' && next == ' ')) {
				flag = this.setValue(values.substring(previous, i), index);
				previous = i+2;
				index++;
			}

			if (!flag) {
				Log.write("Could not set value for " + this.getPropertyInfo().getType() + " at index " + i, "level=error");
				break;
			}

		}
		if (flag) {
			flag = this.setValue(values.substring(previous, len), index);
		}

		return flag;
	}

	protected boolean setValueFromProperty(Property prop) {
		// Copies into a fresh array so later edits to either property stay separate, and clears
		// synched only when the contents actually differ.
		if( !Arrays.equals(currentValue, ((TextString)prop).currentValue) ) {
			this.currentValue = new String[((TextString)prop).currentValue.length];
			System.arraycopy(((TextString)prop).currentValue, 0, this.currentValue, 0, this.currentValue.length);
			this.synched = false;
		}
		return true;
	}

	public String getType() {
		return TYPE;
	}
	public void resizeCurrrentValueArray(int maxNoOfValuesinDB) {
		
		// New slots take their defaults; a size above the declared count leaves the array untouched.
		if(maxNoOfValuesinDB <= getPropertyInfo().getCount()) {
			String[] tmp = new String[maxNoOfValuesinDB];
			// Example: with count 5, two values held and a new size of 4, both values are copied
			// and slots 2 and 3 take defaults; a size of 1 keeps only the first value.
			int copied = Math.min(currentValue.length, maxNoOfValuesinDB);
			System.arraycopy(currentValue, 0, tmp, 0, copied);
			if (copied < maxNoOfValuesinDB) {
				propertyInfo.initCurrentValuesWithDefault(tmp, copied, maxNoOfValuesinDB-1);
			}
			currentValue = tmp;
			tmp = null;
		}
	}

	// rethrows any throwable unchanged without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
