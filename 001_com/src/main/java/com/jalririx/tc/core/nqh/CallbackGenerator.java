package com.jalririx.tc.core.nqh;

import com.jalririx.tc.core.erm.TCEventListener;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PropertyContainer;

/**
 * A CallbackGenerator accepts incoming requests and generates callback method
 * calls, each to a single listener over a single event.
 */
class CallbackGenerator extends Thread
{
	/**
	 * Assigned in the constructor before start(), because run() reads this FIFO on the new thread.
	 */
	private PendingNotificationFifo pendingFifo;
	
	CallbackGenerator()
	{
		pendingFifo = new PendingNotificationFifo();
		// The thread starts before the constructor returns, so run() may already be blocked in
		// getNext().
		start();
		Log.write("CallbackGenerator Thread Started", "level=debug");
	}
	
	public void run()
	{
		PendingNotification pn;
		PropertyContainer event;
		TCEventListener listener;
		
		
		while( true )
		{
			pn = pendingFifo.getNext();
			event = pn.getEvent();
			listener = pn.getListener();
			try
			{
				// Calls for this generator run one at a time in FIFO order. An Exception or Error is
				// logged and the loop moves on to the next notification.
				listener.handleTCEvent( event );
			}
			catch( Throwable exIn )
			{
				Log.write( "Listener '" + listener + "' threw this "
					+ "exception during event handling: " + exIn,
					"level=error" );
			}
		}
	}

	public PendingNotificationFifo getFifo()
	{
		return pendingFifo;
	}
}
