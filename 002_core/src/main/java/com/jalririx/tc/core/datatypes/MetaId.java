/*
 * Packs an identifier into one int, with the top 8 bits naming a plugin, the next 12 a class and
 * the low 12 a property. It compares by value, prints as eight hex digits and travels in messages
 * as one int.
 */
package com.jalririx.tc.core.datatypes;

import com.jalririx.tc.core.messaging.MessageReader;
import com.jalririx.tc.core.messaging.MessageWriter;

public final class MetaId {

	static final int PLUGIN_MASK = 0xFF000000;
	static final int CLASS_MASK = 0x00FFF000;
	static final int PROPERTY_MASK = 0x00000FFF;
	private int data;
	
	/**
	 * With 0x01234567, getPluginId keeps 0x01000000, and getClassId clears only the property bits,
	 * keeping both plugin and class to give 0x01234000.
	 */
	public MetaId getPluginId() { return new MetaId(data & PLUGIN_MASK); }

    public MetaId getClassId() { return new MetaId(data & ~PROPERTY_MASK); }
    
    public int getData() { return data; } 
    
	public MetaId(int id) {
		this.data = id;
	}

	public static MetaId fromMessage(MessageReader messageReader) {
		// read int
		return new MetaId(messageReader.readInt());
	}

	public void toMessage(MessageWriter messageWriter) {
		messageWriter.write(data);
	}	
	
	@Override
	public String toString() {
		return String.format("MetaId [id=0x%08X]", data);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + data;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MetaId other = (MetaId) obj;
		if (data != other.data)
			return false;
		return true;
	}
	
}
