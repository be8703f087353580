/*
 * Exercises CallbackGenerator: the constructor starts its thread, getFifo exposes its queue, and
 * one added notification should reach the test listener's handleTCEvent.
 */
package com.jalririx.tc.core.nqh;

import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.nqh.test.Listener;
import com.jalririx.tc.core.pcm.AbstractPropertyContainer;

/**
 *
 *TestCase class for CallbackGenerator class
 *
 */

public class TestCallbackGenerator
{
   public static void main(String[] args)
   {
    CallbackGenerator cbg = null;
    PendingNotificationFifo fifo = null;
    
    Log.write("Results OF Testing  CallbackGenerator :-","");
    Log.write("","");
    Log.write("Testing Constructor","");
    cbg = new CallbackGenerator();
    Log.write("","");
    Log.write("Testing getFifo()","");
    fifo = cbg.getFifo();
    Log.write("fifo.toString() :"+fifo.toString(),"");
    Log.write("","");
    Log.write("Testing run() : fifo with one entry added","");
    fifo.add(new PendingNotification(
      AbstractPropertyContainer.createPC("TestEvent", -1 ),new Listener()));
    try 
    {
       // Gives the generator thread time to take the entry and call the listener before exit.
       Thread.sleep(3000);
    }
    catch(InterruptedException ie)
    {
       return;
    }
    finally
    {
      Log.write("End of test","");
      // Required, since the generator thread loops forever and would otherwise keep the JVM alive.
      System.exit(0);
    }
  }
}
