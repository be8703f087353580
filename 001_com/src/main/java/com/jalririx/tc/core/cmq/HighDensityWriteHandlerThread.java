/*
 * Runs a loop that takes the next node from the shared MessageFIFO while holding its lock. For
 * each node it registers the slot and serial number in that FIFO and writes the command to the
 * controller. A write that throws TCException is retried, up to MAX_RETRIES attempts in all.
 * Afterwards the node's comment, if any, and the command are logged, whether or not a write
 * succeeded.
 */
package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.log.LogMetaInfo;

import java.util.AbstractMap;

public class HighDensityWriteHandlerThread extends HandlerThread
{
    
    /** Maximum number of allowed retries, when a write fails */    
    static protected int              MAX_RETRIES    = 3;
    
    
    
    protected MessageFIFO             fifoMessages;
    protected SerialNumberFIFO        fifoSerialNums;
    
    /** Instantiate a HighDensityWriteHandlerThread */
 	public HighDensityWriteHandlerThread(
 		MessageFIFO fifo,
 		
 		SMBConnection conn )
 	{ 
 		super(conn, 
 			"High Density Write Handler for controller " + conn); 		
 		this.fifoMessages = fifo;
 	}
 	/**
 	 * Log message parts reused for every write; slot 1 is set to the serial number just before
 	 * logging and reset to null after.
 	 */
 	Object[] cmdSNMsgParts = new Object[] { 
                        "Adding Outstanding sr. no. ",
 						null,
                        " to MessageFIFO queue "
 						
 	};
 	protected void processOneQueueElement()
 	{
 	    
 		
 		// Holding the FIFO's monitor across fetch, registration and write stops other users of the
 		// same FIFO from interleaving with this node.
 		synchronized (fifoMessages) 
        {
	 	    
			AbstractMap node = fifoMessages.getRawMessage();
			    
			String command = (String)node.get( "command" );
			String comment = (String)node.get( "comment" );
	 		    
			// max no, of retries in case of failure, is MAX_RETRIES
			int counter = 0;
			for( counter = 0; counter < MAX_RETRIES; counter++ ) 
			{                   
			    boolean success = false;
			    
			    try
			    {
                  // Registration sits inside the retry loop, before each write attempt, so every
                  // retry registers the same slot and serial number again.
                  fifoMessages.addSrNo( (Integer) node.get("slotNumber"), (Short)node.get("serial number") );        
                    
			        // write the command to controller
			        conn.write( command );
			        success = true;
			        cmdSNMsgParts[1] = node.get("serial number");
                    Log.write( cmdSNMsgParts, LogMetaInfo.LEVEL_DEBUG );
                    cmdSNMsgParts[1] = null;
			    }
			    catch( TCException e) 
                {
                    // there was some error writing to controller
                    Log.write( "Controller '" + strControllerName + "' could " +
                        "not write the message", LogMetaInfo.LEVEL_ERROR );
                    Utility.writeBinary( command, LogMetaInfo.LEVEL_ERROR );        
                        
                }
                // if success, do not retry
			    if( success )
			    {
			        break;
			    }
			          
			}
			
			if( comment != null )
			{
			    Log.write(comment, Utility.LEVEL_RAWCOMM_ACTION_C);
			}
			// Logged after the loop even when all attempts failed.
			Utility.writeBinary(command, Utility.LEVEL_RAWCOMM_ACTION_O);
        }
 					  					
 	}

 	public void run()
 	{
 		while ( blnKeepRunning )
 		{
 			processOneQueueElement();
 		}
 	}
}
