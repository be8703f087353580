package com.jalririx.tc.core.api;

import com.jalririx.tc.core.erm.EventInterest;
import com.jalririx.tc.core.erm.EventResultMulticaster;
import com.jalririx.tc.core.erm.TCEventListener;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PropertyContainer;

public class EventListenerProxy implements TCEventListener
{

    
    private EventInterest evInterest = null;
    private int callbackFunctionAddress = 0;
    private int contextPointer = 0;

    static {
        try {
            // The library is loaded once, when the class initializes. A load failure is only
            // logged, so the class still loads and the first call to the native handleEvent throws
            // instead.
            System.loadLibrary("mydocu~1/TestDLL/Debug/TestDLL");
        } catch(Error e) {
            Log.write("Can't load TestDLL.dll in EventListenerProxy class: Check path" + e.getMessage(),
                    "level=error");
        }
    }
    /**
     * Constructor for the EventListenerProxyClass
     * @param clientCallbackFunction pointer to the callback function in the Client
     * @param clientContextPtr context pointer that is to be passed back to the client
     */
    public EventListenerProxy(int clientCallbackFunction, int clientContextPtr)
    {
        // The address and context are kept as plain ints and passed unchanged to every native
        // handleEvent call.
        callbackFunctionAddress = clientCallbackFunction;
        contextPointer = clientContextPtr;
    }
    /**
     *  This is used to push in the EventInterest into the EventListenerProxy
     *  @param evIntI the EventInterest
     */
    public void setEventListener(EventInterest evIntI)
    {
        evInterest = evIntI;
    }
    /**
     *  This functions internally calls the unregisterInterest
     *  function of the Erm
     */
    public boolean unregisterInterest()
    {
        //Ask erm to unregister the interest
        return EventResultMulticaster.getInstance().unregisterInterest(evInterest);
    }
    /**
     *  Since it is a Proxy no unique ID is expected to be returned
     *  A dummy value is returned for this 
     */
    public int getUniqueId()
    {
        // Every proxy returns 0, so this value cannot tell proxies apart.
        return 0;
    }
    /**
     * The core listener function, implemented natively to get the
     * information down to the client 
     */
    public native void handleEvent(ChildIterator propertyContainerIterator, int callBackFunctionAddress, int clientCallBackPointer);

    /**
     * The add/delete/modify event is
     * encapsulated in a PropertyContainerIterator.
     * @param pc_ the container carrying the event
     */
    public void handleTCEvent(PropertyContainer pc_)
    {	

        // Each event gets a fresh ChildIterator over the container's children before it is passed
        // to native code.
        ChildIterator chIt = new ChildIterator(pc_.getContainerIterator());	
        handleEvent(chIt,callbackFunctionAddress,contextPointer);
    }



}
