/*
 * Stores one or more unsigned 64-bit integers, 0 to 2^64-1, for a property as a BigInteger array,
 * which holds values above Long.MAX_VALUE. String input is parsed by getBigInt, and byte input is
 * read as eight unsigned big-endian bytes. Both are checked with propertyInfo or the
 * enumerated-value map before the private setValue stores them and grows the array as needed.
 * Values go out as decimal strings, fixed eight-byte arrays or string JDBC parameters;
 * initFirstValue or populateWithDefault must run first, since the accessors read currentValue.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;

import org.w3c.dom.Element;

public class Int64u extends AbstractProperty
{
	private static String TYPE = "Int64u";

	private static final int PROPERTY_SIZE_IN_BYTES = 8;

	private static final String NATURAL_DEFAULT = "0";
	private static final String NATURAL_MIN = "0";
	/**
	 * 2^64 - 1, that is 18446744073709551615.
	 */
	private static final String NATURAL_MAX = new BigInteger("FFFFFFFFFFFFFFFF", 16).toString();

	/**
	 * One BigInteger per value; the field is public, so other code can read or replace it
	 * directly.
	 */
	public BigInteger[] currentValue;

	public Int64u(PropertyInfo mpi)
	{
		super(mpi);
	}

	public Int64u(PropertyInfo mpi, boolean firstInit)
	{
		super(mpi, firstInit);
	}

	public Int64u(PropertyInfo mpi, boolean firstInit, boolean defVal)
	{
		super(mpi, firstInit, defVal);
	}

	public Int64u(Element property)
	{
		super(property);
	}
	
	public Int64u(Element property, boolean populateValuesArray)
	{
		super(property, populateValuesArray);
	}

	public Int64u(Element property, boolean populateValuesArray, boolean hasUid)
	{
		super(property, populateValuesArray, hasUid);
	}

	public void initFirstValue()
	{
		currentValue = new BigInteger[1];
		propertyInfo.initCurrentValuesWithDefault(currentValue);
	}

	public void populateWithDefault()
	{
		currentValue = new BigInteger[getPropertyInfo().getCount()];
		propertyInfo.initCurrentValuesWithDefault(currentValue);
	}

	public String getValue()
	{
		return(getValue(0));
	}

	public String getValue(int i)
	{
		String ret = "";

		if(i >= 0 && i < currentValue.length)
		{
			ret = currentValue[i].toString();
		}
		else
		{
			Log.write("ArrayOutofBounds in getValue(index) Int64u class", "level=error");
		}

		return(ret);
	}

	public int getPropSizeInBytes()
	{
		return(PROPERTY_SIZE_IN_BYTES);
	}

	public int getNoOfValues()
	{
		return(currentValue.length);
	}


	public byte[] getValueByteArray(int index)
	{
		byte[] ret = null;
		byte[] current = {0,0,0,0,0,0,0,0};

		if(index >= 0 && index < currentValue.length)
		{
			// toByteArray is minimal two's complement, so values of 2^63 and up carry an extra
			// leading zero byte (nine bytes) and small values come out shorter than eight.
			ret = currentValue[index].toByteArray();
			// keep only the low 8 bytes when a sign byte was added
			if (ret.length >= 9)
			{
				int j = ret.length - 1;
				for (int i = 7; i >= 0; i--)
				{
					current[i] = ret[j--];
				}
			}
			else
			{
				// Short results are right-aligned with zero padding: 255 gives {00, FF} from
				// toByteArray and ends as 00 00 00 00 00 00 00 FF.
				System.arraycopy(ret, 0, current, 8 - ret.length, ret.length );
			}
			ret = current;
			current = null;
		}
		else
		{
			ret = null;
			Log.write("ArrayOutofBounds in getValueByteArray(index) Int64u class", "level=error");
		}

		return(ret);
	}

	protected int setValueSpecific(String stringValue, int index, boolean rawValue)
	{
		// 0 means the value was not set
		int ret = 0;
		try
		{
			// Parsing happens before the raw check, so raw and validated input accept the same
			// formats.
			BigInteger t = getBigInt(stringValue);
	
			if(rawValue)
			{
				ret = setValue(t, index);
			}
			else
			{
				if (this.propertyInfo.validateValue(t))
				{
					ret = this.setValue(t, index);
				}
			}
		}
		catch (IllegalArgumentException iea)
		{
			Log.write("IllegalArgumentException in class Int64u, method setValue() " + iea.getMessage(), "level=error");
		}

		return(ret);
	}

	protected int setValueSpecific(byte[] byteValue, int index)
	{
		int ret = 0;
		try
		{
			byte[] tempBytes = {0,0,0,0,0,0,0,0,0};
	
			//assume passed array is exactly 8 bytes long
			System.arraycopy(byteValue, 0, tempBytes, 1, PROPERTY_SIZE_IN_BYTES);
	
			Map map = this.getPropertyInfo().getEnumeratedValues();
			BigInteger temp = new BigInteger(tempBytes);
	
			if (map == null)
			{
				if (this.propertyInfo.validateValue(temp))
				{
					ret = setValue(temp, index);
				}
			}
			else
			{
				// With enumerated values present, the decimal text must match one of the map's
				// values; range validation is skipped.
				if (map.containsValue(temp.toString()))
				{
					ret = this.setValue(temp, index);
				}
			}
		}
		catch (IllegalArgumentException iea)
		{
			Log.write("IllegalArgumentException in class Int64u, method setValue() " + iea.getMessage(), "level=error");
		}

		return(ret);
	}

	private int setValue(BigInteger val, int index)
	{
		// 2 means the value was set, 1 that it was unchanged
		int ret = 2;

		// Same three cases as the signed array version: overwrite, append one slot, or extend with
		// defaults filling slots from the old length to index - 1.
		if(index < currentValue.length)
		{
			if(!val.equals(currentValue[index]))
			{
				currentValue[index] = val;
			}
			else
			{
				//value is the same as previous
				ret = 1;
			}
		}
		else
		{
			if(index == currentValue.length)
			{
				//add index to array
				BigInteger[] tmp = new BigInteger[index + 1];
				System.arraycopy(currentValue, 0, tmp, 0, index);
				tmp[index] = val;
				//	discard reference
				currentValue = tmp;
				tmp = null;
			}
			else
			{ //initializing array
				BigInteger[] tmp = new BigInteger[index + 1];
				System.arraycopy(currentValue, 0, tmp, 0, currentValue.length);
				propertyInfo.initCurrentValuesWithDefault(tmp, currentValue.length, index -1);
				tmp[index] = val;
				currentValue = tmp;
				tmp = null;
			}
		}

		return(ret);
	}

	public String getSqlType()
	{
		return("NUMERIC");
	}

	public String getNaturalMin()
	{
		return(NATURAL_MIN);
	}

	public String getNaturalMax()
	{
		return(NATURAL_MAX);
	}

	public String getNaturalDefault()
	{
		return(NATURAL_DEFAULT);
	}

	public boolean equals(Property test)
	{
		return(getPropertyInfo() == ((Int64u)test).getPropertyInfo() && Arrays.equals(this.currentValue, ((Int64u)test).currentValue));
	}

	public synchronized Object clone()
	{
		Int64u clonedObject = (Int64u) super.clone();
		// Only the array is copied; BigInteger is immutable, so the shared elements can't change
		// under either copy.
		clonedObject.currentValue = this.currentValue.clone();
		return(clonedObject);
	}

	private BigInteger getBigInt(String value)
	{
		BigInteger x;
		int vLength = value.length();
		int base = 10;
		String numericvalue = value;
		// Prefix rules: "#1F" and "0x1F" give 31 in base 16, "017" gives 15 in base 8, and a lone
		// "0" stays base 10; an empty string throws, and bad digits make the BigInteger
		// constructor throw NumberFormatException.
		if (value.startsWith("#") && vLength > 1)
		{
			base = 16;
			numericvalue = value.substring(1);
		}
		else if (value.startsWith("0x") && vLength > 2)
		{
			base = 16;
			numericvalue = value.substring(2);
		}
		else if (value.startsWith("0") && vLength > 1)
		{
			base = 8;
			numericvalue = value.substring(1);
		}
		else if (vLength <= 0)
		{
			throw new IllegalArgumentException();
		}

		x = new BigInteger(numericvalue, base);
		return(x);
	}

	public boolean fillPreparedStatement(PreparedStatement ps, int index)
	{
		boolean ret = true;
		try
		{
			// Bound as decimal text of the first value only, since the top of the range exceeds
			// what setLong can carry.
			ps.setString(index, getValue());
		}
		catch (SQLException e)
		{
			Log.write("Error in fillPreparedStatement: unable to setBigDecimal", "level=error");
			ret = false;
		}

		return ret;
	}

	public boolean fillPreparedStmtAtPropIndex(PreparedStatement ps, int uid, int index)
	{
		boolean ret = true;
		try
		{
			ps.setInt(1,uid);
			ps.setInt(2,index);
			// getValue returns an empty string for a bad index, so that is what gets bound as
			// parameter 3.
			ps.setString(3, getValue(index));

		}
		catch (SQLException e)
		{
			Log.write("Error in fillPreparedStatement: unable to setBigDecimal", "level=error");
			ret = false;
		}
		return ret;
	}

	protected boolean setValueFromProperty(Property property)
	{
		boolean ret = true;
		// Copies the other array's references when contents differ and clears synched; always
		// returns true.
		if(!Arrays.equals(currentValue, ((Int64u)property).currentValue))
		{
			currentValue = new BigInteger[((Int64u)property).currentValue.length];
			System.arraycopy(((Int64u)property).currentValue, 0, currentValue, 0, currentValue.length);
			synched = false;
		}
		return(ret);
	}

	public String getType()
	{
		return TYPE;
	}
	
	public void resizeCurrrentValueArray(int size) 
	{
		if(size <= getPropertyInfo().getCount())
		{
			BigInteger[] tmp = new BigInteger[size];
			System.arraycopy(currentValue, 0, tmp, 0, Math.min(size, currentValue.length));
			// Unlike Int64s, new slots get the property's defaults: length 2 resized to 4 fills
			// slots 2 and 3; sizes above the configured count are ignored.
			if(size > currentValue.length)
			{
				propertyInfo.initCurrentValuesWithDefault(tmp, currentValue.length, size - 1);
			}
			//	discard reference
			currentValue = tmp;
			tmp = null;
		}
	}

}
