/*
 * Extends this package's TCException and adds nothing beyond handing the message to super.
 */
package com.jalririx.tc.core.cmq;

public class TCNotPresentException extends TCException
{
    public TCNotPresentException(String str)
    {
        super(str);
    } 
}
