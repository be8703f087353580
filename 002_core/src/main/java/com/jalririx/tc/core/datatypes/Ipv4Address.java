/*
 * Holds an IPv4 address packed into one int with the first octet in the top byte, converts it to
 * and from dotted-quad text, and sends it in messages as that int; equality and hash use the int
 * alone.
 */
package com.jalririx.tc.core.datatypes;

import com.jalririx.tc.core.messaging.MessageReader;
import com.jalririx.tc.core.messaging.MessageWriter;

import java.util.StringTokenizer;

public class Ipv4Address {
	
	private int data;
	
	public Ipv4Address(int data) {
		this.data = data;
	}
	
	public static Ipv4Address parseIpv4Address(String address) {
		int result = 0;
		StringTokenizer st = new StringTokenizer(address, ".");
		if (st.countTokens() == 4) {
			result = parseToken(st.nextToken()) << 24;
			result += parseToken(st.nextToken()) << 16;
			result += parseToken(st.nextToken()) << 8;
			result += parseToken(st.nextToken());
		}

		return new Ipv4Address(result);
	}
	
	/**
	 * Accepts only 0 to 255 and throws otherwise; text that is not a number fails earlier in
	 * Integer.parseInt.
	 */
	private static int parseToken(String token) {
		int n = Integer.parseInt(token);
		if (n < 0 || n > 255) {
			throw new IllegalArgumentException(token);
		}
		else {
			return n;
		}
	}
	
	@Override
	public String toString() {
		return String.format("%d.%d.%d.%d",
                data >> 24 & 0xFF,
                data >> 16 & 0xFF,
                data >> 8 & 0xFF,
                data & 0xFF);
	}
	
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}

		if (other == null) {
			return false;
		}

		if (other.getClass() != getClass()) {
			return false;
		}

		Ipv4Address otherAddress = (Ipv4Address) other;

		if (data == otherAddress.data) {
			return true;
		}

		return false;
	}
	
	@Override
	public int hashCode() {
		return data;
	}
	
	public static Ipv4Address fromMessage(MessageReader messageReader) {
		// read int
		return new Ipv4Address(messageReader.readInt());
	}
	
	public void toMessage(MessageWriter messageWriter) {
		messageWriter.write(data);
	}
}
