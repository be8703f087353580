package com.jalririx.tc.core;

/** Exception of the TestCenter core */
public class TCException extends Exception
{
    public TCException(String str)
    {
        super(str);
    }
}
