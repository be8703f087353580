package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.log.Log;

import java.util.AbstractMap;

/**
 * a queue handler specific to the classic protocol.
 * Implementation of the queue handler for writing messages out to
 * to the controller.
 *
 */
public class ClassicWriteHandlerThread extends HandlerThread{

    protected MessageFIFO fifoMessages;
    protected SerialNumberFIFO fifoSerialNums;
    protected static int MAX_RETRIES = 3;

    /** 
     * Constructor for ClassicWriteHandlerThread
     * @param fifoMessages queue containing messages ready to be written
     * @param conn connection which to write the message.
     * @param fifoSerialNums queue containing serial numbers of messages to be written.
     */
    public ClassicWriteHandlerThread(MessageFIFO fifoMessages, SMBConnection conn, SerialNumberFIFO fifoSerialNums){
        super(conn, "Classic Write Handler for controller " + conn);
        this.fifoMessages = fifoMessages;
        this.fifoSerialNums = fifoSerialNums;
    }

    /**
     * Processes one queue element, which is a Map that contains the message
     * to be written, its serial number, and its slot id.
     */
    protected void processOneQueueElement(){
        // Takes the next queued message map, which must hold "command" as a String, "serial
        // number" as a Short and "slotNumber" as an Integer.
        AbstractMap rawMessage = fifoMessages.getRawMessage();
        String strMessage = (String) rawMessage.get("command");
        
        int i = 0;
        boolean haveWritten = false;
        // Tries the write at most MAX_RETRIES times. If every attempt throws TCException, the
        // message is given up and the loop moves on to the next one.
        while ( (i < MAX_RETRIES) && (!haveWritten) ){
            try{
                // A negative serial number marks a junk packet, so no outstanding serial number is
                // recorded for it.
                if (((Short) rawMessage.get("serial number")).shortValue() >= 0){  //-1 means junk packet
                    fifoMessages.addSrNo ( (Integer)rawMessage.get("slotNumber"), (Short)rawMessage.get("serial number") );
                }
                Log.write("Adding Outstanding sr. no. "+((Short) rawMessage.get("serial number")).shortValue()+" to MessageFIFO queue ", "level=debug");
                conn.write(strMessage);
                haveWritten = true;
            }
            catch(TCException te){
                Log.write("Controller '"+ strControllerName +"' could not write the message '"+strMessage+"'", "level=error");
                i++;
            }
        }
        // The raw command is logged whether or not the write succeeded.
        Log.write(strMessage, Utility.LEVEL_RAWCOMM_ACTION_O);
    }

    /** 
     * thread run routine
     */
    public void run() {
        // Processes one message per pass until blnKeepRunning is cleared.
        while (blnKeepRunning){
            processOneQueueElement();
        }
    }
}
