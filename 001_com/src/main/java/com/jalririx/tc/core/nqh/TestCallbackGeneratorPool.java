/*
 * Exercises CallbackGeneratorPool by asking twice for the generator of a null listener and twice
 * for an anonymous listener, logging each result so the two lookups per key can be compared.
 */
package com.jalririx.tc.core.nqh;

import com.jalririx.tc.core.erm.TCEventListener;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PropertyContainer;

/**
 *
 *TestCase class for CallBackGeneratorPool
 */

public class TestCallbackGeneratorPool 
{
  
  private static CallbackGeneratorPool poolGenerators=null;
  
  public static void main(String[] args)
  {
    TCEventListener listener = null;
    CallbackGenerator cbg = null;
    poolGenerators = new CallbackGeneratorPool();
    
    
    Log.write("Results Of Testing  CallbackGeneratorPool :-","");
    Log.write("","");
    Log.write("Testing getGeneratorForListener(TCEventListener)","");
    Log.write("passing null : 1'st time","");
    // HashMap accepts a null key, so this first call creates and stores a new generator under
    // null.
    cbg= poolGenerators.getGeneratorForListener(listener);
    Log.write("returned value = "+cbg,"");
    Log.write("","");
    Log.write("passing null : 2'nd time","");
    // containsKey(null) is now true, so the stored generator comes back instead of a second one.
    cbg= poolGenerators.getGeneratorForListener(listener);    
    Log.write("returned value = "+cbg,"");
    Log.write("","");
    Log.write("Result : a pair of null,thread is added in the pool","");
    Log.write("","");
      
    TCEventListener listener2 = new
    TCEventListener()
    {
       public void handleTCEvent(PropertyContainer eventIn)
       {
         Log.write("In listener's handle Event","");
       }
    };
      
    Log.write("passing listener : 1'st time","");
    cbg= poolGenerators.getGeneratorForListener(listener2);
    Log.write("returned value = "+cbg,"");
    Log.write("","");
    Log.write("passing listener : 2'nd time","");
    cbg= poolGenerators.getGeneratorForListener(listener2);    
    Log.write("returned value = "+cbg,"");
    Log.write("","");
    Log.write("Result : listener2,thread pair  is added in the pool","");
    
    Log.write("End of Test","");
    // Each call that created a generator started a thread that never ends, so exit is needed to
    // stop the process.
    System.exit(0);
  }
 
}
