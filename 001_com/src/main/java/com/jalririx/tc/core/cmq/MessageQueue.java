/*
 * Holds raw response strings keyed by a short sequence number, so that a reader can block until
 * the matching response arrives. addRawMessage stores a message under the map lock and notifies a
 * waiter on the queue's own monitor. getRawMessage returns an entry that is already present at
 * once. Otherwise it rechecks every check period until the timeout runs out, and removes the entry
 * it returns. setTimeout shares timeoutLock with timed reads, so a new timeout waits until any
 * read in progress has finished.
 */
package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.log.LogMetaInfo;

import java.util.HashMap;

/**
 * Saves received raw messages and retrieves them by the sequence number
 * assigned to each of them.
 */
public class MessageQueue extends HashMap
{
    /**
     * Timeout in milliseconds, measured against System.currentTimeMillis() differences in
     * getRawMessage.
     */
    long timeOut;	
    long messsageArrivalCheckPeriod = 10;
    Integer timeoutLock = new Integer(0);
    Boolean boolMapAccessLock = new Boolean(true);    //Guards map access.

    public MessageQueue(long timeOut)
    {
        super();
        this.timeOut = timeOut;
    }

    synchronized public void addRawMessage(String message, String name, short srNo)
    {
        Short key = new Short(srNo);
        
        synchronized(boolMapAccessLock)
        {
            Object obj = get(key);
            // A repeated sequence number empties the whole map, dropping every pending message and
            // not just the older one with this number.
            if(obj != null)
                clear(); //Dont let messages accumulate
            
            put(key, message);
        }
        
        // Wakes one thread waiting in getRawMessage; waiters also wake every check period, so a
        // missed notify only delays pickup.
        notify();
    }  
    
    Object aobjSNNotReceived[] = {"Desired message with srNo ", null, " not received, Wait for another ", null, " ms"};
    Object aobjSNReceived[] = {"Desired message with srNo ", null, " received after ", null, " ms"};
    Object aobjSNReceivedNoWait[] = {"***Desired message with srNo ", null, " received without any wait ***"};
    public String getRawMessage(short srNo)
    {
        Short key = new Short(srNo);
        long timeToWait = 0;
        
        Object obj = null;
        
        synchronized(boolMapAccessLock)
        {
            obj = get(key);
        }

        if(obj == null)
        {    //Wait for expected message till time out
            timeToWait = timeOut;
            long startTime = System.currentTimeMillis();
            synchronized(timeoutLock) //Till timeout re-set is not used, changes will be refelected after current command.
            {                
                for(;timeToWait > 0;)
                {
                    try
                    {
                        synchronized(this)   
                        {
                            // wait() needs this object's monitor; the short period lets the loop
                            // recheck the map even when no notify arrives.
                            wait(messsageArrivalCheckPeriod);    
                        }

                        
                        synchronized(boolMapAccessLock)
                        {
                            obj = get(key);
                        }
                        
                        if(obj == null)
                        {
                            // Example: with a timeout of 1000, after 1003 ms have passed this
                            // gives -3, the loop ends and null is returned.
                            timeToWait = timeOut - (System.currentTimeMillis() - startTime);
                            continue;
                        }

                        synchronized(boolMapAccessLock)
                        {    //Time to clean the hash map
                            remove(key);
                        }
                        
                        break;
                    }
                    catch(InterruptedException ie)
                    {
                    }
                }
            
                // Null when the timeout passed without the message arriving.
                return (String)obj;
            }
        }
        else
        {
            // Fills the empty slot of the shared log array with the sequence number before
            // logging.
            aobjSNReceivedNoWait[1] = new Short(srNo);
            Log.write(aobjSNReceivedNoWait, LogMetaInfo.LEVEL_DEBUG);

            synchronized(boolMapAccessLock)
            {
                remove(key);
            }
            
            return (String)obj;
        }
        
    }
    
    public void removeMessage(short srNo)
    {
        synchronized(boolMapAccessLock)
        {
            remove(new Short(srNo));
        }
    }
    
    public boolean isMessageReady(short srNo )
    {
        synchronized(boolMapAccessLock)
        {
            return containsKey(new Short(srNo));
        }
    }

    public long getTimeout()
    {	
        return timeOut;
    }

    public void setTimeout(long timeOutToSet)
    {
        synchronized(timeoutLock)
        {
            Log.write("Setting read time out: Old value=" + timeOut + ", new value=" + timeOutToSet, LogMetaInfo.LEVEL_DEBUG);
            timeOut = timeOutToSet;
        }
    }
}
