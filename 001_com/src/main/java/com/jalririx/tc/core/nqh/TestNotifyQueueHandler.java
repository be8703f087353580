/*
 * Checks that getInstance returns the same handler on repeated calls, then passes one event and
 * listener pair to addEventListenerPair.
 */
package com.jalririx.tc.core.nqh;

import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.nqh.test.Listener;
import com.jalririx.tc.core.pcm.AbstractPropertyContainer;

/**
 *
 * TestCase class for NotifyQueueHandler
 *
 */

public class TestNotifyQueueHandler
{
	
  public static void main(String[] args)
  {
  
    NotifyQueueHandler nqh = null;
    
    Log.write("Results Of Testing  NotifyQueueHandler :-","");
    Log.write("","");
    Log.write("Testing getInstance()","");
    nqh = NotifyQueueHandler.getInstance();
    // Identity comparison, true only if the second call reused the stored instance rather than
    // building another.
    if( nqh == NotifyQueueHandler.getInstance() )
    {
      Log.write("Returned object is a singleton :","");
    }
    else
    {
      Log.write("Returned object is not a singleton :","");
    } 
    Log.write("","");
    Log.write("Testing addEventListenerPair()","");
    Log.write("passing event,listener objects ","");
    nqh.addEventListenerPair(AbstractPropertyContainer.createPC("TestEvent", -1 ),
                             new Listener()
                             
                             );
    Log.write("End of Test","");
    // The pair waits in a new generator's FIFO; exit ends the process whether or not that callback
    // has run.
    System.exit(0);
  }
  
}
