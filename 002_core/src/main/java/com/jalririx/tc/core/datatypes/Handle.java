/*
 * Wraps an int handle that compares, hashes and prints by its value alone, and travels in messages
 * as one int.
 */
package com.jalririx.tc.core.datatypes;

import com.jalririx.tc.core.messaging.MessageReader;
import com.jalririx.tc.core.messaging.MessageWriter;

public class Handle {
	
	private final int handle;
	/**
	 * Shared handles for the values 0, 1 and 2; since equals compares values, new Handle(0) also
	 * equals NullHandle.
	 */
	public static final Handle NullHandle = new Handle(0);
	public static final Handle SystemHandle = new Handle(1);
	public static final Handle ProjectHandle = new Handle(2);
	
	public Handle(int handle) {
		this.handle = handle;
	}
	
	public int getValue() {
		return handle;
	}
	
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}

		if (other == null) {
			return false;
		}

		// Exact class check: a subclass instance never equals a Handle, even with the same value.
		if (other.getClass() != getClass()) {
			return false;
		}

		Handle otherHandle = (Handle) other;

		if (handle == otherHandle.handle) {
			return true;
		}

		return false;
	}
	
	@Override
	public int hashCode() {
		return handle;
	}
	
	public static Handle fromMessage(MessageReader messageReader) {
		// read int
		return new Handle(messageReader.readInt());
	}
	
	public void toMessage(MessageWriter messageWriter) {
		messageWriter.write(handle);
	}
	@Override
	public String toString() {
		return String.format("%d", handle);
	}	
}
