/*
 * Stores a single signed 64-bit integer for a property in a plain long field. It offers the same
 * index-based accessors, string and byte conversions and JDBC binding as the array-backed Int64s,
 * and getType even reports "Int64s". Readers and setPropertyValueAsLong accept only index 0, while
 * the setValueSpecific overloads pass their index to setValuePrivate, which does not read it.
 * Setters check the value with propertyInfo, or against the enumerated-value map for byte input,
 * and report 0 for not set, 1 for unchanged and 2 for stored.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import org.w3c.dom.Element;

/*
 * Int64s variant that holds a single value instead of an array.
 */
public class Int64sWithoutArray extends AbstractProperty
{
	private static String TYPE = "Int64s";

	private static final int PROPERTY_SIZE_IN_BITS = 64;
	private static final int PROPERTY_SIZE_IN_BYTES = 8;
	private static final int BYTE_SIZE_IN_BITS = 8;
	private static final int TWOS_COMPLEMENT = 256;
	private static final long MIN_INT64S = -9223372036854775808L;
	private static final long MAX_INT64S = 9223372036854775807L;

	private static final String NATURAL_MAX = Long.toString(MAX_INT64S);
	private static final String NATURAL_MIN = Long.toString(MIN_INT64S);
	private static final String NATURAL_DEFAULT = "0";

	/**
	 * Java gives it 0 until initFirstValue loads the property's default.
	 */
	private long currentValue;

	public Int64sWithoutArray(PropertyInfo mpi)
	{
		super(mpi);
	}

	public Int64sWithoutArray(PropertyInfo mpi, boolean firstInit)
	{
		super(mpi, firstInit);
	}

	public Int64sWithoutArray(PropertyInfo mpi, boolean firstInit, boolean defVal)
	{
		super(mpi, firstInit, defVal);
	}

	public Int64sWithoutArray(Element property)
	{
		super(property);
	}

	public Int64sWithoutArray(Element property, boolean populateValuesArray)
	{
		super(property, populateValuesArray);
	}

	public Int64sWithoutArray(Element property, boolean populateValuesArray, boolean hasUid)
	{
		super(property, populateValuesArray, hasUid);
	}

	public void initFirstValue()
	{
		// initCurrentValuesWithDefault fills an array, so a one-slot temporary carries the default
		// into the scalar field.
		long[] tempValue = new long[1];
		propertyInfo.initCurrentValuesWithDefault(tempValue);
		currentValue = tempValue[0];
		tempValue = null;
	}

	public void populateWithDefault()
	{
		// The configured count is ignored; only one value is ever held.
		initFirstValue();
	}

	public String getValue()
	{
		return Long.toString(currentValue);
	}

	public String getValue(int i)
	{
		String ret = "";

		// Any index but 0 gives an empty string and an error log.
		if(i != 0)	
		{
			Log.write("ArrayOutOfBounds, Method: getValue(index), Class Int64sWithoutArray", "level=error");
		}
		else
		{
			ret = getValue();			
		}

		return ret;
	}

	/**
	 *
	 *  @return The size of the property in bytes
	 */
	public int getPropSizeInBytes()
	{
		return(PROPERTY_SIZE_IN_BYTES);
	}

	/**
	 *
	 * @return Number of values making up the Int64s object
	 */
	public int getNoOfValues()
	{
		return 1;
	}

	/**
	 *
	 * @return Byte array representation of the Int64s object
	 */
	public byte[] getValueByteArray(int index)
	{
		byte[] ret = new byte[PROPERTY_SIZE_IN_BYTES];

		if(index == 0)
		{
			// Big-endian split, most significant byte first: 0x0102 becomes 00 00 00 00 00 00 01
			// 02.
			for(int i = 0; i < ret.length; i++)
			{
				ret[i] = (byte)((currentValue >> (PROPERTY_SIZE_IN_BITS - ((i + 1) * BYTE_SIZE_IN_BITS))) & 0xFF);
			}
		}
		else
		{
			ret = null;
			Log.write("ArrayOutOfBounds, Method: getValue(index), Class Int64sWithoutArray", "level=error");
		}

		return ret;
	}

	protected int setValueSpecific(String stringValue, int index, boolean rawValue)
	{
		// 0 means the value was not set
		int ret = 0;
		try
		{
			if(rawValue)
			{
				// Raw input skips validateValue; only a parse failure stops it.
				ret = setValuePrivate(Long.decode(stringValue), index);
			}
			else
			{
				// True only when the text has no '.', so integers go through Long.decode and
				// decimals through a truncating double parse ("7.8" stores 7).
				if (stringValue.equals(stringValue.replace('.', ' ')))
				{
					long val = Long.decode(stringValue);
					if (propertyInfo.validateValue(val))
					{
						ret = setValuePrivate(val, index);
					}
				}
				else
				{
					long val = (long) Double.parseDouble(stringValue);
					if (propertyInfo.validateValue(val))
					{
						ret = setValuePrivate(val, index);
					}
				}
			}
		}
		catch (IllegalArgumentException iea)
		{
			Log.write("IllegalArgumentException in class Int64sWithoutArray, method setValue() " + iea.getMessage(), "level=error");
		}
		return ret;
	}

	protected int setValueSpecific(byte[] byteValue, int index)
	{
		int ret = 0;

		try
		{
			long value = 0;
			long temp;

			// Unsigned big-endian accumulation: {0x01, 0x00} gives 256; with eight bytes, long
			// overflow wraps, so a leading byte of 0x80 or more yields a negative value.
			for (int i = 0; i < byteValue.length; i++)
			{
				temp = (long) byteValue[i];
				if (temp < 0)
				{
					temp += 256;
				}

				value += (temp) * (long) Math.pow(256, (byteValue.length - (i ) - 1));
			}

			// When enumerated values exist, the value's decimal text must be among the map's
			// values, and range validation is skipped.
			Map map = this.getPropertyInfo().getEnumeratedValues();
			if (map == null)
			{
				if (propertyInfo.validateValue(value))
				{
					ret = setValuePrivate(value, index);
				}
			}
			else
			{
				if (map.containsValue(Long.toString(value)))
				{
					ret = setValuePrivate(value, index);
				}
			}
		}
		catch (IllegalArgumentException iea)
		{
			Log.write("IllegalArgumentException in class Int64sWithoutArray, method setValue() " + iea.getMessage(), "level=error");
		}

		return ret;
	}

	/**
	 * index is not read, so a call with any index writes the single value.
	 */
	private int setValuePrivate(long val, int index)
	{
		// 2 means the value was set, 1 that it was unchanged
		int ret = 2;


		if(currentValue != val)
		{
			currentValue = val;
		}
		else
		{
			//value is the same as previous
			ret = 1;
		}

		return ret;
	}

	/**
	 *
	 * @return NUMERIC
	 */
	public String getSqlType()
	{
		return("NUMERIC");
	}

	/**
	 *
	 * @return String containing the minimum allowable Int64sWithoutArray value
	 */
	public String getNaturalMin()
	{
		return(NATURAL_MIN);
	}

	/**
	 *
	 * @return String containing the maximum allowable Int64sWithoutArray value
	 */
	public String getNaturalMax()
	{
		return(NATURAL_MAX);
	}

	/**
	 *
	 * @return String containing the default Int64sWithoutArray value
	 */
	public String getNaturalDefault()
	{
		return(NATURAL_DEFAULT);
	}

	/**
	 *
	 * @param test
	 * @return boolean indicating if the 2 objects contain the same value
	 */
	public boolean equals(Property test)
	{
		// Equal only when both share the same PropertyInfo instance and hold the same number.
		return (getPropertyInfo() == ((Int64sWithoutArray)test).getPropertyInfo() && currentValue == ((Int64sWithoutArray)test).currentValue);
	}

	public Object clone()
	{
		Int64sWithoutArray clonedObject = (Int64sWithoutArray) super.clone();
		clonedObject.currentValue = currentValue;
		return clonedObject;
	}

	public boolean fillPreparedStatement(PreparedStatement ps, int index)
	{
		boolean ret = true;
		try
		{
			// Bound as a long, so the full 64-bit value is kept.
			ps.setLong(index, currentValue);
		}
		catch (SQLException e)
		{
			Log.write("Error in fillPreparedStatement: unable to setLong", "level=error");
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
			// Parameter 2 gets the caller's index, yet parameter 3 always gets the single value.
			ps.setInt(2,index);
			ps.setLong(3, currentValue);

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
		// synched is cleared only on a real change; the return is always true.
		if(currentValue != ((Int64sWithoutArray)property).currentValue)
		{
			currentValue = ((Int64sWithoutArray)property).currentValue;
			synched = false;
		}
		return(ret);
	}

	public String getType()
	{
		return TYPE;
	}

	public int setPropertyValueAsLong(long value, int index)
	{
		int ret = 0;

		try
		{
			// Only index 0 is accepted; any other index throws inside the try, is logged, and
			// leaves the result at 0.
			if(index == 0)
			{
				if (propertyInfo.validateValue(value))
				{
					ret = setValuePrivate(value, index);
				}
			}
			else
			{	
				throw new IllegalArgumentException("Invalid index in in class Int64sWithoutArray, Index must be 0");
			}
		}
		catch (IllegalArgumentException iea)
		{
			Log.write("IllegalArgumentException in class Int64sWithoutArray, method setValue() " + iea.getMessage(), "level=error");
		}
		return ret;
	}

	public long getPropertyValueAsLong(int i)
	{
		// -1 signals a non-zero index but is also a storable value; the log entry is the only
		// difference.
		long ret = -1;

		if(i != 0)	
		{
			Log.write("ArrayOutOfBounds, Method: getValue(index), Class Int64sWithoutArray", "level=error");
		}
		else
		{
			ret = currentValue;			
		}

		return ret;
	}
}
