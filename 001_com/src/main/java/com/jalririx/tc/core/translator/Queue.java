package com.jalririx.tc.core.translator;

import java.util.LinkedList;

/**
* This class provides services for FIFO queues.
* 
*/

class Queue
{
	/**
	 * Site for the queue data
	 */
	protected LinkedList data = null;

	/**
	 * Constructor
	 */
	public Queue()
	{
		data = new LinkedList();
	}


	/**
	 * This function returns a whether the queue is empty.
	 * 
	 * @return boolean indicating whether the queue is empty.
	 */
	public synchronized boolean isEmpty()
	{
		return (data.size() == 0);
	}


	/**
	 * This function returns the size of the queue.
	 * 
	 * @return int size of the queue
	 */
	public synchronized int size()
	{
		return data.size();
	}


	/**
	 * This function puts items (enqueue) at the end of the queue.
	 * 
	 * @param newItem -
	 *                 Object to be enqueued
	 * @return boolean indicating enqueue was successful
	 */
	public synchronized boolean enqueue(Object newItem)
	{
		data.addLast(newItem);

		return true;
	}


	/**
	 * This function removes (dequeue) the item at the front of the queue.
	 * 
	 * @return Object the removed item, or null if the queue is empty
	 */
	public synchronized Object dequeue()
	{
		// Null signals an empty queue, so a null item that was enqueued cannot be told apart from
		// emptiness. enqueue always returns true.
		if (data.size() != 0)
			return data.removeFirst();
		return null;
	}
}
