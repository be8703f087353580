/*
 * Holds a 6-byte MAC address that is read from text with several kinds of separator, printed as
 * colon-separated uppercase hex, and sent in messages as the raw bytes; equality and hash compare
 * the bytes.
 */
package com.jalririx.tc.core.datatypes;

import com.jalririx.tc.core.messaging.MessageReader;
import com.jalririx.tc.core.messaging.MessageWriter;

import java.util.StringTokenizer;

public class MacAddress {
	
	private static final int DATA_SIZE = 6;

	private byte[] data = new byte[DATA_SIZE];
	
	/**
	 * Exactly six bytes are required; the array is kept as given, not copied.
	 */
	public MacAddress(byte[] address) {
		if (address.length != DATA_SIZE) {
				throw new IllegalArgumentException("address");
			}
	        
	    this.data = address;
	}
	
	public static MacAddress parseMacAddress(String address) {
		if (address == null)
			throw new IllegalArgumentException("address");

		// Empty text or "0" yields the all-zero address, built by parsing the zero string through
		// the same path.
		if ((address.length() == 0) || address.equals("0")) {
			return parseMacAddress("00:00:00:00:00:00");
		}
		else {
			// Space, comma, dot, colon and dash all separate fields, so "00-1A-2B-3C-4D-5E" and
			// "00:1a:2b:3c:4d:5e" give the same bytes. Exactly six fields are needed.
			StringTokenizer st = new StringTokenizer(address, " ,.:-");
			if (st.countTokens() != 6) {
				throw new IllegalArgumentException(address);
			}
			else {
				byte[] addressBytes = new byte[DATA_SIZE];
				for(int i = 0; i < DATA_SIZE; ++i) {
					addressBytes[i] = (byte)Integer.parseInt(st.nextToken(), 16);
				}

				return new MacAddress(addressBytes);
			}
		}
	}

	/**
	 * %02X prints a negative byte as its unsigned value, so the byte 0xAB prints as "AB".
	 */
	public String formatStandard() {
		return String.format("%02X:%02X:%02X:%02X:%02X:%02X", data[0],data[1],data[2],data[3],data[4],data[5]);
	}

	@Override
	public String toString() {
		return formatStandard();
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

		MacAddress otherMacAddress = (MacAddress) other;

		for (int i = 0; i < DATA_SIZE; ++i) {
			if (data[i] != otherMacAddress.data[i]) {
				return false;
			}
		}

		return true;
	}

	@Override
	public int hashCode() {
		int hash = 352654597;

		for (int i = 0; i < DATA_SIZE; ++i) {
			hash = (((hash << 5) + hash + (hash >> 27)) ^ data[i]);
		}

		return hash;
	}
	
	public static MacAddress fromMessage(MessageReader messageReader) {
		// read bytes
		byte [] data = new byte[DATA_SIZE];
		messageReader.readBytes(data);
		return new MacAddress(data);
	}	
	
	public void toMessage(MessageWriter messageWriter) {
		messageWriter.write(data);
	}	
}
