package com.jalririx.tc.core.cmq;

/**
 *  An entity (e.g. a controller) that can return a group of ports.
 */

public interface PortGroupFactory 
{
    /**
     *  Gets the ports attribute of the controller implementating this interface
     * 
     *@return  The ports attribute
     */
    public PortGroup getPorts();
}
