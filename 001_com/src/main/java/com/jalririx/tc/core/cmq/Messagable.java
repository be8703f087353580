package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.Collection;

/**
 * Something that accepts firmware messages, by either of two routes. The first is a
 * FirmwareMessage with an optional PropertyContainer, whose reply comes back as an
 * IncomingMessage. The second is a raw command string passed to sendCommand, which returns no
 * reply. getCommandNames and supportsCommand cover the string route; getMessages and
 * getMessageWithName cover the message route. Failures on either route surface as TCException.
 */
public interface Messagable extends ShortName {

    /**
     * Returns a list of the Messages
     * available from this <CODE>Messagable</CODE>.
     *
     * @return A Collection of Messages available.
     */
    public Collection getMessages();

    /**
     * Get Message based on its name
     * @param messageName Name of message to retrieve
     * @return The FirmwareMessage.
     * @throws TCException If the message cannot be retrieved.
     */
    public FirmwareMessage getMessageWithName(String messageName)
        throws TCException;

  /**
   * Sends a message to this <CODE>Messagable</CODE>.
   *
   * @param fm FirmwareMessage representation of message to send.
   * @param pc PropertyContainer containing any ancillary data
   * associated with this message.
   * @return IncomingMessage object in response to this call.
   * @throws TCException if the communication fails
   * somehow.
   */
  public IncomingMessage sendMessage( FirmwareMessage fm, PropertyContainer pc )
  throws TCException;


  /**
   * Sends a message to this <CODE>Messagable</CODE>.
   *
   * @param fm FirmwareMessage representation of message to send.
   * @return IncomingMessage object in response to this call.
   * @throws TCException if sending fails for any reason.
   */
  public IncomingMessage sendMessage( FirmwareMessage fm )
  throws TCException;


  /**
   * Sends a message to this <CODE>Messagable</CODE>.
   *
   * @param messageName Name of the message has to be sent.
   * @param pc PropertyContainer containing any ancillary data
   * associated with this message.
   * @return IncomingMessage object in response to this call.
   * @throws TCException if the communication fails.
   */
  public IncomingMessage sendMessage(String messageName, PropertyContainer pc)
  throws TCException;

  /*
   * Alternative means of communication using
   * strings instead of a message/port property combination
   */

  /**
   * Returns a list of the String Commands available
   * from this <CODE>Messagable</CODE> class.
   *
   * @return A Collection of String Commands available.
   */
  public Collection getCommandNames();

  /**
   * Indicates whether or not this <CODE>Messagable</CODE>
   * supports the <CODE>String</CODE> command specified.
   *
   * @param str Name of the command to check for support.
   * @return true if the command is supported; false otherwise.
   */
  public boolean supportsCommand( String str );


  /**
   * Sends a command directly to the controller.  This version is lower level than
   * using a message/port combination.
   *
   * @param str The exact String to send with no additional
   * parsing or conversion.
   * @throws TCException if the command fails for any reason.
   */
  public void sendCommand( String str ) throws TCException;
}
