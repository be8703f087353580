package com.jalririx.tc.core.cmq;

/**
 * HandlerThread
 * <p>
 * Superclass of the handler threads, holding the common features
 * like the keep-running flag.
 * </p>
 */

public abstract class HandlerThread extends Thread 
{
	protected SMBConnection	conn;

	protected boolean		blnKeepRunning = true;
	protected long			longSleepDurationMillis = 200;
	protected String		strControllerName;

 	public HandlerThread(SMBConnection conn, String strName) 
 	{ 
 		super( strName );
 		this.conn = conn;
 		
 		strControllerName = conn.getShortDescription();
 	}

 	/**
 	 * Takes effect only when the run loop next checks the flag, after the current element,
 	 * including any blocking read, returns.
 	 */
 	public void signalStop() 
 	{
 		blnKeepRunning = false;
 	}

	/**
	 * Process one element of the queue.
	 */
	protected abstract void processOneQueueElement();
 
}
