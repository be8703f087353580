package com.jalririx.tc.core.cmq;

/** Exception of the Comm lib */
public class TCException extends com.jalririx.tc.core.TCException
{
    /**
     * Only a message is kept; no cause exception is attached.
     */
    public TCException(String str)
    {
        super(str);
    } 
}
