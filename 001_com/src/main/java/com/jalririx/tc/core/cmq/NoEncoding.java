package com.jalririx.tc.core.cmq;

/**
 *  This class is used when no encoding should be employed for a message.
 *
 *@see     Encoding
 */
public class NoEncoding implements Encoding
{
    public NoEncoding()
    {}   // constructor



    /**
     *  Returns a CharList instance with no modifications -- the input string is
     *  interpreted as a sequence of bytes.
     *
     *@param   message  the received string
     *@param   msg      FirmwareMessage
     *@return  CharList
     */
    public CharList decode(String message, FirmwareMessage msg)
    {
        // Each char of the string becomes one element; no byte decoding is done.
        return new CharList(message.toCharArray());
    }


    /**
     *  Returns the given data unchanged.
     *
     *@param   engineNum  The logical port number to be sent out via the device
     *@param   msgID      The firmware message ID of the command to be sent
     *@param   msgIDStr   The message name (e.g. StartTraffic)
     *@param   data     Data to be included in the data block
     *@return  CharList
     */
    public CharList encode(int engineNum, int msgID, String msgIDStr, CharList data)
    {
        // Returns the same CharList instance, not a copy, so changes through either reference show
        // in both.
        return data;
    }

    protected static Encoding singleton = null;
    /**
     *  Returns the "singleton" instance of this encoding scheme.
     *
     *@return  The singleton instance of this encoding scheme.
     *@see     Encoding
     */
    static public Encoding singleton()
    {
        // Created on the first call and then shared.
        if (singleton == null)
            singleton = new NoEncoding();

        return singleton;
    }
}   // end class NoEncoding
