package com.jalririx.tc.core.cmq;

/**
 * This is the interface for communicating with a smart bits controller.
 */
public interface SMBConnection extends ShortName {
    /**
     * Open the connection.
     * 
     * @exception TCIOException
     */
    public void open() throws TCIOException;
    /**
     * Close the connection.
     * 
     * @exception TCIOException
     */
    public void close() throws TCIOException;
    /**
     * Read up to bytesRequested bytes from the SmartBits controller into b,
     * starting at offset, and return the number of bytes read.
     * 
     * @exception TCIOException
     *                on a read error
     */
    public int read(byte[] b, int offset, int bytesRequested)
            throws TCIOException;
    /**
     * Send a series of characters to the SmartBits controller.
     * 
     * @exception TCIOException
     *                on a write error
     */
    public void write(String s) throws TCIOException;
    /**
     * Send an array of bytes to the SmartBits controller.
     * 
     * @exception TCIOException
     *                on a write error
     */
    public void write(byte[] dataToSend) throws TCIOException;
    
    /**
     * Returns the number of bytes available to be read.
     * 
     * @return The number of known bytes waiting on the SMBConnection.
     */
    public int availableForReading() throws TCIOException;
}
