/*
 * TCException subtype with a single constructor that passes its message text upward.
 */
package com.jalririx.tc.core.cmq;

public class TCIllegalOperationException extends TCException
{
    public TCIllegalOperationException(String str)
    {
        super(str);
    } 
}
