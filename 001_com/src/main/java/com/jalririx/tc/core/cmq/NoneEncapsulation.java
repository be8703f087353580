package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.log.Log;

import java.util.StringTokenizer;

/*
 * This class is used when no encapsulation is required in this framework.
 * This class assumes no headers or footers are necessary in message to Controller.
 */

public class NoneEncapsulation implements Encapsulation
{
    public NoneEncapsulation()
    {}

    /* Error codes are not supported; always returns Integer.MIN_VALUE.
     * 
     * */
    public int[] getErrorCode(String sError)
    {
        // Always a single-element array holding Integer.MIN_VALUE.
        int[] iArray = new int[1];
        iArray[0] = Integer.MIN_VALUE;
        Log.write("getErrorCode() is NOT supported by ClassicEncapsulation", "");
        return  iArray;
    }


    /* Never reports a message error.
     * 
     * */
    public boolean isMessageError(String sError)
    {
        return false;
    }

    /**
     * Three hex values separated by single spaces, formatted by Utility.hexString.
     */
    protected String hexLocation(int hub, int slot, int port)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(Utility.hexString(hub)).append(" ");
        sb.append(Utility.hexString(slot)).append(" ");
        sb.append(Utility.hexString(port));
        return sb.toString();
    }

    /** 
     *  Encapsulates an encoded command to be sent to the controller.  This
     *  implementation prefixes the message name and the hex port location
     *  and ends the line with CR LF.
     **/
    public String[] encapsulate(char[] data, int dataSize, int hub, int slot, int port, String reqID, int engineNum, String msgIDStr, int msgID, Encoding encode, int maxsize)
    {
        // Produces one line: "msgIDStr hub slot port data\r\n". dataSize, reqID, engineNum, msgID,
        // encode and maxsize are not used, and the result is never split.
        StringBuffer sb = new StringBuffer();
        sb.append(msgIDStr);
        sb.append(" ").append(hexLocation(hub, slot, port));
        sb.append(" ").append(new String(data));
        sb.append("\r\n");
        String sOut[]={sb.toString()};
        return sOut;
    }

    /**
     *  Extracts the payload from a raw response: strips CR/LF and the two
     *  trailing characters, skips the first four tokens and returns the text
     *  up to ">>".
     */
    public String extract(String rawMessage)
    {
        Log.write("Extracting from '" + rawMessage + "'", "level=debug");
        String tmp = rawMessage.trim();
        StringBuffer buf = new StringBuffer(tmp);

        // Get rid of carriage returns and linefeeds.
        for (int x=0; x<buf.length(); )
        {
            int c1 = buf.charAt(x);
            if (c1 == '\r' || c1 == '\n')
                buf.deleteCharAt(x);
            else
                x++;
        }

        Log.write("after whitespace processing: '" + buf + "'", "level=debug");
        // Drops the last two characters, expected to be ">>". Fewer than two characters left
        // throws StringIndexOutOfBoundsException.
        buf.deleteCharAt(buf.length() -1);
        buf.deleteCharAt(buf.length() -1);
        Log.write("after >> processing: '" + buf + "'", "level=debug");

        if (buf.length() == 0)
            return "";
        else
        {
            // The first four tokens must exist, or NoSuchElementException is thrown. Example: "X 1
            // 2 3 a b>>" becomes "X 1 2 3 a b", and the result is " a b" with its leading space.
            // After the switch to '>' delimiters, a space no longer splits, and any single '>'
            // ends the result.
            StringTokenizer st = new StringTokenizer(buf.toString());
            st.nextToken();
            st.nextToken();
            st.nextToken();
            st.nextToken();
            if (st.hasMoreTokens())
                return st.nextToken(">>");
            else
                return "";
        }
    }

    protected static Encapsulation singleton = null;
    /**
     *  Returns the "singleton" instance of this encapsulation scheme.
     *
     *@return  The singleton instance of this encapsulation scheme
     *@see     Encapsulation
     */
    static public Encapsulation singleton()
    {
        // Created on the first call and then shared.
        if (singleton == null)
            singleton = new NoneEncapsulation();

        return singleton;
    }
}   // end class NoneEncapsulation
