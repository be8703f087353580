package com.jalririx.tc.core.resultpoller;

import com.jalririx.tc.core.cmq.FirmwareMessage;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.Structure;

import java.util.LinkedList;

/**
 *	PendingRequestQueue is a LinkedList that has been modified to support a
 *	(blocking) producer/consumer chain. It's used to connect RequestIssuer
 *	(producer) and ResponseHandler (consumer). 
 */
public class PendingRequestQueue extends LinkedList {
    /**
     * The producer waits once the queue holds more than 10 items, that is at 11 or more.
     */
    private final int THRESHOLD = 10;

	/**
	 * Put a new PendingData object on the queue
	 * @param number				Result request serial number
	 * @param msg					FirmwareMessage
	 * @param port					the Structure where the selected structures are associated with
	 */
	synchronized void addRequest (int number, FirmwareMessage msg, Structure port) {

	    // Waits at most once. After any wakeup, including an interrupt, the item is added whatever
	    // the size is then.
	    if(size() > THRESHOLD) {
            try {
                  Log.write("Queue Overflow...", "level=debug");
                  this.wait();
            } catch( InterruptedException e ) {
                  Log.write(
                              "PendingRequestQueue:addRequest unblocked by exception"
				  , "level=debug"
                );
            }
	    }

	    Integer in = new Integer(number);
	    add(new PendingData(in.intValue(), msg, port));
	    // Wakes a consumer blocked in getNextRequest.
	    notifyAll();
	}
	
	/**
	 * Retrieves the first result request on the queue, blocks if queue is empty
	 * until a producer inserts an item.
	 * @return		PendingData object at the head of the <code>LinkedList</code>.
	 */
	synchronized PendingData getNextRequest () { 
	    // Re-checks after every wakeup, so only a non-empty queue is read.
	    while(this.isEmpty()) {
		try {
		    Log.write("No data in queue...", "level=debug");
      		wait();
		} catch (InterruptedException e) {
		    Log.write(
				"PendingRequestQueue:getNextRequest InterruptedException Raised"
				, " level=debug"
                );
        	}
	    }

	    PendingData data = (PendingData) removeFirst();
	    // Lets a producer waiting in addRequest go on now that an item has left.
	    notifyAll();

	    return data;
	}
}
