package com.jalririx.emulator;

import com.jalririx.tc.core.cmq.HandlerThread;
import com.jalririx.tc.core.cmq.HighDensityReadHandlerThread;
import com.jalririx.tc.core.cmq.HighDensityWriteHandlerThread;
import com.jalririx.tc.core.cmq.MessageFIFO;
import com.jalririx.tc.core.cmq.MessageQueue;
import com.jalririx.tc.core.cmq.SerialNumberFIFO;
import com.jalririx.tc.core.cmq.Utility;
import com.jalririx.tc.core.log.Log;

import java.net.Socket;
import java.util.Map;

/**
* Class that talks to a single client. In other words, this is the back-end of the
* SMB emulator.
*/

public class EmulatorConnection extends Thread
{

    protected MessageFIFO fifoWrites;
    protected HandlerThread threadWrites;
    protected MessageQueue queueReads;
    protected HandlerThread threadReads;
    protected ClientConnection conn;
    protected SerialNumberFIFO fifo;

    /**
     * This starts a writer thread and a reader thread on one client connection, then relies on the
     * caller to start this thread.
     */
    public EmulatorConnection(Socket sock)
    {
        fifoWrites = new MessageFIFO(100);
        queueReads = new MessageQueue(1000);

        conn = new ClientConnection(sock);
        // The write and read handlers below receive this same fifo instance.
        fifo = new SerialNumberFIFO();

        threadWrites = new HighDensityWriteHandlerThread(fifoWrites, conn);
        // These are daemon threads, so they alone never keep the JVM running.
        threadWrites.setDaemon(true);
        threadWrites.start();

        threadReads = new HighDensityReadHandlerThread(queueReads, fifoWrites, conn);
        threadReads.setDaemon(true);
        threadReads.start();
    }

    public void run()
    {
        // This loop has no exit; the thread serves its client for the life of the process.
        while(true) {
            Map msg = queueReads.getFirstMessage();
            if (msg != null) {
                // The cast assumes "command" holds a String; any other type throws
                // ClassCastException and ends this thread.
                String command = (String) msg.get("command");
                Log.write("" + Utility.toHexString(command),
                          "level=debug");
            }
        }
    }

}
