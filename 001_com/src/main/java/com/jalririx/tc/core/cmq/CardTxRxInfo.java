package com.jalririx.tc.core.cmq;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;

/**
 * Holds messages waiting to go to the card and the serial numbers still awaiting a response.
 * Release is throttled so that no more than MAX_OUTSTANDING_MESSAGES serials are outstanding.
 */
class CardTxRxInfo 
{
	private  int MAX_OUTSTANDING_MESSAGES;
	private MessageFIFO fifo;
	private ArrayList messageList;
	ArrayList outstandingSrNosArrayList;
		
	/** 
	 * Constructor for the CardTxRxInfo class
	 * @param fifo, the corresponding MessageFIFO object
	 * @param maxOutstandingMessages, shows the maximum number of outstanding messages allowed
	 */
	protected CardTxRxInfo (MessageFIFO fifo, int maxOutstandingMessages)
	{	
		this.fifo = fifo;
		MAX_OUTSTANDING_MESSAGES = maxOutstandingMessages;
		this.messageList = new ArrayList();	
		outstandingSrNosArrayList = new ArrayList();
	}
	
	/** 
	 * Synchronized method to add raw messages, which are ready to be sent to the card, to the
	 * block message list.
	 * @param rawMessage that has to be sent to the card
	 */
	protected synchronized void addMessageToList(Map rawMessage)
	{
		messageList.add(rawMessage);
		// Object.notify needs fifo's monitor held by the caller. This method only holds this
		// object's lock.
		fifo.notify();
	}
	/** 
	 * Synchronized method to add a new serial number to the outstanding serial number list
	 * @param serialNo, serial number of the message
	 */
	protected synchronized void addSerialNo(short serialNo)
	{
		outstandingSrNosArrayList.add(new Short(serialNo));	
	}
	/** 
	 * Synchronized method to remove a serial number from the outstanding serial number list
	 * When the firmware responds back, the correspondence serial number has to be removed
	 * @param serialNo, serial number of the message
	 */	
	protected synchronized void removeSerialNo(short serialNo)
	{
		int size = outstandingSrNosArrayList.size();
		Short inputValue = new Short(serialNo);
		// Searches from the end and removes only the last matching entry. Duplicates stay, and an
		// unknown serial leaves the list unchanged.
		for(int i = size-1; i >= 0; i--)
		{
			if(serialNo == ((Short)outstandingSrNosArrayList.get(i)).shortValue())
			{
				outstandingSrNosArrayList.remove(i);
				break;	
			}	
		}
		outstandingSrNosArrayList.trimToSize();
	}
	/** 
	 * Synchronized method to return the raw message lists.
	 * This is an internal method which calculates the number of outstanding messages and
	 * returns a raw-message only when the binding criteria passes
	 * @return AbstractMap, if there are messages to be transmitted. otherwise null
	 */		
	protected synchronized AbstractMap getRawMessage()
	{
		AbstractMap rawMessage = null;

    	// Returns null both when nothing is queued and when the limit is reached. The outstanding
    	// count grows only through addSerialNo, so a sent message counts only once its serial is
    	// added. A limit of 0 or less never releases anything.
    	if(messageList.size() > 0 && outstandingSrNosArrayList.size() < MAX_OUTSTANDING_MESSAGES)
    		rawMessage = (AbstractMap)messageList.remove(0);
		
		return rawMessage;
	}
	/** 
	 * Synchronized method to return flag which tells if there are any more messages to be transmitted.
	 * @return false, if there are messages to be transmitted. 
	 * @return true, if the list is empty.
	 */	
	protected synchronized boolean isWriteQueueEmpty()
	{
		return messageList.isEmpty();
	}
	/** 
	 * Synchronized method to return flag which tells if there are any outstanding messages for a response.
	 * @return false, if there are messages to be responded. 
	 * @return true, if the list is empty.
	 */	
	protected synchronized boolean isOutstandingQueueEmpty()
	{
		return outstandingSrNosArrayList.isEmpty();
	}
}
