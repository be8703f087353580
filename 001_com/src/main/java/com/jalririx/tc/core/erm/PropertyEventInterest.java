package com.jalririx.tc.core.erm;

import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.List;

/**
 * The  PropertyEventInterest object itself is a search key used for searching in the list of 
 * EventInterest, which is associated with particular property container.	
 */
public class PropertyEventInterest implements EventInterest  {
	
	/**  listener that will be notified when a Property Container event is generated */
	private TCEventListener listener ;
	/** Application ID that expressed interest  for */
	private int applicationId ;
	/** property container branch top for which event will be retrieved */
	private PropertyContainer pcBase;

	/* This string contains the name of the property for which updates will be reported in this EventInterest*/
	private String propName;

	/**
	 * Construction goes ahead even with a null pcBase. The error is only logged, and such an
	 * interest then matches only calls that pass a null base.
	 */
	PropertyEventInterest (TCEventListener listener, int applicationId, PropertyContainer pcBase, String propName) {
		this.listener = listener;
		this.applicationId = applicationId;
		this.pcBase = pcBase;
		this.propName = propName;
		if (pcBase == null)
	     	Log.write("PropertyEventInterest: Constructor called with invalid parameters.\n"
	               +this, "level=error");
	}

	/**
	 * @see EventInterest#getApplicationUniqueId()
	 */
	public int getApplicationUniqueId() {
		return applicationId;
	}

	/**
	 * @see EventInterest#getListener()
	 */
	public TCEventListener getListener() {
		 return listener;
	} 

	/**
	 * For debug.	
	 */
	public String toString()
	{
		return new StringBuffer()
		             .append("Listener = ")
		             .append(listener)
		             .append("Application Id = ")
		             .append(applicationId)
		             .append("Base Property Container = ")
		             .append(pcBase)
		             .append("Property name = ")
		             .append(propName)
		             .toString();		
	}

	/* An overloaded form of interestedIn() that always returns false because this EventInterest is not for property containers*/
	public boolean interestedIn(PropertyContainer base)
	{
		return false;
	}

	public boolean interestedIn(PropertyContainer base, String name)
	{
		// The base must be the very same container object (==), while the name is compared by
		// value. A null name throws NullPointerException.
		if (name.equals(propName) && base == pcBase)
			return true;
		else
			return false;
	}
	
	/**
	 * @see EventInterest#interestedIn(int)
	 */
	public boolean interestedIn(int applicationId)
	{
		/* This EventInterest represents property updates, so it never matches by application id */
		return false;
	}

	/**
	 * @see EventInterest#removeFromList()
	 */
	public boolean removeFromList()
	{
		EventResultMulticaster cpr = EventResultMulticaster.getInstance();
		List propInterestList = cpr.getPropertyInterestList();
		synchronized(propInterestList )
		{
			// List.remove relies on equals, which this class does not override, so only this exact
			// instance is removed, and only its first occurrence. Holding the list's own monitor
			// excludes other code only if that code locks the same list.
			return propInterestList.remove(this);
		}
	}

	
}
