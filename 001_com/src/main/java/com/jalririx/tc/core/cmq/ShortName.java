package com.jalririx.tc.core.cmq;

/**
 * SMBConnectionImpl returns getShortDescription from toString.
 */
public interface ShortName
{
    /**
     * Find out what the user likes to call the device other than its technical
     * name.
     */
    public String getShortDescription();
    
    /**
     * Find out what type of object this is.
     */
    public String getType();
}
