package com.jalririx.tc.core.nqh;

import com.jalririx.tc.core.log.Log;

import java.util.LinkedList;

/**
 * A PendingNotificationFifo is a thread-safe queue for PendingNotification
 * objects. It extends "LinkedList" and implements synchronized protection
 * for any methods which may read, modify or traverse the list.
 */
class PendingNotificationFifo extends LinkedList
{
	PendingNotificationFifo()
	{
		super();
	}

	/**
	 * A method to add a new PendingNotification to the end of the FIFO.
	 *
	 * @param newEntry is the new PendingNotification to add to the end of
	 * the FIFO. newEntry must not be equal to null.
	 */
	synchronized void add( PendingNotification newEntry )
	{
		super.add( newEntry );
		// Wakes one thread blocked in getNext(). Each generator is the only reader of its own
		// FIFO, so notify() reaches it.
		notify();
	}
	
	/**
	 * A method to wait for and grab the first (next) PendingNotification
	 * in the FIFO.
	 */
	synchronized PendingNotification getNext()
	{
		// A loop rather than an if, so emptiness is rechecked after every wake-up. An interrupt is
		// logged and the wait resumes.
		while( isEmpty() )
		{
			try
			{
				wait();
			}
			catch (InterruptedException ie)
			{
				Log.write("Interrupted :Code Inside " +
							"PendingNotificationFIfo : "+ie.getMessage(), "");
			}
		}
		
		// Removes from the head, so entries come out in the order add() put them in.
		return (PendingNotification)( removeFirst() );
	}
}
