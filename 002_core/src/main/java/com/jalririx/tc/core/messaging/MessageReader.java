/*
 * Decodes typed property values from a received message's byte buffer, walking the same buffer and
 * read position as the Message it was built for. The property type metadata picks the decoding: an
 * optional presence flag, then a primitive read or a composite type that reads itself back through
 * this reader. Each read advances the shared position, so calls must follow the order the values
 * were written.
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

/**
 * Class for reading Sth messages.
 */
public class MessageReader {

	/**
	 * Same object as the message's messageBuffer, so header and command parsing in Message and
	 * value reads here move one shared position.
	 */
	private ExpandableByteBuffer buffer;

	public MessageReader(final Message message) {
		this.buffer = message.messageBuffer;
	}

	/**
	 * Reports the buffer's capacity, not the bytes left to read.
	 */
	public int size() {
		return buffer.getCapacity();
	}

	public boolean readBoolean() {
		return buffer.readBoolean();
	}

	public void readBytes(final byte[] bytes) {
		buffer.readBytes(bytes);
	}

	public byte readByte() {
		return buffer.readByte();
	}

	public short readShort() {
		return buffer.readShort();
	}

	public int readInt() {
		return buffer.readInt();
	}

	public long readLong() {
		return buffer.readLong();
	}

	public double readDouble() {
		return buffer.readDouble();
	}

	public String readString() {
		return buffer.readString();
	}

	public int readVInt() {
		return buffer.readVInt();
	}

	public void readArray(final PropertyTypeMetaData propertyType, final PropertyVector<?> currentValue) {
		// The vector decodes its own elements by calling back into this reader.
		currentValue.fromMessage(this);
	}

	public Object readProperty(final PropertyTypeMetaData propertyType) {
		// Nullable properties carry a leading boolean presence flag before the value.
		if (propertyType.isNullable()) {
			return readNullableObject(propertyType.getDataType());
		} else {
			return readObject(propertyType.getDataType());
		}
	}

	public Object readNullableObject(final DataType dataType) {
		boolean hasValue = buffer.readBoolean();
		// A false flag consumes only the flag byte and yields null; a true flag is followed by the
		// encoded value.
		return (hasValue) ? readObject(dataType) : null;
	}

	public Object readObject(final DataType dataType) {
		switch (dataType) {
			case BOOLEAN:
				return buffer.readBoolean();
			
			case S8:
				return buffer.readByte();
	
			case U8:
				return buffer.readUnsignedByte();
	
			case S16:
				return buffer.readShort();
	
			case U16:
				return buffer.readUnsignedShort();
	
			case S32:
				return buffer.readInt();
	
			case U32:
				return buffer.readUnsignedInt();
	
			case S64:
				return buffer.readLong();
	
			case U64:
				return buffer.readUnsignedLong();
	
			case DOUBLE:
				return buffer.readDouble();
	
			case STRING:
			// These three data types share the plain string encoding.
			case INPUT_FILE_PATH:
			case OUTPUT_FILE_PATH:
				return buffer.readString();
	
			case HANDLE:
				return Handle.fromMessage(this);
	
			case CLASS_ID:
			// Class, property and relation ids all use the MetaId encoding.
			case PROPERTY_ID:
			case RELATION_ID:
				return MetaId.fromMessage(this);
	
			case RELATION_DATA:
				return RelationData.fromMessage(this);
	
			case IPV4_ADDRESS:
				return Ipv4Address.fromMessage(this);
	
			case IPV6_ADDRESS:
				return Ipv6Address.fromMessage(this);
	
			case MAC_ADDRESS:
				return MacAddress.fromMessage(this);
	
			case CHASSIS_SLOT_PORT:
				return ChassisSlotPort.fromMessage(this);
	
			case WORLD_WIDE_NAME:
				return WorldWideName.fromMessage(this);
	
			case CHART_POINT:
				return ChartPoint.fromMessage(this);
	
			case EVENT_MESSAGE:
				return EventMessage.fromMessage(this);

			default:
				// Any data type without a case here fails with IllegalArgumentException naming the
				// type.
				throw new IllegalArgumentException(dataType.toString());
		}

	}

}
