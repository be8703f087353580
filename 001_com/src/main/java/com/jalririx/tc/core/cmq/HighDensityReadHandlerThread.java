/*
 * Runs a loop that reads one framed response at a time from the connection and queues complete
 * messages on the MessageQueue. For each response it compares the header's data and total lengths
 * with the fragment count that the shared MessageFIFO holds for the serial number. From this it
 * decides whether the response is whole, is a fragment, or is one of several responses. Fragments
 * pass through a FragmentQueueHandler until reassembled. Once a message is queued, its serial
 * number, fragment count and local response tally are cleared. Errors on one message are logged
 * and the loop carries on until signalStop clears the keep-running flag.
 */
package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.log.LogMetaInfo;

import java.util.HashMap;
import java.util.Map;

public class HighDensityReadHandlerThread extends HandlerThread
{   
    /** Maximum number of allowed retries, when a read fails */    
    static protected int              MAX_RETRIES    = 3;
    
    protected SerialNumberFIFO        fifo;
    protected MessageQueue            queue;
    protected FragmentQueueHandler    fragmentQueue = new FragmentQueueHandler();
    protected MessageFIFO             fifoWrites;
    /** Number of responses received so far, per serial number */
    protected Map                     srNoCountMap;
    
    /** Instantiate a HighDensityReadHandlerThread */
 	public HighDensityReadHandlerThread(
 		MessageQueue queue,
 		MessageFIFO fifo,	
 		SMBConnection conn )
 	{ 
 		super(conn, "High Density Read Handler for controller " + conn); 		
 		this.queue = queue;
 		this.fifoWrites = fifo;
 		srNoCountMap = new HashMap();
 	}
 	
 	/**
 	 * Get the next available message.
 	 */
    public static String getIncomingMessage( SMBConnection conn )
 		throws TCException
 	{
 	    // The first 20 chars are always read; once the data length is known, the frame size
 	    // becomes 20 plus that length.
 	    int totalData = 20;
 	    int bytesRead = 0;
 	    byte[] oneChar = new byte[1];
 	    char thisChar;
 	    int dataLength;
 	    int nKnt;
 	    StringBuffer response = new StringBuffer( 34 );
 	    
 	    while( bytesRead < totalData )
 	    {
 	        // Reads one byte per call; a result of 0 or less appends nothing and counts nothing,
 	        // and the loop tries again.
 	        nKnt = conn.read( oneChar, 0, 1 );
 	        thisChar = (char)oneChar[0];
 	        // Casting a negative byte to char sign-extends it, so masking brings each char back to
 	        // 0 to 255.
 	        thisChar &= 0xff;
 	        
 	        if( nKnt > 0 )
 	        {
	 	        response.append( thisChar );
	 	        bytesRead += nKnt;

 	            // At 10 chars the data length field (chars 6 to 9) is complete and the frame size
 	            // can be fixed.
 	            if( bytesRead == 10 )
 	            {
 	            	 /* Each byte is padded to two hex digits so the four length */
 	            	 /* bytes form one hex number. */
 	            	
 	                StringBuffer hex = new StringBuffer("");
 	                String number;
 	                 
 	                for ( int i = 6; i < 10; i++ )
 	                {
 	                    // Each byte is padded to two digits, so bytes 00 00 00 72 give "00000072",
 	                    // which parses to 114.
 	                    number = Integer.toHexString( (int) response.charAt(i) );
 	                    if( number.length() == 1 )
 	                            hex.append("0");
 	                    hex.append( number );
 	                }
 	                
 	                long longLength = Long.parseLong( hex.toString() , 16);
 	                // the data length covers the 14 remaining header bytes and must fit the buffer
 	                if( longLength < 14 || longLength > Integer.MAX_VALUE - totalData )
 	                {
 	                    throw new TCException( "Invalid data length " + longLength +
 	                        " in incoming message" );
 	                }
 	                dataLength = (int) longLength;
 	                // For example, a data length of 114 makes totalData 134, a 34-char header plus
 	                // 100 data chars.
 	                totalData += dataLength;
 	          }
        }
 	        
 	    }
 	      
 	    return response.toString();
 	}
  
 	protected void processOneQueueElement()
 	{
 		
 		boolean messageAdded = false;
 		try
 		{ 			
 			/* Get the incoming message with a blocking read */
 			String buffer = getIncomingMessage( conn );
 			
 			short sNo = FragmentQueueHandler.extractSerialNumber(buffer);
 			long dataLength = FragmentQueueHandler.extractDataLength(buffer);
 			long totalLength = FragmentQueueHandler.extractTotalLength(buffer);

 			//if the message is not fragmented and 
 			//the length of the message is exactly equal to the total packet length
 			if( fifoWrites.getFragmentCount(sNo) == 1 && totalLength == dataLength - 14)
 			{
 		
 				// Reached when a single request was sent and total length equals data length minus
 				// 14, for example data 114 with total 100, so the response is whole and is queued
 				// as read.
 				Utility.writeBinary ( buffer, Utility.LEVEL_RAWCOMM_ACTION_I);
 			
 				Log.write( "The message is not Fragmented.  Serial number: " + sNo, LogMetaInfo.LEVEL_DEBUG );
 		
 				queue.addRawMessage(buffer, null, sNo);
 				messageAdded = true;
 		
 				Log.write( "Queued message.  Serial number: " + sNo, LogMetaInfo.LEVEL_DEBUG );
 			}
 			//if the response to a single message is fragmented
 			else if ( fifoWrites.getFragmentCount(sNo) == 1 && totalLength - (dataLength - 14) > 0)
 			{
 		
 				// A single request was sent but the total exceeds what this packet carries; total
 				// 300 with data 114 leaves 200 chars to come, so the packet goes to the
 				// reassembler.
 				Log.write( "The message is Fragmented  Serial number: " + sNo, LogMetaInfo.LEVEL_DEBUG );
 		
 				// Returns null until the last fragment for this serial number completes the
 				// message.
 				String msg = fragmentQueue.addFragment(buffer);
 				
 				//if complete message is received 
 				if (msg != null)
 				{
 					Utility.writeBinary ( msg, Utility.LEVEL_RAWCOMM_ACTION_I);
 		
 					queue.addRawMessage(msg, null, sNo);
 					messageAdded = true;
 					Log.write( "Queued Assembled message.  Serial number: " + sNo, LogMetaInfo.LEVEL_DEBUG);
 				}
 			}
 			else if ( fifoWrites.getFragmentCount(sNo) > 1 && totalLength - (dataLength - 14) > 0 )
 			{
 				// Nothing is queued or cleared here, so the serial number's FIFO entries remain.
 				Log.write("\n\nFragmented Message to Card and Response to this Message is also Fragmented, CAN NOT HANDLE SUCH CASE\n\n", 
 						LogMetaInfo.LEVEL_ERROR);
 			}
 			else if (recvComplete( sNo ) )
                     
 			{
 				// Reached when a request was sent in several fragments, each drawing its own
 				// response; only the response that brings the tally up to the fragment count is
 				// queued, and earlier ones are only counted.
 				Utility.writeBinary ( buffer, Utility.LEVEL_RAWCOMM_ACTION_I);
 				Log.write( "All responses for srNo " +sNo+ " received", LogMetaInfo.LEVEL_DEBUG );
 				queue.addRawMessage(buffer, null, sNo);
 				messageAdded = true;
 				Log.write( "Queued message.  Serial number: " + sNo, LogMetaInfo.LEVEL_DEBUG );
 			}
 			if ( messageAdded )
 			{
				// Per-serial-number state is cleared only after a message is queued, so an
				// unfinished exchange keeps its fragment count and tally for the next read.
				fifoWrites.removeSerialNumber( sNo );
 				srNoCountMap.remove( new Short( sNo ) );
 				fifoWrites.removeFragmentCount( sNo );
			}
 				
 		}
 		catch (Exception e)
 		{
 			// Every exception, including an invalid data length, is caught here, so one bad frame
 			// does not end the thread.
 			Log.write( "Error while processing an incoming message: "+e,
 				LogMetaInfo.LEVEL_ERROR );
 		}
 
 	}
	
	public void run()
 	{
 		try
 		{
 			// Exceptions are handled per message, so the loop goes on with the next one.
 			while ( blnKeepRunning )
 			{
 				processOneQueueElement();
 			}
 		}
 		catch (Exception e) {}
 	}
    
    
    /**
     * Counts responses per serial number and returns true on the one that reaches the FIFO's
     * fragment count; with a count of 3, the first call stores 1, the second stores 2, and the
     * third computes 3 and returns true without storing, leaving removal to the caller.
     */
    private boolean recvComplete( short serialNumber )
    {
        Short s = new Short( serialNumber );
        boolean status = false;
        
        if( srNoCountMap.containsKey( s ) )
        {
            int count = ((Integer)srNoCountMap.get( s )).intValue() + 1;
            if( count == fifoWrites.getFragmentCount( serialNumber ) )
                status = true;
            else
            {
               srNoCountMap.put( s, new Integer( count ) ); 
            }
        }
        else
        {
            // The first response to a single-fragment request completes at once and leaves the map
            // untouched.
            if( fifoWrites.getFragmentCount( serialNumber ) == 1 )
                status = true;
           else
           {
               srNoCountMap.put( s, new Integer( 1 ) );
           }
        }    
        return status;
    }
}
