package com.jalririx.tc.core.cmq;

/**
 * Interface representing the ability to handle
 * raw controller commands.
 */
public interface Commandable {

  /**
   * Takes a valid raw command and writes it to the controller.
   * <p>
   * A serial number is returned.  If an operation that has a defined return value has been
   * called, the serial number can later be used to collect the return data using
   * readRawCommand.
   * @exception TCException if the command cannot be written.
   * @param aCommand the command to be written
   * @return serialnumber
   */
    public short writeRawCommand(String[] aCommand) throws TCException;
    
    /**
     * Same contract as writeRawCommand(String[]), with a host argument added. The returned serial
     * number is used the same way.
     */
    public short writeRawCommand(String[] lines, String host) throws TCException;
    
    /**
     * Same as the host variant, with an extra options argument passed through.
     */
    public short writeRawCommand(String[] lines, String host, int options) throws TCException;

    /**
       Reads the response to a previously written command, identified by its serial number.
    */
    public String readRawCommand(short shortSerialNumber) throws TCException;


}
