package com.jalririx.tc.core.nqh;

import com.jalririx.tc.core.erm.TCEventListener;
import com.jalririx.tc.core.pcm.PropertyContainer;

/**
 * A PendingNotification stores a single Event, and the single
 * TCEventListener which is interested in being notified of the event.
 * The NotifyQueueHandler indirectly manages and carries out multiple
 * "pending" events through this class, generating event callbacks to
 * registered listeners.
 */
class PendingNotification
{
	private PropertyContainer pcEvent;
	private TCEventListener listener;
	
	/**
	 * Holds one event and listener pair. Both references are stored as given, with no null check.
	 */
	PendingNotification( PropertyContainer eventIn, 
		TCEventListener listenerIn )
	{
		pcEvent = eventIn;
		listener = listenerIn;
	}
	
	PropertyContainer getEvent()
	{
		return pcEvent;
	}
	
	TCEventListener getListener()
	{
		return listener;
	}

	/**
	 * Reads the "EventReason" property of the event, so the event is expected to carry one.
	 */
	public String toString()
	{
		return "Event: "
			+ pcEvent.getProperty("EventReason").getValue()
			+ "  Listener: " + listener;
	}

}
