/*
 * A TCException subclass whose one constructor gives the message string to the parent.
 */
package com.jalririx.tc.core.cmq;

public class TCParseException extends TCException
{
    public TCParseException(String str)
    {
        super(str);
    } 
}
