/*
 * Reassembles one fragmented message. The first fragment fixes a header template with the data
 * length zeroed and records the expected total length. Each later fragment whose header matches
 * the template is stored by its offset. When the stored data lengths add up to the total, the
 * pieces are joined in ascending offset order behind a header whose data length is recomputed from
 * the total.
 */
package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.log.Log;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * Collects the fragments of one message, keyed by offset, until all data bytes
 * have arrived.
 */
public class FragmentCollection
{

	String header;
	int totalLength;
	int dataBytesReceived;
	TreeMap offsetDataMap = new TreeMap();

	protected FragmentCollection (String raw)
	{
		// The template keeps every header byte except the data length; validateMessage also zeroes
		// each fragment's offset, so the two match only when the creating fragment had offset 0,
		// as addFragment ensures.
		this.header= FragmentQueueHandler.setBinDataLengthToZero(FragmentQueueHandler.extractMessageHeader (raw));
		Log.write("Creating Fragment Collecton", "level=debug");

		this.totalLength = FragmentQueueHandler.extractTotalLength(raw);
		this.dataBytesReceived = 0;
	}


	protected String add(String raw)
	{

		String rawAssembled = null;
		if(FragmentQueueHandler.validateMessage (header, raw))
		{
			int offset = FragmentQueueHandler.extractOffset(raw);
			String data = FragmentQueueHandler.extractData(raw);
			Integer key = new Integer(offset);
			// Drops a fragment with a negative offset, one whose data would run past the total
			// (summed as long to avoid overflow), or one at an offset already filled; for example,
			// total 100 with offset 80 and 30 chars gives 110, so it is dropped.
			if (offset < 0 || (long) offset + data.length() > totalLength
					|| offsetDataMap.containsKey(key))
			{
				Log.write("Message fragment with invalid offset " + offset + " dropped", "level=error");
				return null;
			}
			offsetDataMap.put(key, data);
			// Counts characters, one per byte, and completion is judged on this sum alone.
			this.dataBytesReceived += data.length();
			rawAssembled = this.getAssembledMessage();
		}
		else
			Log.write("New message fragment fails validation by FragmentQueueHandler ", "level=error");
		return rawAssembled;
	}


	protected String getAssembledMessage()
	{
		String raw = null;
		// For example, fragments at offsets 0 and 60 carrying 60 and 40 chars reach 100, which
		// completes a total of 100; the TreeMap then yields them in offset order.
		if (dataBytesReceived == totalLength)
		{
			Log.write("Databytes received is equal to the Totlalength of this message", "level=dubug");
			Iterator itr = offsetDataMap.values ().iterator ();
			this.header = FragmentQueueHandler.setBinDataLengthFromTotalPacketLength (header);
			StringBuffer rawMessage = new StringBuffer(this.header);
			while ( itr.hasNext () )
				rawMessage.append((String)itr.next ());
			raw = rawMessage.toString ();
			// The map is released after assembly, so a further add on this collection would throw
			// NullPointerException; the owner must discard it, as addFragment does.
			this.offsetDataMap = null;
		}
		return raw;
	}

}
