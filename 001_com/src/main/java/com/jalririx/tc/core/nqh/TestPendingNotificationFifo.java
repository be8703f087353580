package com.jalririx.tc.core.nqh;

import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.nqh.test.Listener;
import com.jalririx.tc.core.pcm.AbstractProperty;
import com.jalririx.tc.core.pcm.AbstractPropertyContainer;
import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.TextStringWithoutArray;

/**
 *
 * TestCase class for PendingNotificationFifo
 */
public class TestPendingNotificationFifo
{
      public static void main(String[] args)
      {
        PendingNotificationFifo list = new PendingNotificationFifo();
        
        Log.write("Results OF Testing  PendingNotificationFifo :-","");
        Log.write("","");
        Log.write("Testing add(PendingNotification newEntry)","");
        Log.write("Single entry","");
        // With no consumer thread, add() just stores the entry, so the first getNext() returns it
        // at once.
        // An event carries an EventReason property, which PendingNotification.toString reads.
        PropertyContainer event = AbstractPropertyContainer.createPC("Event 1", -1 );
        event.appendProperty(new TextStringWithoutArray(AbstractProperty.createValidPropertyInfo(
          "EventReason", "TextString", 1, true, "ER_PROGRESS", null, null)));
        list.add(new PendingNotification( event,
                                          new Listener() ));
     
        Log.write("","");
        Log.write("Testing getNext() : 1'st time","");
        Log.write("list.getNext().toString()---"+list.getNext().toString(),"");
        Log.write("","");
        Log.write("Testing getNext() : 2'nd time","");
     
       // Since there is only one entry in the list,getNext() is going to wait,
       // So, to escape from the wait and give control back to test case,
       // Use another thread ! 
  
       Thread t= new Thread()
       { 
       public void run()
       {
         try 
         {
            Thread.sleep(3000);
         }
         catch(InterruptedException ie)
         {
            return;
         }
         finally
         {
          Log.write("End of Test","");
          System.exit(0);
         }
         
       }
       };
       // Must start before the second getNext() blocks main on the empty list. After 3000 ms it
       // calls System.exit.
       t.start();
       // Nothing else is added, so this call blocks and the log line is never written.
       Log.write("list.getNext().toString()---"+list.getNext().toString(),"");
      }
}
