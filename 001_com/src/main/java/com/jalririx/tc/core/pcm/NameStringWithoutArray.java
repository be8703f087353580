/*
 * Holds one string that is also the name of the parent property container, so a change is stored
 * only after the parent accepts it through setNameProperty. Index 0 is the only valid slot: any
 * other index logs an error and gives back "" or null. Byte input is decoded to a String and, when
 * enumerated values exist, mapped through them before going down the same String path. Its value
 * is bound to SQL statements as a VARCHAR(254) column.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import org.w3c.dom.Element;

// PropertyTag Tag Description
// String    <NameString> string value of the name field of the PropertyContainer </NameString>

// This class is same as TextString class except we have implemented here our
// version of setValue() which also sets the name of the propertyContainer
public class NameStringWithoutArray extends AbstractProperty
{
	private static String TYPE = "NameString";
	private static String NATURAL_DEFAULT = "";
	/**
	 * The single stored value. It is null until initFirstValue or a setter runs, and equals,
	 * getValueByteArray and setValueFromProperty call methods on it without a null check.
	 */
	private String currentValue;

	public NameStringWithoutArray(PropertyInfo propInfo)
	{
		super(propInfo);
	}

	public NameStringWithoutArray(PropertyInfo propInfo, boolean initWithDefaults)
	{
		super(propInfo, initWithDefaults);
	}

	public NameStringWithoutArray(PropertyInfo propInfo, boolean initWithDefaults, boolean ignoreSanityCheckForInitValue)
	{
		super(propInfo, initWithDefaults, ignoreSanityCheckForInitValue);
	}

	public NameStringWithoutArray(Element propElement)
	{
		super(propElement);
	}

	public NameStringWithoutArray(Element propElement, boolean initWithDefaults)
	{
		super(propElement, initWithDefaults);
	}

	public NameStringWithoutArray(Element propElement, boolean initWithDefaults, boolean ignoreSanityCheckForInitValue)
	{
		super(propElement, initWithDefaults, ignoreSanityCheckForInitValue);
	}

	public void initFirstValue()
	{
		// A one-element array lets propertyInfo write the default into slot 0, which is then
		// copied into currentValue.
		String[] value = new String[1];
        propertyInfo.initCurrentValuesWithDefault(value);


        currentValue = value[0];

        value = null;
	}

    public void populateWithDefault()
    {
        initFirstValue();
    }

    public String getValue()
    {
        return getValue(0);
    }

    public String getValue(int index)
    {
        // An index other than 0 logs the error and returns "", so callers cannot tell it apart
        // from an empty name.
        String value = "";
        if(index != 0)
            Log.write("ArrayOutofBounds in getValue(index) NameStringWithoutArray class","level=error");
        else
            value = currentValue;

        return value;
    }

    public byte[] getValueByteArray()
    {
        return getValueByteArray(0);
    }

    /**
     * The fixed 254 matches the VARCHAR(254) column in getSqlType. validateLength accepts any
     * length.
     */
    public int         getPropSizeInBytes(){return 254;}
    protected boolean  validateLength(byte[]value)     {  return true;  }

    public int getNoOfValues()
    {
        return 1;
    }
    public byte[] getValueByteArray(int index)
    {
        // An index other than 0 returns null. Index 0 encodes with the platform default charset.
        byte[] value = null;
        if(index != 0)
            Log.write("ArrayOutofBounds in getValueByteArray(index) NameStringWithoutArray class","level=error");
        else
            value = currentValue.getBytes();
        return value;
    }

    /**
     * The index is not checked here, and fromEnumeration is ignored. An IllegalArgumentException
     * is logged and the method returns 0.
     */
    protected int setValueSpecific(String sst, int index, boolean fromEnumeration)
    {
        // no enumerations validation done
        int ret = 0;
        try
        {
            ret = setValuePrivate(sst,index);

        }
        catch (IllegalArgumentException iae)
        {
            Log.write("IllegalArgumentException in class NameStringWithoutArray, method setValue() " +
                    iae.getMessage(), "level=error");
        }
        return ret;
    }

    // returns 0 on failure, 1 if the value is unchanged, 2 if it was set
    private int setValuePrivate(String sst, int index)
    {
        // Example: current "A", sst "B", parent present. If setNameProperty("B") returns true,
        // currentValue becomes "B" and the result is 2. If it returns false, "A" stays and the
        // result is 0.
        int ret = 2;
        if(sst == null)
        {
            Log.write("Can not set name to null", "level=error");
            return 0;
        }

        //should not match anything else in the project, at this point we don't do that check

        if (sst.equals(currentValue))
        {
            ret = 1;
        }
        else if(getParentPC()!= null)
        {
            // The parent must accept the name before it is stored, so the property never keeps a
            // name its container refused. The parent must be an AbstractPropertyContainer, or the
            // cast throws ClassCastException.
            if(!((AbstractPropertyContainer) getParentPC()).setNameProperty(sst))
                ret = 0;
            else
                currentValue = sst;
        }
        else
            currentValue = sst;
        return ret;
    }

    private boolean isSetRequired(String sst, int index)
    {
        boolean isSetRequired = true;
        if(index == 0)
        {
            if (sst == null && currentValue == null)
                isSetRequired = false;
            else if (sst != null && sst.equals(currentValue))
                isSetRequired = false;
        }

        return isSetRequired;
    }

    /**
     * Writes directly, skipping the null check, the parent's setNameProperty and the return codes.
     */
    protected void set(String value)
    {
        currentValue = value;
    }

    protected int setValueSpecific(byte[] value, int arrayIndex)
    {
        int ret = 0;
        // Decoded with the platform default charset.
        String sst = new String(value);

        // let name validation happen in setName() ?

        // done for some sort of TextString validation, we might record under LegalTexts
        Map enums = getPropertyInfo().getEnumeratedValues();
        // Example: enums {"a" -> "Alpha"}. The bytes "a" store "Alpha". The bytes "b" match no
        // key, leave ret at 0 and change nothing.
        if(enums == null)
            ret =  this.setValueSpecific(sst,arrayIndex,false);
        else
        {
            if(enums.containsKey(sst))
            {
                sst = (String) enums.get(sst);
                ret = this.setValueSpecific(sst,arrayIndex,true);
            }
        }

        return ret;
    }

    public String getSqlType()
    {
        return "VARCHAR(" + 254 + ")";
    }

    public String getNaturalMin()
    {
        return NATURAL_DEFAULT;
    }

    public String getNaturalMax()
    {
        return NATURAL_DEFAULT;
    }

    public String getNaturalDefault()
    {
        return NATURAL_DEFAULT;
    }

    public boolean equals(Property prop)
    {

            // PropertyInfo is compared by reference. Any other Property subtype throws
            // ClassCastException.
            return this.getPropertyInfo()==((NameStringWithoutArray)prop).getPropertyInfo() &&
                (this.currentValue.equals(((NameStringWithoutArray)prop).currentValue));

    }

    public Object clone()
   {
        try
        {
            NameStringWithoutArray sst = (NameStringWithoutArray) super.clone();
            String[] arrayOfCurrentValue = new String[1];
            arrayOfCurrentValue[0] = this.currentValue;
            // Cloning the array copies only the reference, so the clone shares the same immutable
            // String.
            sst.currentValue = arrayOfCurrentValue.clone()[0];
            arrayOfCurrentValue = null;
            return sst;
        }
        catch (Throwable t)
        {
            // Any Throwable, including CloneNotSupportedException, is rethrown unchanged even
            // though clone declares none.
            throw sneakyThrow(t);
        }
    }


	public boolean fillPreparedStatement(PreparedStatement pst, int charParaIndex)
	{
        boolean returnValue = true;
        try
        {
			pst.setString(charParaIndex, currentValue);
		}
		catch(SQLException sqle)
		{
			Log.write("Error in fillPreparedStatement: NameStringWithoutArray ", "level=error");
			returnValue = false;
		}
		return returnValue;
	}

    public boolean fillPreparedStmtAtPropIndex( PreparedStatement pst, int propIndex, int index)
    {
        boolean returnValue = true;
	    try
	    {
	        // A fixed parameter layout: position 1 is the property index, 2 the value index, 3 the
	        // name.
	        pst.setInt(1, propIndex);
	        pst.setInt(2, index);
			pst.setString(3, currentValue);
		}
		catch(SQLException sqle)
		{
			Log.write("Error in fillPreparedStatement: NameStringWithoutArray","level=error");
			returnValue = false;
		}
		return returnValue;
    }

    public String getArrayValue()
    {
         return currentValue;
    }

    /**
     * Splits on backslash-space and sets each segment at the next index. Example: "ab\ cd" calls
     * setValue("ab", 0), then setValue("cd", 1) for the tail.
     */
    public boolean setArrayValue(String value)
    // instance specific breaking point in array
    {
        boolean retValue = true;
        int j =0;

        int len = value.length();
        int start = 0;
        String stValue;
        char c1;
        char c2;

        for(int i = 0; i < len - 2; i++)
        {
            if((c1 = value.charAt(i)) == '\\' && (c2 = value.charAt(i+1)) == ' ')
            {
                stValue = value.substring(start, i);

                retValue = this.setValue(stValue, j);

                start = i + 2;

                j++;
            }
            // The first failed segment stops the scan, and the trailing segment is then skipped.
            if(!retValue){
		    Log.write("Could not set value for " + getPropertyInfo().getType() + " at index " +i, "level=error");
		    break;
		    }
        }

        if(retValue)
        {
            stValue = value.substring(start, len);
            retValue = this.setValue(stValue, j);
        }

        return retValue;
    }

    protected boolean setValueFromProperty(Property prop)
    {
        // Copies straight from the other property without the parent's name check. It marks the
        // property unsynched only when the value actually changes.
        if(!currentValue.equals(((NameStringWithoutArray)prop).currentValue))
        {
            this.currentValue = ((NameStringWithoutArray)prop).currentValue;
            this.synched = false;
        }

        return true;
    }

    public String getType()
    {
        return TYPE;
    }

    // rethrows the exception unchanged, checked or not
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The unchecked cast to T lets a checked Throwable pass the compiler undeclared. The
        // RuntimeException return type lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }
}
