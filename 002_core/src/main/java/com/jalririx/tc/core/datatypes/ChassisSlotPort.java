/*
 * Identifies a port by chassis name, slot and port number, and moves it between two forms. The
 * text form "//chassis/slot/port" is made by toString and read back by parseChassisSlotPort. The
 * message form is a string then two shorts, written by toMessage and read by fromMessage in the
 * same order.
 */
package com.jalririx.tc.core.datatypes;

import com.jalririx.tc.core.messaging.MessageReader;
import com.jalririx.tc.core.messaging.MessageWriter;

import java.util.StringTokenizer;

public class ChassisSlotPort {

	private String chassis = "(Offline)";
	private short slot;
	private short port;

	public String getChassis() {
		return chassis;
	}

	public short getSlot() {
		return slot;
	}

	public short getPort() {
		return port;
	}

	public ChassisSlotPort(String chassis, short slot, short port) {
		this.chassis = chassis;
		this.slot = slot;
		this.port = port;
	}

	/**
	 * StringTokenizer skips empty tokens, so the leading "//" from toString is ignored:
	 * "//rack1/3/7" gives chassis "rack1", slot 3, port 7. A chassis name holding "/" changes the
	 * token count and is rejected, and text that is not a number or is outside the short range
	 * fails in Short.parseShort.
	 */
	public static ChassisSlotPort parseChassisSlotPort(String cspString) {
		StringTokenizer st = new StringTokenizer(cspString, "/");
		if (st.countTokens() != 3)
			throw new IllegalArgumentException("cspString");

		String chassis = st.nextToken();
		short slot = Short.parseShort(st.nextToken());
		short port = Short.parseShort(st.nextToken());
		return new ChassisSlotPort(chassis, slot, port);
	}

	@Override
	public String toString() {
		return String.format("//%s/%d/%d", chassis, slot, port);
	}

	/**
	 * Fields are read in the order toMessage writes them, so the two methods must change together.
	 */
	public static ChassisSlotPort fromMessage(MessageReader messageReader) {

		// read chassis
		String chassis = messageReader.readString();

		// read slot
		short slot = messageReader.readShort();

		// read port
		short port = messageReader.readShort();

		return new ChassisSlotPort(chassis, slot, port);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((chassis == null) ? 0 : chassis.hashCode());
		result = prime * result + port;
		result = prime * result + slot;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ChassisSlotPort))
			return false;
		ChassisSlotPort other = (ChassisSlotPort) obj;
		if (chassis == null) {
			if (other.chassis != null)
				return false;
		} else if (!chassis.equals(other.chassis))
			return false;
		if (port != other.port)
			return false;
		if (slot != other.slot)
			return false;
		return true;
	}

	public void toMessage(MessageWriter messageWriter) {

		// write chassis
		messageWriter.write(chassis);

		// write slot
		messageWriter.write(slot);

		// write port
		messageWriter.write(port);

	}
}
