/*
 * Stores one or more signed 64-bit integers for a property in a long array. It converts them to
 * and from decimal strings, big-endian byte arrays and JDBC parameters. Writes come through the
 * two setValueSpecific overloads or setPropertyValueAsLong, which check the value with
 * propertyInfo, or with the enumerated-value map for bytes. They then pass it to setValuePrivate,
 * the only place that stores values and grows the array. initFirstValue or populateWithDefault
 * must run before any accessor, because each one reads currentValue's length; setters report 0 for
 * not set, 1 for unchanged and 2 for stored.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;

import org.w3c.dom.Element;

public class Int64s extends AbstractProperty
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
	 * One slot per value; setValuePrivate can grow it past getPropertyInfo().getCount(), while
	 * resizeCurrrentValueArray only resizes up to that count.
	 */
	private long[] currentValue;

	public Int64s(PropertyInfo mpi)
	{
		super(mpi);
	}

	public Int64s(PropertyInfo mpi, boolean firstInit)
	{
		super(mpi, firstInit);
	}

	public Int64s(PropertyInfo mpi, boolean firstInit, boolean defVal)
	{
		super(mpi, firstInit, defVal);
	}

	public Int64s(Element property)
	{
		super(property);
	}

	public Int64s(Element property, boolean populateValuesArray)
	{
		super(property, populateValuesArray);
	}

	public Int64s(Element property, boolean populateValuesArray, boolean hasUid)
	{
		super(property, populateValuesArray, hasUid);
	}

	public void initFirstValue()
	{
		// Only one slot is made here, whatever the property's count; later writes at higher
		// indices extend it.
		currentValue = new long[1];
		propertyInfo.initCurrentValuesWithDefault(currentValue);
	}

	public void populateWithDefault()
	{
		// One slot per configured count, each filled with the property's default by propertyInfo.
		currentValue = new long[getPropertyInfo().getCount()];
		propertyInfo.initCurrentValuesWithDefault(currentValue);
	}

	/**
	 *
	 * @return String
	 */
	public String getValue()
	{
		return getValue(0);
	}

	/**
	 *
	 * @param i
	 * @return String
	 */
	public String getValue(int i)
	{
		String ret = "";

		// An out-of-range index, negative ones included, gives an empty string plus an error log
		// instead of an exception.
		if(i >= 0 && i < currentValue.length)
		{
			ret = Long.toString(currentValue[i]);
		}
		else
		{
			Log.write("ArrayOutOfBounds, Method: getValue(index), Class Int64s", "level=error");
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
		return(currentValue.length);
	}

	/**
	 *
	 * @return Byte array representation of the Int64s object
	 */
	public byte[] getValueByteArray(int index)
	{
		byte[] ret = new byte[PROPERTY_SIZE_IN_BYTES];

		if(index >= 0 && index < currentValue.length)
		{
			// Big-endian: byte i is the value shifted right by 56 - 8*i and masked, so 258 becomes
			// 00 00 00 00 00 00 01 02 and -1 becomes eight FF bytes.
			for(int i = 0; i < ret.length; i++)
			{
				ret[i] = (byte)((currentValue[index] >> (PROPERTY_SIZE_IN_BITS - ((i + 1) * BYTE_SIZE_IN_BITS))) & 0xFF);
			}
		}
		else
		{
			ret = null;
			Log.write("ArrayOutOfBounds, Method: getValue(index), Class Int64s", "level=error");
		}

		return ret;
	}

	protected int setValueSpecific(String stringValue, int index, boolean rawValue)
	{
		// 0 means the value was not set
		int ret = 0;
		try
		{
			// Raw values bypass validateValue entirely; only a parse failure can reject them.
			if(rawValue)
			{
				ret = setValuePrivate(Long.decode(stringValue), index);
			}
			else
			{
				// The string equals its dot-replaced copy only when it has no '.', so integers
				// take Long.decode (which also accepts 0x, # and leading-0 octal forms) and
				// decimals take the double path.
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
					// The cast truncates toward zero, so "3.9" stores 3 and "-2.5" stores -2;
					// going through double also loses precision for magnitudes above 2^53.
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
			// NumberFormatException is a subclass of IllegalArgumentException, so unparsable text
			// ends up here and the method returns 0.
			Log.write("IllegalArgumentException in class Int64s, method setValue() " + iea.getMessage(), "level=error");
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

			// Each byte is read unsigned by adding 256 to negatives and weighted by 256 to the
			// power of its distance from the end, so {0x01, 0x02} gives 258; long multiplication
			// wraps, so eight FF bytes give -1.
			for (int i = 0; i < byteValue.length; i++)
			{
				temp = (long) byteValue[i];
				if (temp < 0)
				{
					temp += 256;
				}

				value += (temp) * (long) Math.pow(256, (byteValue.length - (i ) - 1));
			}

			// With an enumerated map, the value is accepted only if its decimal text is one of the
			// map's values, and validateValue is not consulted.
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
			Log.write("IllegalArgumentException in class Int64s, method setValue() " + iea.getMessage(), "level=error");
		}

		return ret;
	}

	private int setValuePrivate(long val, int index)
	{
		// 2 means the value was set, 1 that it was unchanged
		int ret = 2;

		// Three cases: overwrite an existing slot, append exactly one slot, or extend past the end
		// with default-filled gaps.
		if(index < currentValue.length)
		{
			if(val != currentValue[index])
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
			{ // add index to array
				long[]tmp = new long[index + 1];
				System.arraycopy(currentValue, 0, tmp, 0, index);
				tmp[index] = val;
				//	discard reference
				currentValue = tmp;
				tmp = null;
			}
			else
			{ //initializing array
				// Example: length 2 and index 5 give a six-slot array, slots 2 to 4 set to
				// defaults by propertyInfo and slot 5 holding val; the method still returns 2.
				long[]tmp = new long[index + 1];
				System.arraycopy(currentValue, 0, tmp, 0, currentValue.length);
				propertyInfo.initCurrentValuesWithDefault(tmp, currentValue.length, index -1);
				tmp[index] = val;
				currentValue = tmp;
				tmp = null;
			}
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
	 * @return String containing the minimum allowable Int64s value
	 */
	public String getNaturalMin()
	{
		return(NATURAL_MIN);
	}

	/**
	 *
	 * @return String containing the maximum allowable Int64s value
	 */
	public String getNaturalMax()
	{
		return(NATURAL_MAX);
	}

	/**
	 *
	 * @return String containing the default Int64s value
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
		// PropertyInfo is compared by reference and the arrays element by element; test must be an
		// Int64s or the cast throws.
		return (getPropertyInfo() == ((Int64s)test).getPropertyInfo() && Arrays.equals(this.currentValue, ((Int64s)test).currentValue));
	}

	public Object clone()
	{
		Int64s clonedObject = (Int64s) super.clone();
		// The array is copied so the clone and the original don't share value storage.
		clonedObject.currentValue = this.currentValue.clone();
		return clonedObject;
	}

	public boolean fillPreparedStatement(PreparedStatement ps, int index)
	{
		boolean ret = true;
		try
		{
			// Only the first value is bound; index is the statement's parameter position, not a
			// value index.
			ps.setLong(index, currentValue[0]);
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
			// Fixed parameter layout: 1 is uid, 2 is the value index, 3 is the value at that
			// index.
			ps.setInt(1,uid);
			ps.setInt(2,index);
			ps.setLong(3, currentValue[index]);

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
		// The other property's array is copied rather than shared, and synched is cleared only
		// when the contents differ; the method returns true either way.
		if(!Arrays.equals(currentValue, ((Int64s)property).currentValue))
		{
			currentValue = new long[((Int64s)property).currentValue.length];
			System.arraycopy(((Int64s)property).currentValue, 0, currentValue, 0, currentValue.length);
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
			// Unlike setValueSpecific, this never grows the array: an index outside the current
			// length is logged and 0 is returned.
			if(index >= 0 && index < currentValue.length)
			{
				if (propertyInfo.validateValue(value))
				{
					ret = setValuePrivate(value, index);
				}
			}
			else
			{
				throw new IllegalArgumentException("Invalid index in in class Int64s");
			}
		}
		catch (IllegalArgumentException iea)
		{
			Log.write("IllegalArgumentException in class Int64s, method setValue() " + iea.getMessage(), "level=error");
		}
		return ret;
	}
	
	public long getPropertyValueAsLong(int i)
	{
		// -1 is returned for a bad index, which matches a stored -1; only the log entry tells them
		// apart.
		long ret = -1;

		if(i >= 0 && i < currentValue.length)
		{
			ret = currentValue[i];
		}
		else
		{
			Log.write("ArrayOutOfBounds, Method: getValue(index), Class Int64s", "level=error");
		}

		return ret;
	}

	public void resizeCurrrentValueArray(int size) 
	{
		// Sizes above the configured count are ignored. Shrinking drops trailing values, and
		// growing leaves new slots at 0 because Java zero-fills long arrays, with no default
		// applied.
		if(size <= getPropertyInfo().getCount())
		{
			long[] tmp = new long[size];
			System.arraycopy(currentValue, 0, tmp, 0, Math.min(size, currentValue.length));
			//	discard reference
			currentValue = tmp;
			tmp = null;
		}
	}
}
