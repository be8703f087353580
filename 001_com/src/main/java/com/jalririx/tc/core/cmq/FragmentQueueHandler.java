/*
 * Tracks fragmented responses by their 16-bit serial number. It opens a FragmentCollection when an
 * offset-0 fragment arrives for an unknown serial number, and hands later fragments to that
 * collection. The static helpers read and rewrite fixed fields of a raw message in which each char
 * holds one byte. These fields are the data length at chars 6 to 9, the serial number at 24 to 25,
 * the total length at 26 to 29 and the offset at 30 to 33, all big-endian, within a 34-char
 * header.
 */
package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.log.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Handles the fragmented messages.
 * </p>
 *
 */
public class FragmentQueueHandler
{

	/**
	 * Maps each serial number (as a Short) to the FragmentCollection still gathering it; entries
	 * leave the map once their message completes.
	 */
	Map srNoFragMap = new HashMap ();

	public FragmentQueueHandler() { }

	public String addFragment(String rawMsgFragment)
	{
		String rawAssembled = null;
		// Header fields are read directly from the string, so a fragment shorter than 34 chars
		// throws StringIndexOutOfBoundsException here.
		short serialNumber = extractSerialNumber(rawMsgFragment);
		Short srNoKey = new Short(serialNumber);
		int offset = extractOffset(rawMsgFragment);

		// have we seen the 1st fragment?
		if ((!srNoFragMap.containsKey(srNoKey)) && offset==0)
		{
			// First Fragment
			Log.write("This is the first Fragment", "level=debug");
			srNoFragMap.put (srNoKey, new FragmentCollection (rawMsgFragment));
			rawAssembled = (
				((FragmentCollection)(srNoFragMap.get (srNoKey))).add (rawMsgFragment));
		}
		// Is it a key we already have in map?
		else if ( srNoFragMap.containsKey( srNoKey ) )
		{
			Log.write("This is another fragment for Sr. No.=" + srNoKey.shortValue(), "level=debug");
			rawAssembled = (
				((FragmentCollection)(srNoFragMap.get (srNoKey))).add (rawMsgFragment));
		}
		else
		{
			// the first fragment for this key is missing, so this one is an orphan and dropped
			Log.write("Sr No:" + serialNumber + " is TimedOut, This fragment is dropped", "level=debug");
		}
		// Removing the completed entry lets a later message that reuses the serial number start a
		// fresh collection.
		if( rawAssembled != null)
		{
			Log.write("Complete message received for Sr. No=" + serialNumber, "level=debug");
			srNoFragMap.remove (srNoKey);
		}
		return rawAssembled;
	}

	public static short extractSerialNumber(String raw)
	{
		// Masks each char to its low byte and joins the two big-endian; chars 0x01 and 0x02 give
		// 258, and values from 0x8000 up become negative shorts.
		int c0 = (short) raw.charAt(24) & 0xFF;
		int c1 = (short) raw.charAt(25) & 0xFF;
		return (short)(c0 << 8 | c1);
	}

	public static int extractOffset(String raw)
	{
		int c0 = (int) raw.charAt(30) & 0xFF;
		int c1 = (int) raw.charAt(31) & 0xFF;
		int c2 = (int) raw.charAt(32) & 0xFF;
		int c3 = (int) raw.charAt(33) & 0xFF;
		// Joins four bytes big-endian; bytes 00 00 01 00 give 256, and a first byte of 0x80 or
		// more gives a negative int.
		return (c0 << 24) | (c1 << 16) | (c2 << 8) | (c3);
	}

	public static int extractDataLength (String raw)
	{
		int c0 = (int) raw.charAt(6) & 0xFF;
		int c1 = (int) raw.charAt(7) & 0xFF;
		int c2 = (int) raw.charAt(8) & 0xFF;
		int c3 = (int) raw.charAt(9) & 0xFF;
		return (c0 << 24) | (c1 << 16) | (c2 << 8) | (c3);
	}

	public static int extractTotalLength (String raw)
	{
		int c0 = (int) raw.charAt(26) & 0xFF;
		int c1 = (int) raw.charAt(27) & 0xFF;
		int c2 = (int) raw.charAt(28) & 0xFF;
		int c3 = (int) raw.charAt(29) & 0xFF;
		return (c0 << 24) | (c1 << 16) | (c2 << 8) | (c3);
	}

	public static String setBinDataLengthToZero( String header )
	{
		StringBuffer headerBuffer = new StringBuffer (header);
		// Zeroing the data length lets fragments of different sizes share one header template.
		headerBuffer.setCharAt (6, '\0');
		headerBuffer.setCharAt (7, '\0');
		headerBuffer.setCharAt (8, '\0');
		headerBuffer.setCharAt (9, '\0');
		return headerBuffer.toString ();
	}

	public static String setBinDataLengthFromTotalPacketLength( String header )
	{
		// Writes total length plus 14 into the data length field, matching an unfragmented
		// message; a total of 100 gives 114, and 20 + 114 = 134 chars, a 34-char header plus 100
		// data chars.
		return  Utility.putInt32u(Utility.plus( Utility.getInt32u(header, 26),  14),   header, 6);
	}

	public static String setOffsetToZero( String header )
	{
		StringBuffer headerBuffer = new StringBuffer (header);
		headerBuffer.setCharAt (30, '\0');
		headerBuffer.setCharAt (31, '\0');
		headerBuffer.setCharAt (32, '\0');
		headerBuffer.setCharAt (33, '\0');
		return headerBuffer.toString ();
	}

	public static String extractMessageHeader(String rawMsgFragment)
	{
		String header = rawMsgFragment;
		// A fragment under 34 chars is only logged and is returned whole rather than cut.
		if (rawMsgFragment.length () < 34)
		{
			Log.write("Message with Incomplete header received", "level=error");
		}
		else
		{
			header = rawMsgFragment.substring (0, 34);
		}
		return header;
	}

	public static boolean validateMessage(String header, String rawMsgFragment)
	{
		// True only when the fragment's header differs from the template in no field but data
		// length and offset, so the serial number, total length and all other bytes must match.
		return 
			(header.equals ( setOffsetToZero( setBinDataLengthToZero(extractMessageHeader (rawMsgFragment)))));
	}

	public static String extractData(String rawMsgFragment)
	{
		// Everything after the 34-char header is payload.
		return rawMsgFragment.substring (34);
	}

}
