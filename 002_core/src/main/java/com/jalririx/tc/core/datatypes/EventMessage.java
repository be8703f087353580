package com.jalririx.tc.core.datatypes;

import com.jalririx.tc.core.messaging.MessageReader;
import com.jalririx.tc.core.messaging.MessageWriter;

/**
 * The text of one event reported by the BLL, sent as a string.
 */
public class EventMessage {

	private String message;

	public String getMessage() {
		return message;
	}

	public EventMessage(String message) {
		if (message == null)
			throw new IllegalArgumentException("message");
		this.message = message;
	}

	/**
	 * The whole string is the message text, so toString output parses back unchanged.
	 */
	public static EventMessage parseEventMessage(String eventMessageString) {
		return new EventMessage(eventMessageString);
	}

	@Override
	public String toString() {
		return message;
	}

	public static EventMessage fromMessage(MessageReader messageReader) {
		// read message text
		return new EventMessage(messageReader.readString());
	}

	public void toMessage(MessageWriter messageWriter) {
		// write message text
		messageWriter.write(message);
	}

	@Override
	public int hashCode() {
		return message.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EventMessage other = (EventMessage) obj;
		return message.equals(other.message);
	}
}
