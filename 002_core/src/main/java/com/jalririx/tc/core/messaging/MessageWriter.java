/*
 * Serializes values and command headers into the buffer of one Message. Primitive values, strings
 * and variable-length ints go straight to the message's ExpandableByteBuffer. The format methods
 * pass a command type, a subtype and an object handle on to Message.formatCommand. writeProperty
 * and writeObject choose an encoding from property metadata or a DataType, adding a presence flag
 * for nullable values. Arrays and composite types are handed this writer through their own
 * toMessage methods. The writer keeps no state beyond the message and its buffer, so bytes land in
 * the order the calls are made.
 */
package com.jalririx.tc.core.messaging;

import com.jalririx.tc.core.datatypes.ChartPoint;
import com.jalririx.tc.core.datatypes.ChassisSlotPort;
import com.jalririx.tc.core.datatypes.EventMessage;
import com.jalririx.tc.core.datatypes.Handle;
import com.jalririx.tc.core.datatypes.Ipv4Address;
import com.jalririx.tc.core.datatypes.Ipv6Address;
import com.jalririx.tc.core.datatypes.MacAddress;
import com.jalririx.tc.core.datatypes.MetaId;
import com.jalririx.tc.core.datatypes.PropertyVector;
import com.jalririx.tc.core.datatypes.RelationData;
import com.jalririx.tc.core.datatypes.WorldWideName;
import com.jalririx.tc.core.metadata.DataType;
import com.jalririx.tc.core.metadata.PropertyTypeMetaData;
import com.jalririx.tc.core.proxy.ProxyObject;

import java.math.BigInteger;

public class MessageWriter 
{
	/**
	 * Keeps the message's buffer as well, so value writes go straight into the buffer the message
	 * holds while command headers go through the message itself.
	 */
	public MessageWriter(Message message)
	{
		m_message = message;
		m_buffer = message.messageBuffer;
	}
	
	public void write(boolean value)
	{
		m_buffer.write(value);
	}
	
	public void write(byte value)
	{
		m_buffer.write(value);
	}

	public void write(short value)
	{
		m_buffer.write(value);
	}

	public void write(int value)
	{
		m_buffer.write(value);
	}

	public void write(long value)
	{
		m_buffer.write(value);
	}

	public void write(double value)
	{
		m_buffer.write(value);
	}

	public void write(byte[] value)
	{
		m_buffer.write(value);
	}

	public void write(String value)
	{
		m_buffer.write(value);
	}
	
	//////////////////////////////////////////////////////
	public void writeVInt(int value)
	{
		m_buffer.writeVInt(value);
	}
	
	//////////////////////////////////////////////////////
	public void formatCreate(ProxyObject theObject)
	{
		// Create carries the raw data of the object's class id as the command subtype; the other
		// object commands pass a fixed subtype instead.
		formatCommand(CommandType.Create, theObject.getClassMetaData().getId().getData(), theObject);
	}

	//////////////////////////////////////////////////////
	public void formatDelete(ProxyObject theObject)
	{
		formatCommand(CommandType.Delete, 0, theObject);
	}

	//////////////////////////////////////////////////////
	public void formatGet(ProxyObject theObject)
	{
		formatCommand(CommandType.Get, 0, theObject);
	}
	
	//////////////////////////////////////////////////////
	public void formatGetAll(ProxyObject theObject)
	{
		// Differs from formatGet only in passing subtype -1 instead of 0.
		formatCommand(CommandType.Get, -1, theObject);
	}

	//////////////////////////////////////////////////////
	public void formatSet(ProxyObject theObject)
	{
		formatCommand(CommandType.Set, 0, theObject);
	}

	//////////////////////////////////////////////////////
	public void formatAction(int action, ProxyObject theObject)
	{
		// Checked only when the JVM runs with assertions enabled; otherwise the handle's value is
		// passed on as is.
		assert(theObject.getHandle() != Handle.NullHandle);
		formatCommand(CommandType.Action, action, theObject);
	}

	//////////////////////////////////////////////////////
	public void formatLogin(String userName, String password, String language, String version, int clientRole, int controlFlags)
	{
		// The login fields go into the buffer in this fixed order, four strings then two ints,
		// before the command is formatted with subtype 0 and handle 0.
		m_buffer.write(userName);
		m_buffer.write(password);
		m_buffer.write(language);
		m_buffer.write(version);
		m_buffer.write(clientRole);
		m_buffer.write(controlFlags);
        formatCommand(CommandType.Login, 0, 0);
	}
	
	//////////////////////////////////////////////////////
	void formatCommand(CommandType commandType, int commandSubType, int handle)
	{
		m_message.formatCommand(commandType, commandSubType, handle);
	}

	//////////////////////////////////////////////////////
	void formatCommand(CommandType commandType, int commandSubType, ProxyObject theObject)
	{
		// Unwraps the proxy's Handle to its int value, so the object must return a non-null
		// Handle.
		m_message.formatCommand(commandType, commandSubType, theObject.getHandle().getValue());
	}
	
	
	public void writeProperty(Object value, PropertyTypeMetaData pmd)
	{
		// Array properties skip the nullable check: the value must be a PropertyVector, which
		// writes its own contents through this writer.
		if (pmd.isArrayType())
		{
			((PropertyVector)value).toMessage(this);
		}
		else
		{
			if (pmd.isNullable())
			{
				writeNullableObject(value, pmd.getDataType());
			}
			else
			{
				writeObject(value, pmd.getDataType());
			}
		}
	}

	//////////////////////////////////////////////////////
	public void writeNullableObject(Object value, DataType dataType)
	{
		// A null value writes only a false flag; a non-null one writes true followed by the
		// encoded value.
		boolean hasValue = value != null;
		m_buffer.write(hasValue);
		if (hasValue)
		{
			writeObject(value, dataType);
		}
	}
	

	public void writeObject(Object value, DataType dataType)
	{
		// The Java type of value must match the DataType or the cast throws ClassCastException;
		// unsigned types arrive in the next wider Java type.
		switch (dataType)
		{
		case BOOLEAN :
		{
			m_buffer.write(((Boolean)value).booleanValue());
			break;
		}

		case S8:
		{
			m_buffer.write(((Byte)value).byteValue());
			break;
		}

		case U8:
		{
			// Only the low byte of the Short is written, e.g. 200 becomes byte -56, which has the
			// same bits, 0xC8.
			m_buffer.write(((Short)value).byteValue());
			break;
		}

		case S16:
		{
			m_buffer.write(((Short)value).shortValue());
			break;
		}

		case U16:
		{
			// Only the low 16 bits are written, e.g. 40000 becomes short -25536 with the same
			// bits.
			m_buffer.write(((Integer)value).shortValue());
			break;
		}

		case S32:
		{
			m_buffer.write(((Integer)value).intValue());
			break;
		}

		case U32:
		{
			// Only the low 32 bits of the Long are written, in the same way as U8 and U16.
			m_buffer.write(((Long)value).intValue());
			break;
		}

		case S64:
		{
			m_buffer.write(((Long)value).longValue());
			break;
		}

		case U64:
		{
			// longValue keeps the low 64 bits, so a value above Long.MAX_VALUE is written as a
			// negative long with the same bits.
			m_buffer.write(((BigInteger)value).longValue());
			break;
		}

		case DOUBLE:
		{
			m_buffer.write(((Double)value).doubleValue());
			break;
		}

		case STRING:
		case INPUT_FILE_PATH:
		case OUTPUT_FILE_PATH:
		{
			// Both file path types share the plain string encoding.
			m_buffer.write((String)value);
			break;
		}

		case HANDLE:
		{
			((Handle)value).toMessage(this);
			break;
		}

		case CLASS_ID:
		case PROPERTY_ID:
		case RELATION_ID:
		{
			((MetaId)value).toMessage(this);
			break;
		}

		case RELATION_DATA:
		{
			((RelationData)value).toMessage(this);
			break;
		}

		case IPV4_ADDRESS:
		{
			((Ipv4Address)value).toMessage(this);
			break;
		}

		case IPV6_ADDRESS:
		{
			((Ipv6Address)value).toMessage(this);
			break;
		}

		case MAC_ADDRESS:
		{
			((MacAddress)value).toMessage(this);
			break;
		}

		case CHASSIS_SLOT_PORT:
		{
			((ChassisSlotPort)value).toMessage(this);
			break;
		}

		case WORLD_WIDE_NAME:
		{
			((WorldWideName)value).toMessage(this);
			break;
		}

		case CHART_POINT:
		{
			((ChartPoint)value).toMessage(this);
			break;
		}

		case EVENT_MESSAGE:
		{
			((EventMessage)value).toMessage(this);
			break;
		}

		default:
			// Any DataType without a case ends here, with the enum constant's name as the message.
			throw new IllegalArgumentException(dataType.toString());
		}
	}


	private Message m_message;
	private ExpandableByteBuffer m_buffer;
}
