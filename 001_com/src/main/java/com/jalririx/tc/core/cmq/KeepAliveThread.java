package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.log.Log;

/**
 * Sends message through the controller every tcpTimeout milliseconds, sleeping before the first
 * send. A failed send is printed and the loop carries on; an interrupt (Controller.disconnect)
 * ends it.
 */
class KeepAliveThread extends Thread
{
	Controller controller;
	long tcpTimeout;
	String message;

	protected KeepAliveThread(Controller controller, long tcpTimeout, String message)
	{
		super("KeepAlive Thread for controller " + controller.getConnection() );
		this.controller = controller;
		this.tcpTimeout = tcpTimeout;
	  this.message = message;
	}


	public void run()
	{
		for(;;)
		{
			try
			{
				Thread.sleep(this.tcpTimeout);

				Log.write( "Sending dummy Message " + message + " to avoid TCP Time out",
					"level=debug" );
				this.controller.sendCommand(message);
			}
			catch(InterruptedException e)
			{
				// the controller disconnected
				return;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
