/*
 * Holds controllers in a HashSet and answers lookups across them. add accepts only Controller
 * objects, getControllerAt finds one by its connection, getPorts gathers every controller's ports
 * into one read-only group, and disconnect disconnects each controller in turn.
 */
package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.log.LogMetaInfo;

import java.util.HashSet;
import java.util.Iterator;

/** A SmartBitsSystem is a collection of Controllers.
 */
public class SmartBitsSystem extends HashSet implements PortGroupFactory {

public String toString()
{
   StringBuffer ret = new StringBuffer();
   ret.append("SmartBits system containing these controllers:\n");
   for (Iterator iter = this.iterator(); iter.hasNext();) {
      Controller c = (Controller) iter.next();
      ret.append("  " + c);
   }
   return ret.toString();
}

/**
 * A non-controller is logged at error level and rejected with false; a controller already in the
 * set also returns false from HashSet.
 */
public boolean add(Object o)
{
   if (o instanceof Controller)
     return super.add(o);
   Log.write("Attempt made to add non-Controller object "+o+" to a SmartBitsSystem.", 
            LogMetaInfo.LEVEL_ERROR);
   return false;
}

/** Return the controller on the specified connection, or null if nothing found.
 */
public Controller getControllerAt (SMBConnection c)
{
   Controller ret = null;

   for(Iterator iter = this.iterator(); iter.hasNext();) {
      Controller curr = (Controller) iter.next();
      // Matching uses the connection's equals, so a SerialConnection naming the same device
      // matches.
      if (curr.getConnection().equals(c)) {
         ret = curr;
         break;
      }
   }
   return ret;
}

public PortGroup getPorts() {
   PortGroup pg = new PortGroup();
   for (Iterator i = this.iterator(); i.hasNext();) {
      Controller c = (Controller) i.next();
      pg.addAll(c.getPorts());
   }
   return new ImmutablePortGroup(pg);
}

/** disconnect from all the associated controllers.
 */
public void disconnect() throws TCException {
   // An exception from one controller ends the loop, and the controllers after it are not
   // disconnected.
   for (Iterator i = this.iterator(); i.hasNext(); ) {
		Controller curr = (Controller) i.next();
		curr.disconnect();
   }
}
}
