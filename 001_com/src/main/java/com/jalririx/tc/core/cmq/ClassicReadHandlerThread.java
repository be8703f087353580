/*
 * Reads replies from the connection in a loop and files each one in the read queue under a serial
 * number taken from the shared fifo, then drops that number from the write FIFO. Replies carry no
 * number of their own here, so which command a reply is matched to depends only on the order in
 * which fifo hands numbers out.
 */
package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.log.Log;

public class ClassicReadHandlerThread extends HandlerThread{
  protected static int MAX_RETRIES = 3;
  protected MessageQueue queue;
  protected MessageFIFO fifoWrites;
  protected SerialNumberFIFO fifo;

  public ClassicReadHandlerThread(MessageFIFO fifoWrites,MessageQueue queueReads, SMBConnection conn, SerialNumberFIFO fifo){
    super(conn, "Classic Read Handler for controller " + conn);
    this.fifoWrites = fifoWrites;
    queue = queueReads;
    this.fifo=fifo;
  }

  protected void processOneQueueElement(){
    String str;
   
    try{
    	str = Utility.getIncomingMessage(conn);
    	
    	// Taken only after a reply has arrived, one number per reply read.
    	short serialno=fifo.getSerialNumber(); //get the corresponding serialno
    	
    	synchronized(queue){
    		queue.addRawMessage(str, null, serialno);
    		
    	}
    	 
    	//delete the serialno from the runningCommand list.
    	fifoWrites.removeSerialNumber(serialno);
    	
      Log.write(str, "level=raw_comm,action=i");
    }catch(TCException e){
      // The failure is only logged, and run calls this again on its next pass.
      Log.write("Error while processing an incoming message: " + e,
        "level=error");
    } // end try catch
  } // end processOneQueueElement()

  public void run(){
    while(blnKeepRunning){
      processOneQueueElement();
    } // end while
  } // end run()
} // end class ClassicReadHandlerThread
