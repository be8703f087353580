/*
 * Base for controller types: it holds the connection, a serial number counter, the outgoing
 * MessageFIFO, a timed MessageQueue of read responses and the port group. Subclasses supply the
 * queue handlers, the raw write and the message and firmware queries; the constructor runs their
 * setupQueueHandlers, then init and setupPortGroup. Each writeRawCommand overload that lacks a
 * serial number draws one from getSerialNumber. flush waits for the queues to drain and then
 * reports leftover responses; disconnect builds on it and removes the controller from
 * ControllerCache's shared system.
 */
package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.log.LogMetaInfo;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Set;

/**
 * Abstract class representing a controller.  
 */
public abstract class Controller implements PortGroupFactory, Commandable, Messagable {
    protected short shortMessageSerialNumber = 0;
    /**
     * Plain Integer object used only as the monitor that guards shortMessageSerialNumber.
     */
    protected Integer intSerialNumberLock = new Integer(0);
    protected MessageFIFO fifoWrites;
    /**
     * Starts with a 600000 ms (ten minute) timeout, which setTimeout can change; flush reports its
     * keys as serial numbers.
     */
    protected MessageQueue queueReads = new MessageQueue(READ_RESPONSE_TIME_OUT_MILLS);
    protected PortGroup portGroup = new PortGroup();
    protected HandlerThread threadWrites;
    protected HandlerThread threadReads;
    protected SMBConnection conn = null;
    protected KeepAliveThread keepAlive;
    protected String strSerialNumber;
    protected boolean blnMultiuserCapable = true;
    protected long TCP_TIMEOUT = 1500000L;
    protected String strVersion = null;
    private static long READ_RESPONSE_TIME_OUT_MILLS = 600000L;
    public static int DEFAULT_TIMEOUT_SECONDS = 60;
    
    public Controller (SMBConnection conn) throws TCException{
        this.conn = conn;
        // Handlers are set up before the "L2" check, so both threads exist even when init and port
        // setup are skipped; the subclass method runs before the subclass's own field initializers
        // have run.
        setupQueueHandlers();
        // with the "L2" system property set, no init or port setup is done
        String str_cm = System.getProperty("L2");
        if(str_cm!=null && str_cm.equals("true")){
            return;
        }
        init();
        setupPortGroup();
    }
    
    public abstract Collection getMessages();
    public abstract FirmwareMessage getMessageWithName (String strName) throws TCException;
    public abstract IncomingMessage sendMessage( FirmwareMessage message, PropertyContainer propCont) throws TCException;
    public abstract IncomingMessage sendMessage( FirmwareMessage message) throws TCException;
    public abstract IncomingMessage sendMessage(String strName, PropertyContainer propCont ) throws TCException;
    
    public abstract Collection getCommandNames();
    public abstract boolean supportsCommand(String commandName);
    public abstract void sendCommand(String commandName) throws TCException;

    /**
     * Empty by default; the constructor calls it once unless "L2" is "true".
     */
    public void init() throws TCException {
    }

    /**
     * Order: drain the pending queues, unlink (skipped when "L2" is "true"), stop the handler
     * threads and the keep-alive, then drop this controller from the shared system.
     */
    public void disconnect() throws TCException {
        flush();
        String str_cm = System.getProperty("L2");
        if(str_cm==null || !str_cm.equals("true")){
            unlink();
        }
        cleanupQueueHandlers();
        if (keepAlive != null) keepAlive.interrupt();
        ControllerCache.getSystem().remove(this);
    }

    public abstract void unlink() throws TCException;

    public void setupPortGroup() throws TCException{
    }

    public abstract String readRawCommand(short shortSerialNumber) throws TCException;
    
    public SMBConnection getConnection(){
        return conn; 
    }

    /**
     * Gets the next message serial number using a short.
     */
    public short getSerialNumber(){
        short shortTemp;
        synchronized (intSerialNumberLock){
            shortTemp = shortMessageSerialNumber;
            shortMessageSerialNumber ++;
            // Wraps to 1 rather than 0: after 32766 is handed out the counter reaches 32767
            // (Short.MAX_VALUE) and resets, so numbers run 0, 1 … 32766, 1, 2 and never go
            // negative, and 0 is issued only once.
            if (shortMessageSerialNumber >= Short.MAX_VALUE) {
                shortMessageSerialNumber = 1;
            }
        }
        return shortTemp;
    }

    public short writeRawCommand(String[] aCommand) throws TCException {
        // The returned short is whatever the subclass's three-argument implementation returns.
        return writeRawCommand(aCommand, null, getSerialNumber());
    }
    public short writeRawCommand(String[] aCommand, short shortSerialNumber) throws TCException{
        return writeRawCommand(aCommand, null, shortSerialNumber);
    }
    
    public short writeRawCommand(String[] aCommand, String host) throws TCException {
        return writeRawCommand(aCommand, host, getSerialNumber());
    }
    
    public short writeRawCommand(String[] aCommand, String host, int options)  throws TCException{
        return writeRawCommand(aCommand, host, getSerialNumber(), options);
    }
    
    public abstract short writeRawCommand(String[] aCommand, String host, short shortSerialNumber) throws TCException;

    public short writeRawCommand(String[] aCommand, String host, short shortSerialNumber, int options)  throws TCException{
        // Passes a timeout of 0 to the five-argument form.
        return writeRawCommand(aCommand, host, shortSerialNumber, options, 0);
    }

    public short writeRawCommand(String[] aCommand, String host, short shortSerialNumber, int options, int timeout)  throws TCException{
        return 0;
    }
    
    public long getTimeout() {
      return queueReads.getTimeout();
    }
    
    public void setTimeout(long aTimeout) {
      queueReads.setTimeout(aTimeout);
    }

    public String toString() {
      return "Generic Controller";
    }
    public String getName(){
        return conn.getShortDescription();
    }

    public PortGroup getPorts(){
        // return a copy of the portgroup so clients don't muck with the 'live image'
        return new ImmutablePortGroup(portGroup);
    }

    public Port getPortAtHSP(int card, int hub, int module){
        // Each call builds a new ImmutablePortGroup through getPorts before it looks up the
        // location.
        return getPorts().portAtLocation(card, hub, module);
    }

    protected abstract void setupQueueHandlers();
    
    public void finalize() throws Throwable {
        cleanupQueueHandlers();
    }

    private void cleanupQueueHandlers() {
        // Both fields must already have been set by setupQueueHandlers; this method only calls
        // signalStop on each thread.
        threadWrites.signalStop();
        threadReads.signalStop();
    }

    
    public String getType(){
        return "Unknown Type";
    }

    public String getFirmwareVersion(){
        return "Unknown firmware version";
    }
    
    public String getCardFirmwareVersion(int card){
        return "Card #"+card+" doesn't exist.";
    }

    public boolean isMultiuserCapable(){
        return this.blnMultiuserCapable;
    }
    
    protected abstract boolean reserve(int intCard, int intHub, int intSlot) throws TCException ;
    protected abstract boolean release(int intCard, int intHub, int intSlot) throws TCException;
    
    
    public abstract int getFirmwareReleaseType();
    public abstract int getFirmwareMajorVersion();
    public abstract int getFirmwareMinorVersion();
    public abstract int getFirmwareBuildVersion();
    public abstract int getFirmwarePatchVersion();

    public abstract String getHWSerialNumber();
    public abstract String getFlashVersion();

    public Encapsulation getEncapsulation() {
      return null;
    }

    /**
     * Synchronized so that wait(25L) can release this controller's monitor while it polls. The
     * write queue must empty before the outstanding queue is checked, and an interrupt is ignored
     * so polling simply goes on. Returns "" when no leftover response is an error.
     */
    public synchronized String flush() {
      Object msgs[] = null;

      String errors = "";
      String errorMessage = null;
      Encapsulation encapsulation = getEncapsulation();
      
      // Wait for the Write Queue to be flushed
      while (!fifoWrites.isWriteQueueEmpty()) {
        try {
            wait(25L);
        } catch (InterruptedException ie) {
        }
      }
      // Wait for the Outstanding Queue to be flushed
      while (!fifoWrites.isOutstandingQueueEmpty()) {
        try {
            wait(25L);
        } catch (InterruptedException ie) {
        }
      }
      // Collect the errors of the responses left in the MessageQueue
      Set set =queueReads.keySet();
      // The keys are copied into a list first, so the loop does not iterate over the live key set.
      LinkedList list = new LinkedList(set);
      for(Object number : list){
        errorMessage = (String) queueReads.get(number);

        Log.writeBinary(errorMessage, LogMetaInfo.LEVEL_DEBUG );

        int[] errorCode = encapsulation.isMessageError(errorMessage) ? encapsulation.getErrorCode(errorMessage) : null;
        if(errorCode!=null){
          for (int i = 0; i < errorCode.length; i++) {
            // errors is never reset, so each error log repeats the earlier entries: with two error
            // responses, the second log line holds both.
            errors = errors +
                     "Serial Number: " + number + " " +
                     "Error code: " + errorCode[i] + "\n";
          }
          Log.write("Controller::flush() - " + errors, LogMetaInfo.LEVEL_ERROR);
        }
      }
      // All leftover responses are dropped once reported, whether they were errors or not.
      queueReads.clear();
      return errors;
    }
    public void setVersion(String version) {
        strVersion = version;
    }
    public String getVersion() {
        return strVersion;
    }
    public abstract String getShortDescription();
 }
