/*
 * Holds a text property as one string while offering the same indexed interface as the array-based
 * TextString, so index 0 is the only slot readers accept. Writes pass through setValueSpecific,
 * optionally via the enumerated-value map, into setValuePrivate, which replaces the single value
 * whatever the index. The value is read directly by most methods, so initFirstValue or
 * populateWithDefault has to set it before use.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import org.w3c.dom.Element;

public class TextStringWithoutArray extends AbstractProperty {
    
    private static String TYPE="TextString";

    private static String NATURAL_DEFAULT = "";
    
    /**
     * The single value; readers reject any index other than 0.
     */
    private String currentValue;
    
    public TextStringWithoutArray(PropertyInfo propertyInfo) {
        super(propertyInfo);
    }
    public TextStringWithoutArray(PropertyInfo propertyInfo, boolean populateValues) {
        super(propertyInfo, populateValues);
    }

    public TextStringWithoutArray(PropertyInfo propertyInfo, boolean populateValues, boolean synched) {
        super(propertyInfo, populateValues,synched);
    }
    public TextStringWithoutArray(Element node) {
        super(node);
    }
    public TextStringWithoutArray(Element node, boolean populateValues) {
        super(node, populateValues);
    }
    public TextStringWithoutArray(Element node, boolean populateValues, boolean synched) {
        super(node, populateValues, synched);
    }

	public void initFirstValue(){
        // Reuses the array-based default initialiser through a one-slot temporary array.
        String [] tempValue = new String[1];
        propertyInfo.initCurrentValuesWithDefault(tempValue);
        this.currentValue = tempValue[0];
        tempValue = null;
	}
	
    public void populateWithDefault() {
        // Only one value is ever held, so the declared count plays no part.
        initFirstValue();
    }
    
	public String getValue() {
    	return getValue(0);
    }
    
    public String  getValue(int index) { 
		String value = "";
		// Any index but 0 logs an error and returns the empty string.
		if (index != 0) {
			Log.write("ArrayOutofBounds in getValue(index) TextStringWithoutArray class", "level=error");
		}
		else {
			value = currentValue;
		}
		return value;
    }
    
    public byte[] getValueByteArray(){        
    	// Unlike the array form, this is just the one value's bytes in the platform default
    	// charset.
    	return getValueByteArray (0);
    }

    public int getPropSizeInBytes() {
        return 254;
    }
    
    protected boolean validateLength(byte[] value) {
        
        return true;
    }
    
    public int getNoOfValues() {
    	// Fixed at one regardless of the declared count.
    	return 1;
    }
    
    public byte[] getValueByteArray(int index) {
    	
    	byte[] returnVal = null;
		// Any index but 0 logs an error and returns null.
		if (index != 0) {
			Log.write("ArrayOutofBounds in getValueByteArray(index) TextStringWithoutArray class", "level=error");
		}
		else {
			returnVal = currentValue.getBytes();
		}
    	return returnVal;
    }

    /**
     * Returns 2 when the value changed, 1 when it was already equal, and 0 when setValuePrivate
     * threw IllegalArgumentException.
     */
    protected int setValueSpecific(String value, int index, boolean excludeFromValidation) {
    	
        int returnVal = 0;
        try {
            returnVal = setValuePrivate(value, index);

        } catch (IllegalArgumentException e) {
            Log.write("IllegalArgumentException in class TextStringWithoutArray, method setValue() " + e.getMessage(), "level=error");
        }
        return returnVal;
    }
	private int setValuePrivate(String value, int index) {
        // 2: value changed, 1: value was already set
        int retVal = 2;
        if (value == null) {
        	value = NATURAL_DEFAULT;
        }

        // The index is not consulted, so a set at any index compares against and overwrites the
        // single value.
        if (this.currentValue.equals(value))
        	retVal = 1;
        else
        	this.currentValue = value;
        
        return retVal;
	}
	private boolean isSetRequired(String value, int index) {
		boolean retVal = true;
        // Only index 0 is compared; any other index reports that a set is needed.
        if (index == 0) {
            if (value == null && currentValue == null) {
            	retVal = false;
            }
            else if (value != null && value.equals(currentValue)) {
            	retVal = false;
            }
        }
        return retVal;
	}
	
    protected int setValueSpecific (byte [] values, int index) {
    	
    	int retVal = 0;
    	// Decodes with the platform default charset; with an enumerated-value map the text is a
    	// key and its mapped string is stored, while an unknown key changes nothing and returns 0.
    	String value = new String(values);
        Map eVMap = getPropertyInfo().getEnumeratedValues();
        if (eVMap == null) {
        	retVal=setValueSpecific(value, index, false);
        }
        else {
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
        // Property info is compared by reference and the text by equals; the argument must be a
        // TextStringWithoutArray or the cast throws ClassCastException.
        return (this.getPropertyInfo() == ((TextStringWithoutArray)property).getPropertyInfo()) &&
        		this.currentValue.equals(((TextStringWithoutArray)property).currentValue);
	}
	public Object clone()
    {
		try {
			TextStringWithoutArray clone = (TextStringWithoutArray)super.clone();
			// The one-element array copy hands the clone the same String reference; String is
			// immutable, so neither object can change the other's value through it.
			String []temp = new String[1];
			temp[0]=this.currentValue;
			String [] clonedTemp= temp.clone();
			clone.currentValue = clonedTemp[0];
			temp = null;
			clonedTemp = null;
			return clone;
		}
		catch (Throwable e){
			throw sneakyThrow(e);
		}
    }
	public boolean fillPreparedStatement(PreparedStatement preparedStatement, int parameterIndex) {
		boolean ret = true;
		try {
			preparedStatement.setString(parameterIndex, currentValue);
		}
		catch (SQLException sqe) {
			Log.write("Error in fillPreparedStatement: TextStringWithoutArray ", "level=error");
			ret = false;
		}
		return ret;
	}
	public boolean fillPreparedStmtAtPropIndex(PreparedStatement preparedStatement, int propId, int propIndex) {
		boolean ret = true;
		try {
			// The value bound at position 3 is always the single string, whatever propIndex says.
			preparedStatement.setInt(1, propId);
			preparedStatement.setInt(2, propIndex);
			preparedStatement.setString(3, currentValue);
		}
		catch (SQLException sqe) {
			Log.write("Error in fillPreparedStatement: TextStringWithoutArray", "level=error");
			ret = false;
		}
		return ret;
	}
	
	public String getArrayValue() {
		// Only one value exists, so no separator is added.
		return currentValue;
	}
	
	
	public boolean setArrayValue(String values) {
		
		boolean flag = true;
		int index = 0;
		int previous = 0;
		int len = values.length();

		// The loop stops two characters short, so a backslash-space at the very end stays part of
		// the last value: "a\ " is set whole at index 0.
		for (int i=0; i<len-2; i++) {
			// check for the separator (backslash followed by a space)
			// last two character cannot have separator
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
		// Copying the reference is enough for an immutable String; synched is cleared only when
		// the text differs.
		if( !currentValue.equals(((TextStringWithoutArray)prop).currentValue) ) {
			
			this.currentValue=((TextStringWithoutArray)prop).currentValue;
			
			this.synched = false;
		}
		return true;
	}

	public String getType() {
		return TYPE;
	}

	// rethrows any throwable unchanged without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
