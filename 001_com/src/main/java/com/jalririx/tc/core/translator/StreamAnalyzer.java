/*
 * Splits a list of translation result entries into consecutive blocks by stream type and counts
 * field values within each block. Each GetNextBlock call starts at nStartIndex, picks the type
 * from that entry, extends nStopIndex to the block's end and then moves nStartIndex past it.
 * GetNextBlock sets cinfo and lFields, which analyzeFields reads, so analyzeFields relies on an
 * earlier GetNextBlock call.
 */
package com.jalririx.tc.core.translator;

import com.jalririx.tc.core.cmq.FirmwareMessage;
import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class StreamAnalyzer {
	protected static final int MIN_BLOCK_SIZE = 15;
	protected static final int MIN_STREAMS = 5;
	private int nStartIndex = 0,
		nStopIndex= 0;
	
	List entries = null,
		lFields = null;
		
	CardInfo cinfo;
	String currentModel = null;
	
	
	public StreamAnalyzer(String sModel, List entries) {
		this.currentModel = sModel;
		this.entries = entries;
	}
	
	protected List analyzeFields(int nStartIdnex, int nStopIndex) throws TRANSException {
		TranslationResultEntry entry = null;
		FirmwareMessage msg = null;
		PropertyContainer st = null;
		Property p = null;
		HashMap m = null;
		
		// Only entries whose message name equals cinfo.replaceStream are tallied; other messages
		// inside the range are passed over.
		for (int i = nStartIndex; i <= nStopIndex; i++) {
			entry = (TranslationResultEntry)entries.get(i);
			msg= entry.getFWMessage();
			if (msg.getName().equals(cinfo.replaceStream)) {
				st = entry.getFWStructure();
				st.getPropertyContainer(cinfo.stream);
			
				Iterator itr = lFields.iterator();
				while (itr.hasNext()) {
					Field field = (Field) itr.next();
					m = field.map;
					p = st.getProperty(field.sName);
					if (field.sValue == null)
						field.sValue = p.toString();
					
					// Each value is counted per field, and a value whose earlier count reaches
					// nFrequency becomes sValue: with nFrequency 1, a second B gives a count of 2,
					// so nFrequency becomes 2 and sValue becomes B.
					Integer freq = (Integer)m.get(p.toString());
					if (freq == null)
						m.put(p.toString(), new Integer(1));
					else {
						m.put(p.toString(), new Integer(freq.intValue() + 1));
						if (freq.intValue() >= field.nFrequency) {
							field.nFrequency = freq.intValue() + 1;
							field.sValue = p.toString();
							}
						}
					field.lValues.add(p);
					}
				}
			}
		return lFields;
		}
	
	
	public LinkedList GetNextBlock() throws TRANSException {
		
		String streamType = null;
		// Returns null once every entry has been consumed, which ends the sequence of blocks.
		if (nStartIndex >= entries.size())
			return null;

		LinkedList list = new LinkedList();
		TranslationResultEntry entry = (TranslationResultEntry)entries.get(nStartIndex);
		FirmwareMessage msg = entry.getFWMessage();
		msg = entry.getFWMessage();
		
		// TCP is tested before UDP, and a name containing neither falls back to IP.
		if (msg.getName().indexOf("TCP") != -1) {
			cinfo= new CardInfo(currentModel, "TCP");
			streamType = "TCP";
			}
		else if (msg.getName().indexOf("UDP") != -1) {
			cinfo= new CardInfo(currentModel, "UDP");
			streamType = "UDP";
			}
		else {
			cinfo= new CardInfo(currentModel, "IP");
			streamType = "IP";
			}

			lFields = cinfo.getOptimizableFields();
		nStopIndex = nStartIndex;
		// Messages that are not replace-stream messages stay inside the block, and a replace
		// message of another type ends it just before that message.
		while (nStopIndex < entries.size()-1) {
			nStopIndex++;
			entry = (TranslationResultEntry)entries.get(nStopIndex);
			msg = entry.getFWMessage();
			if (!msg.getName().equals("Replace IP Stream") &&
				!msg.getName().equals("Replace TCP Stream") &&
				!msg.getName().equals("Replace IP UDP Stream")) {
				continue;
				}
			if (msg.getName().indexOf(streamType) == -1) {
				nStopIndex--;
				break;
				}
			// Stops an IP block from taking "Replace IP UDP Stream", whose name also contains IP.
			if (streamType.equals("IP") &&
				!msg.getName().equals("Replace IP Stream")) {
				nStopIndex--;
				break;
				}
			}
		// The result holds the card info, the first and last indexes (both inclusive) and the
		// analyzed field list.
		list.add(cinfo);
		list.add(new Integer(nStartIndex));
		list.add(new Integer(nStopIndex));
		list.add(analyzeFields(nStartIndex, nStopIndex));
		nStartIndex = nStopIndex+1;
		return list;
		}
	}
