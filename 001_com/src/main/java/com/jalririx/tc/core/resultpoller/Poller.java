package com.jalririx.tc.core.resultpoller;

import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.Structure;

/**
 * Poller
 * This class activates the ResultPoller internal Classes
 * and provides instance to the high level Poller class
 */
public class Poller {
	private ResultListener listener;
	private RequestIssuer issuer;
	private ResponseHandler handler;
	private CounterRequestList listRequests;
	private PendingRequestQueue pendingQueue;	

    /**
     * Each Poller makes its own queue and its own issuer and handler threads, but all of them
     * share the singleton request list. A Result goes to the listener of the Poller whose issuer
     * served the request.
     */
    public Poller(ResultListener listener) {
        this.listener = listener;
        listRequests = CounterRequestList.getSingleton();
        pendingQueue = new PendingRequestQueue();
    	issuer = new RequestIssuer(listRequests, pendingQueue);
		handler = new ResponseHandler(pendingQueue, listener);
    	// Both threads are daemons, so they don't keep the JVM running.
    	issuer.start();
    	handler.start();
    	Log.write("ResultPoller started for polling the Counter Info !!!", "level=message");
    }

    public Object[] getRegisteredItems(PropertyContainer port) {
    	return listRequests.getRegisteredRequest(port);
    }
    
    public Object[] getUnregisteredItems(PropertyContainer port) {
    	return listRequests.getUnregisteredRequest(port);
    }
    
    /**
     * Interval is in milliseconds. Registering an existing port and name only updates the interval
     * and still returns true.
     */
    public boolean register(Structure port, String structureName, int interval) {
    	CounterRequest request = new CounterRequest(structureName, port, interval);
    	return listRequests.addRequest(request);
    }
    
    public boolean unregister(Structure port, String structureName) {
    	return listRequests.removeRequest(port, structureName);
    }
}
