package com.jalririx.tc.core.cmq;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base class for connections to a smart bits controller, backed by
 * an input and an output stream.
 */
public abstract class SMBConnectionImpl implements SMBConnection {
    /**
     * Subclasses must assign both streams in open(). read, write and availableForReading use them
     * without a null check.
     */
    protected InputStream streamInput;
    protected OutputStream streamOutput;
    
    
    /**
     * Open the connection.
     * 
     * @exception TCIOException
     */
    public abstract void open() throws TCIOException;
    
    /**
     * Close the connection.
     * 
     * @exception TCIOException
     */
    public abstract void close() throws TCIOException;
    
    /**
     * Read up to bytesRequested bytes from the input stream into b,
     * starting at offset, and return the number of bytes read.
     * 
     * @exception TCIOException
     *                on a read error
     */
    public int read(byte[] b, int offset, int bytesRequested)
            throws TCIOException {
        try {
            // Returns -1 at end of stream, per the InputStream contract. Any exception is
            // rewrapped as TCIOException carrying only its text.
            return streamInput.read(b, offset, bytesRequested);
        } catch (Exception e) {
            throw new TCIOException(e.toString());
        }
    }
    
    /**
     * Send a series of characters to the SmartBits controller; each
     * character is sent as its low byte.
     * 
     * @exception TCIOException
     *                on a write error
     */
    public void write(String s) throws TCIOException {
        byte[] bb = new byte[s.length()];
        
        for (int i = 0; i < s.length(); i++)
            bb[i] = (byte) (s.charAt(i));
            
        write(bb);
    }
    
    /**
     * Send an array of bytes to the SmartBits controller and flush.
     * 
     * @exception TCIOException
     *                on a write error
     */
    public void write(byte[] dataToSend) throws TCIOException {
        try {
            streamOutput.write(dataToSend);
            // Flushing after every write makes each command reach the controller at once rather
            // than wait in a buffer.
            streamOutput.flush();
        } catch (Exception e) {
            throw new TCIOException(e.toString());
        }
    }
    
    /**
     * Find out what the user likes to call the device other than its technical
     * name.
     */
    public abstract String getShortDescription();
    
    /**
     * Find out what basic type of Connection this is.
     */
    public String getType() {
        return "SmartBits Connection";
    }
    
    /**
     * Uses the subclass's short description, e.g. the device name for a serial connection.
     */
    public String toString() {
        return getShortDescription();
    }
    
    /** Returns the number of bytes available to be read. */
    public int availableForReading() throws TCIOException {
        try {
            return streamInput.available();
        } catch (Exception e) {
            throw new TCIOException(e.toString());
        }
    }
}
