/*
 * Compresses a list of translated firmware messages by replacing runs of similar per-stream
 * messages with one template message plus replicate and replace-array commands. optimize first
 * rewrites the set-payload messages through OptimizePayloadMessages, then asks a StreamAnalyzer
 * for blocks of consecutive entries and rebuilds each block that has at least MIN_BLOCK_SIZE
 * entries. getModifer, StringIpToInt and StringMacToInt turn the varying field values into the
 * numeric modifier text. optimizeStreamExtensionMessages and compareStreamExtension pick one
 * representative stream extension per block. canOptimize is a separate precheck on a circuit's
 * stream count and address prefixes, and optimize stores its input list and analyzer in fields for
 * the duration of the call.
 */
package com.jalririx.tc.core.translator;

import com.jalririx.tc.core.cmq.FirmwareMessage;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.FullPropertyContainer;
import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.Structure;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

class Optimizer
{
	/**
	 * canOptimize rejects a circuit with fewer children than this.
	 */
	private static final int	MIN_STREAMS	= 5;

	/**
	 * Applies twice: a whole container with fewer than 8 entries is returned untouched, and any
	 * analyzer block with fewer than 8 entries is copied through verbatim.
	 */
	private static final int	MIN_BLOCK_SIZE	= 8;

	private StreamAnalyzer		analyzer		= null;

	/**
	 * Built for the "TCP" card type here, then replaced by each block's CardInfo inside optimize,
	 * so after a call it holds the last block's instance.
	 */
	protected CardInfo			cinfo			= null;

	private String				currentModel		= null;

	private int					nStreams			= 0;

	private List				entries			= null;

	public Optimizer(String sModel)
	{
		currentModel = sModel;

		cinfo = new CardInfo(currentModel,"TCP");

	}


	/**
	 * Returns false on a null or non-"Circuit" container, on fewer than MIN_STREAMS children, or
	 * when any stream's address prefix differs from the first stream's.
	 */
	boolean canOptimize(PropertyContainer circuit, HashMap linkTable)
	{
		int nIndex = 1;
		Structure s = null;

		/*
		 * =======================================================================
		 * Parameters are not valid
		 * =======================================================================
		 */
		if (circuit == null || !circuit.getType().equals("Circuit"))
		{
			Log.write("Optimizer: Invalid parameters passed ", "level=error");
			return false;
		}

		// Counts every child, not only the "Stream" containers iterated below.
		nStreams = circuit.getChildCount();

		/*
		 * =======================================================================
		 * Check # of streams
		 * =======================================================================
		 */
		if (nStreams < MIN_STREAMS)
		{
			Log.write("Optimizer: Not enough streams to optimize circuit: " + circuit.getName(), "level=optimizer");
			return false;
		}
		/*
		 * ====================================================================
		 * Check to see that all the destination address MSB's are the same
		 * as well as the source address MSB's. This way only need to check
		 * the LSB's.
		 * ===================================================================
		 */
		Iterator itr = circuit.getContainerIteratorByType("Stream");
		String dmac = null, smac = null;
		String temp1 = null, temp2 = null;

		while (itr.hasNext())
		{
			s = (Structure)itr.next();
			// Each stream is reduced to its first EthernetHeader found under a FrameSegment before
			// its addresses are read.
			s = getEthernetHeader(s);

			if (dmac == null)
			{
				// The first stream fixes the reference prefix, which is the first five characters
				// of the address text; with colon-separated hex such as "00:10:94:00:00:01" that
				// is "00:10".
				dmac = s.getProperty("destinationAddress").toString().substring(0, 5);
			}
			else
			{
				temp1 = s.getProperty("destinationAddress").toString().substring(0, 5);
				if (!dmac.equals(temp1))
				{
					Log.write("Optimizer: MSBs of MAC addresses vary : " + circuit.getName(), "level=optimizer");
					Log.write("Optimizer: " + circuit.getName() + " not optimizable", "level=optimizer");
					return false;
				}
			}
			if (smac == null)
			{
				smac = s.getProperty("sourceAddress").toString().substring(0, 5);
			}
			else
			{
				temp2 = s.getProperty("sourceAddress").toString().substring(0, 5);

				if (!smac.equals(temp2))
				{
					Log.write("Optimizer: MSBs of MAC addresses vary : " + circuit.getName(), "level=optimizer");
					return false;
				}
			}
		}

		return true;
	}





	public TranslationResultContainer optimize(TranslationResultContainer trc)
	throws TRANSException
	{

		TranslationResultContainer otrc = new TranslationResultContainer();

		TranslationResultEntry entry = null, newEntry = null;
		PropertyContainer newStructure = null;
		Field field = null;

		int nStartIndex = 0, nStopIndex=0;

		entries = trc.getEntries();

		// This early return also skips payload processing, so the caller gets the same container
		// object back.
		if(entries.size() < MIN_BLOCK_SIZE)
		{
			return trc;
		}

		analyzer = new StreamAnalyzer(currentModel,entries);

		TranslationResultContainer ptrc = new TranslationResultContainer();
		// Runs before the block loop because it rewrites "Background Pattern Index" inside the
		// input entries' structures, so the extensions cloned below already carry the new pattern
		// numbering.
		OptimizePayloadMessages(trc,ptrc);

		while(true)
		{
			// Each block is a list of [CardInfo, start index, stop index, LinkedList of Field],
			// with both indices inclusive; null ends the loop.
			List listBlock = analyzer.GetNextBlock();
			if(listBlock == null) break;

			/* Extract data from List */
			cinfo = (CardInfo)listBlock.get(0);
			nStartIndex = ((Integer)listBlock.get(1)).intValue();
			nStopIndex = ((Integer)listBlock.get(2)).intValue();
			LinkedList lFields = (LinkedList)listBlock.get(3);

			/* If block is smaller than MIN_BLOCK_SIZE then don't optimize */
			if((nStopIndex - nStartIndex + 1) < MIN_BLOCK_SIZE)
			{
				for(int i = nStartIndex; i <= nStopIndex; i++)
				{
					otrc.addEntry((TranslationResultEntry)entries.get(i));
				}
				continue;
			}

			List lExt = optimizeStreamExtensionMessages(entries,nStartIndex,nStopIndex);
			entry = (TranslationResultEntry)entries.get(nStartIndex);
			FirmwareMessage newMessage = entry.getFWMessage();
			// The template is built from a clone of the block's first structure, and each Field's
			// sValue is written into that clone.
			newStructure = (FullPropertyContainer)entry.getFWStructure().clone();

			/*================================================================
			 * Enter values into GenerateStreams block
			 *=================================================================
			 */
			String newSType = entry.getStructureType();
			newEntry = new TranslationResultEntry(newMessage.getName(),
													newSType,
													newMessage,
													newStructure);

			Iterator itr = lFields.iterator();

			while(itr.hasNext())
			{
				field = (Field)itr.next();
				newStructure.getProperty(field.sName).setValue(field.sValue);
			}

			otrc.addEntry(newEntry);
			// field is whatever the loop above left from the last Field, and the replicate count
			// is its value count minus one. Example: 10 values at nStartIndex 40 gives replicas
			// starting at 41, count 9.
			newEntry = cinfo.CreateReplicateMessage(nStartIndex + 1, field.lValues.size()-1);
			otrc.addEntry(newEntry);

			/*===========================================================
			 * Add Stream Extension message
			 *============================================================
			 */
			Integer index = (Integer)lExt.get(0);
			// -1 means the block held no "Replace Stream Extension" entry, so no extension or
			// extension replicate is emitted.
			if (index.intValue() != -1)
			{
				entry = (TranslationResultEntry)entries.get(index.intValue());
				newMessage = entry.getFWMessage();
				newStructure = (PropertyContainer)entry.getFWStructure().clone();
				// The representative extension is renumbered to the first replicated index so that
				// it lines up with the replicate command above.
				newStructure.getProperty("Index").setValue("" + (nStartIndex + 1));
				newSType = entry.getStructureType();
				newEntry = new TranslationResultEntry(newMessage.getName(),
														newSType,
														newMessage,
														newStructure);

				otrc.addEntry(newEntry);
				newEntry = cinfo.CreateReplicateStreamExtensionMessage(nStartIndex + 1, field.lValues.size()-1);
				otrc.addEntry(newEntry);
			}
			/*===========================================================
			 * Now add replace array streams commands
			 *============================================================
			 */
			itr = lFields.iterator();
			while(itr.hasNext())
			{
				field = (Field)itr.next();

				if(field.nFrequency == field.lValues.size()) continue;

				// The returned list holds the 1-based first and last positions that differ from
				// sValue, followed by their modifier text.
				LinkedList list = getModifer(field);

				int fieldID = cinfo.getFieldID(field);

				int start = ((Integer)list.get(0)).intValue();
				int stop = ((Integer)list.get(1)).intValue();
				String sModifier = (String)list.get(2);

				// start and stop are 1-based positions from getModifer. Example: start 3, stop 5,
				// nStartIndex 10 gives index 13 and count 3.
				newEntry = cinfo.CreateReplaceStreamsArray(nStartIndex + start,
															stop - start + 1,
															fieldID,
															sModifier);
				otrc.addEntry(newEntry);
			}

			/*===========================================================
			 * Remaining commands that don't need optimization
			 *============================================================
			 */
			index = (Integer)lExt.get(0);

			// Copies the rest of the block in order, leaving out replace-stream entries (now
			// covered by replicate and replace-array commands) and set-payload entries (emitted
			// from ptrc at the end).
			for(int i = nStartIndex; i <= nStopIndex; i++)
			{
				entry = (TranslationResultEntry)entries.get(i);
				if(!entry.getFWMessage().getName().equals(cinfo.replaceStream))
				{
					/*
					 * Skip set payload commands; they are recreated in
					 * OptimizePayloadMessages()
					 */
					if(!entry.getFWMessage().getName().equals(cinfo.setPayload))
					{
						// An extension is dropped if it is the representative already emitted
						// above or if lExt does not list it as differing. Example: lExt [12, 15]
						// drops 12 and keeps 15, while an identical extension at 13 is dropped.
						if((entry.getFWMessage().getName().equals(cinfo.replaceStreamExtension))&&
								(i == index.intValue()||!lExt.contains(new Integer(i))))
						{

						}
						else
						{
							otrc.addEntry((TranslationResultEntry)entries.get(i));
						}
					}
				}
			}

			nStartIndex = nStopIndex + 1;
		}

		// The deduplicated set-payload messages are added after every block.
		otrc.addMessagesAndStructures(ptrc.getEntries());
		return otrc;
	}

	/**
	 * Finds the first and last 1-based positions whose value text differs from sValue, then
	 * encodes every value between them, including equal ones, as space-separated numbers. Example:
	 * sValue "5" and values 5,7,5,9,5 give start 2, stop 4, modifier "7 5 9 ". If no value
	 * differs, start stays -1, stop 0 and the modifier is empty.
	 */
	public LinkedList getModifer(Field field)
	throws TRANSException
	{
		LinkedList list = new LinkedList();
		int start = -1, stop = 0;
		String sModifier = new String();

		List values = field.lValues;
		Iterator itr = values.iterator();
		Property p = null;
		int i = 0;

		while (itr.hasNext())
		{
			i++;
			p = (Property)itr.next();

			if (start == -1)
			{
				if (!field.sValue.equals(p.toString()))
					start = i;
				else
					continue;
			}

			if (!field.sValue.equals(p.toString()))
				stop = i;
		}
		itr = values.iterator();
		for (i = start; i <= stop; i++)
		{
			p = (Property)values.get(i-1);
			String type = p.getPropertyInfo().getType();

			// Only MAC, IPv4 address or mask and Int16u values add text; values of any other type
			// are left out of the modifier.
			if (type.equals("EthernetMacAddress"))
			{
				sModifier += StringMacToInt(p) + " ";
			}
			else
				if (type.equals("IpV4Address") || type.equals("IpV4NetMask"))
				{
					sModifier += StringIpToInt(p.toString()) + " ";
				}
			else if (type.equals("Int16u"))
			{
				sModifier += new Integer(p.toString()).intValue() + " ";
			}
		}

		list.add(new Integer(start));
		list.add(new Integer(stop));
		list.add(sModifier);

		return list;
	}


	public long StringIpToInt(String str)
	{
		StringTokenizer st = new StringTokenizer(str, ".");
		long data = 0;
		data |= new Long(st.nextToken()).longValue() << 24;
		data |= new Long(st.nextToken()).longValue() << 16;
		data |= new Long(st.nextToken()).longValue() << 8;
		data |= new Long(st.nextToken()).longValue();

		return data;
	}

	/**
	 * Uses only bytes 2 to 5 of the address, each masked with 0xFF so a negative byte does not
	 * spread sign bits. Example: trailing bytes 00 00 01 02 give 258.
	 */
	public  long StringMacToInt(Property p)
{
	long data = 0;

	byte[] ba = p.getValueByteArray();

	data |= ba[2] & 0xFF;
	data <<= 8;
	data |= ba[3] & 0xFF;
	data <<= 8;
	data |= ba[4] & 0xFF;
	data <<= 8;
	data |= ba[5] & 0xFF;

	return data;
}

	/**
	 * Scans [nStartIndex, nStopIndex], which includes the stop entry, like the inclusive ranges
	 * in optimize. Element 0 is the entry index of the representative extension, or -1 if there is
	 * none. The rest are indices of extensions differing from it.
	 */
	public List optimizeStreamExtensionMessages(List entries, int nStartIndex, int nStopIndex)
	{
		TranslationResultEntry entry = null;
		FirmwareMessage msg = null;
		PropertyContainer st = null, maxSt = null;
		HashMap m = new HashMap();
		int index = -1, max = 0;
		LinkedList list = new LinkedList();

		for (int i = nStartIndex; i <= nStopIndex; i++)
		{
			entry = (TranslationResultEntry)entries.get(i);
			msg = entry.getFWMessage();

			if (msg.getName().equals("Replace Stream Extension"))
			{
				st = entry.getFWStructure();
				// Index is saved and set to "0" while the key is built, so extensions that differ
				// only in Index share a key; it is restored afterwards.
				int temp = new Integer(st.getProperty("Index").getValue()).intValue();
				st.getProperty("Index").setValue("0");
				Iterator itr = st.getPropertyIterator();
				String str = null;
				while (itr.hasNext())
				{
					str += itr.next().toString();
				}

				Integer freq = (Integer)m.get(str);
				if (freq == null)
				{
					m.put(str, new Integer(1));
					if (index == -1)
					{
						index = i;
						maxSt = st;
					}
				}
				else
				{
					m.put(str, new Integer(freq.intValue() + 1));
					// The first extension seen becomes the representative; a later one takes over
					// when its key's count reaches the running maximum, so ties go to the later
					// entry. Example: keys A, B, A make the third entry the representative with
					// max 2.
					if (freq.intValue() >= max)
					{
						max = freq.intValue() + 1;
						index = i;
						maxSt = st;
					}
				}

				st.getProperty("Index").setValue("" + temp);
			}
		}

		list.add(new Integer(index));

		for (int i = nStartIndex; i <= nStopIndex; i++)
		{
			entry = (TranslationResultEntry)entries.get(i);
			msg = entry.getFWMessage();

			if (msg.getName().equals("Replace Stream Extension"))
			{

				st = entry.getFWStructure();
				if ((index == -1) || !compareStreamExtension(st, maxSt))
				{
					list.add(new Integer(i));
				}
			}
		}

		return list;
	}


	/**
	 * Zeroes both Index values, compares property texts pairwise in st1's order, and restores both
	 * Index values before returning.
	 */
	public boolean compareStreamExtension(PropertyContainer st1, PropertyContainer st2)
{
	boolean bSame = true;
	Property p1 = null, p2 = null;
	int temp1 = new Integer(st1.getProperty("Index").getValue()).intValue();
	st1.getProperty("Index").setValue("0");
	int temp2 = new Integer(st2.getProperty("Index").getValue()).intValue();
	st2.getProperty("Index").setValue("0");

	Iterator itr1 = st1.getPropertyIterator();
	Iterator itr2 = st2.getPropertyIterator();

	while (itr1.hasNext())
	{
		p1 = (Property)itr1.next();
		p2 = (Property)itr2.next();

		if (!p1.toString().equals(p2.toString()))
		{
			bSame = false;
			break;
		}
	}

	st1.getProperty("Index").setValue("" + temp1);
	st2.getProperty("Index").setValue("" + temp2);

	return bSame;
}

	/**
	 * Uses its own IP CardInfo. Distinct patterns are keyed by their space-joined values; each
	 * pattern is renumbered in indexMap to its emitted index. Emission order follows HashMap
	 * iteration, not input order.
	 */
	private void OptimizePayloadMessages(TranslationResultContainer trc,
			TranslationResultContainer otrc)
	throws TRANSException
	{
		List entries = trc.getEntries();
		Integer freq = null;
		HashMap value = new HashMap();
		TranslationResultEntry entry = null;
		PropertyContainer p = null;
		String index = null;
		String sPattern = null;
		Property pty = null;
		HashMap payloadTable = new HashMap();
		HashMap indexMap = new HashMap();
		String[] oldTable = new String[16];

		// This IP CardInfo is local and separate from the cinfo field that optimize uses.
		CardInfo cinfo = new CardInfo(currentModel,"IP");

		for (int i = 0; i < entries.size(); i++)
		{
			entry = (TranslationResultEntry)entries.get(i);
			if (entry.getFWMessage().getName().equals(cinfo.setPayload))
			{
				p = entry.getFWStructure();
				index = p.getProperty("Payload Pattern Index").getValue();

				pty = p.getProperty("Payload Pattern");
				sPattern = "";
				for(int k = 0; k < pty.getNoOfValues(); k++)
				{
					sPattern += pty.getValue(k) + " ";
				}

				// payloadTable maps each original pattern index to its pattern text, and indexMap
				// keeps the first index seen for each distinct text.
				payloadTable.put(index, sPattern);
				if (!indexMap.containsKey(sPattern))
					indexMap.put(sPattern, index);

			}
		}

		if (indexMap.size() == 0)
			return;

		Iterator itr = indexMap.keySet().iterator();
		int index1 = 0;
		// Distinct patterns are renumbered from 0 and one set-payload message is emitted for each.
		// Example: two distinct texts get indices 0 and 1.
		while (itr.hasNext())
		{
			Object key = itr.next();
			indexMap.put(key, "" + index1);
			entry = cinfo.CreateSetPayloadMessage(index1++, key.toString());
			otrc.addEntry(entry);
		}

		for (int i = 0; i < entries.size(); i++)
		{
			entry = (TranslationResultEntry)entries.get(i);
			if (entry.getFWMessage().getName().equals(cinfo.replaceStreamExtension))
			{
				p = entry.getFWStructure();
				pty = p.getProperty("Background Pattern Index");
				// Each extension's old pattern index is mapped to its text and then to the new
				// index. Example: old "3" with text "AA BB " renumbered to "0" is set to "0".
				sPattern = (String)payloadTable.get(pty.getValue());
				pty.setValue(indexMap.get(sPattern).toString());

			}
		}

	}

	/**
	 * Prints every entry's message, its Index if the structure has one, and the structure itself
	 * to standard output.
	 */
	public static void displayTRC(TranslationResultContainer trc)
	{
		System.out.println("\n*** " + trc.getEntries().size() + " Messages in TRC ***");

		List entries = trc.getEntries();

		for (int i = 0; i < entries.size(); i++)
		{
			TranslationResultEntry entry = (TranslationResultEntry)entries.get(i);

			Property p = entry.getFWStructure().getProperty("Index");
			System.out.println(entry.getFWMessage() + ((p == null) ? "" : " Index = " + p.toString()));
			System.out.println(entry.getFWStructure());
		}
	}

	/**
	 * Returns the first EthernetHeader found under any "FrameSegment" child of s, or null when
	 * none exists.
	 */
	public Structure getEthernetHeader(Structure s)
	{
		Structure p;

		Iterator itr = s.getContainerIteratorByType("FrameSegment");

		while (itr.hasNext())
		{
			s = (Structure)itr.next();
			Iterator itr2 = s.getContainerIteratorByType("EthernetHeader");
			if (!itr2.hasNext())
				continue;
			p = (Structure)itr2.next();
			if (p != null)
				return p;
		}

		return null;
	}

}
