package com.jalririx.tc.core.cmq;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *  A collection of ports.
 */
public class PortGroup extends ArrayList 
{
    public PortGroup() 
    {}
    
    /**
     *  Adds the given port to the group.
     *
     *@param   port  Port to be added
     */
    public void addPort(Port port) throws TCException
    {
        // Duplicates are not checked; if a location is added twice, portAtLocation returns the
        // first one.
        add(port);           
    }

    /**
     *  Returns the port at the given location in the group.
     *
     *@param   index  The index of the port to retrieve
     *@return      Port at the given location
     */
    public Port portAt(int index) 
    {
        // Throws ClassCastException if a non-Port object was added through the inherited ArrayList
        // methods.
        return (Port) get(index);
    }

    /**
     *  Returns the Port at the given location (hub/slot/port).
     *
     *@param   hub   Hub number of the port to be retrieved
     *@param   slot  Slot number of the port to be retrieved
     *@param   port  Port number of the port to be retrieved
     *@return        port at the given location
     */
    public Port portAtLocation(int hub, int slot, int port) 
    {
        // Linear scan that returns the first port matching all three numbers, or null if none
        // matches.
        Port result = null;
        Iterator i = iterator();
        while (i.hasNext()) 
        {
            Port tmp = (Port) i.next();
            if (tmp.getHub() == hub &&
                    tmp.getSlot() == slot &&
                    tmp.getPort() == port) 
            {
                result = tmp;
                break;
            }
        }
        return result;
    }

    /**
     *  Returns a String listing the ports of the group, without details
     *  about the ports.
     *
     *
     *@return    String with port group details
     */
    public String getDescription() 
    {
        // For example, with two ports the header is "Group of 2 ports: \n", followed by one
        // indented short description per line.
        String result = "Group of " + size() + " ports: \n";
        Iterator i = iterator();
        while (i.hasNext()) 
        {
            Port tmp = (Port) i.next();
            result += "  " + tmp.getShortDescription() + "\n";
        }

        return result;
    }

    /**
     *  Returns the description of the group.
     *
     *@return    String representation of all ports
     */
    public String toString() 
    {
        return getDescription();
    }
}
