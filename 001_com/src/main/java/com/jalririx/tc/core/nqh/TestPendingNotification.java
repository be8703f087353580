/*
 * Builds one PendingNotification from a test event and listener and logs the string forms of what
 * getEvent and getListener return.
 */
package com.jalririx.tc.core.nqh;

import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.nqh.test.Listener;
import com.jalririx.tc.core.pcm.AbstractPropertyContainer;

public class TestPendingNotification
{
  public static void main(String[] args)
  {
  
		PendingNotification pn = null;
    
    Log.write("Results OF Testing  PendingNotification :-","");
    Log.write("","");
    Log.write("Testing Constructor","");
    pn = new PendingNotification(
      AbstractPropertyContainer.createPC( "TestEvent", -1 ),new Listener());
    Log.write("","");
    Log.write("Testing getEvent() ","");
    Log.write("","");
    Log.write("pn.getEvent().toString() ---- "+pn.getEvent().toString(),"");
    Log.write("Testing getListener()","");
    Log.write("","");
    Log.write("pn.getListener().toString() ---- "+pn.getListener().toString(),"");
    // Unlike the other tests, this one creates no CallbackGenerator thread, so it ends by
    // returning from main.
    Log.write("End of Test","");
  }
}
