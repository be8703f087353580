/*
 * Subtype of this package's TCException; its only constructor forwards the message string.
 */
package com.jalririx.tc.core.cmq;

public class TCIOException extends TCException
{
    public TCIOException(String str)
    {
        super(str);
    } 
}
