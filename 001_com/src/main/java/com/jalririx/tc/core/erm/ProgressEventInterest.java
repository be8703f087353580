package com.jalririx.tc.core.erm;

import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.List;

/**
 * Class used to keep track of an application's interest in the progress
 * events of a single action.
 *
 */
public class ProgressEventInterest implements EventInterest
{
	// The listener that requested this data
	private TCEventListener listener;

	// The application that is associated with this interest
	private int applicationId;

	// the action of interest
	private int action;

	/**
	 * The application id is what EventInterestList.removeApplication matches on.
	 */
	public ProgressEventInterest(TCEventListener l, int appid, int action)
	{
		listener = l;
		applicationId = appid;
		this.action = action;
	}

	/**
	 * returns the application unique id
	 * @return the unique int id of the application
	 */
	public int getApplicationUniqueId()
	{
		return applicationId;
	}

	/**
	 * returns the associated tc listener
	 * @return TCEventListener
	 */
	public TCEventListener getListener()
	{
		return listener;
	}

	/**
	 * Returns a verbose string representation of this object
	 * @return a verbose string representation of this object
	 */
	public String toString()
	{
		String temp = "";
		temp += "Listener = " +listener;
		temp += "Application Id = " + applicationId;
		temp += "Action = " + action;
		return temp;
	}

	/**
	 * @see EventInterest
	 */
	public boolean interestedIn(PropertyContainer check)
	{
		// Progress interests never match containers.
		return false;
	}


	/**
	 * @see EventInterest
	 */
	public boolean interestedIn(PropertyContainer pc, String propertyName)
	{
		// Progress interests never match containers or properties.
		return false;
	}

	/**
	 * @see EventInterest
	 */
	public boolean interestedIn(int action)
	{
		boolean temp = false;
		// Exact match on one action id; an application that watches several actions registers one
		// interest per action.
		if (action == this.action)
			temp = true;

		return temp;
	}

	/**
	 *	Removes the EventInterest from the progressInterests list.
	 *	<p>
	 * 	@return True for success.
	 */
	public boolean removeFromList()
	{
		// Only the progress list is touched, and always the singleton's.
		List progInterestList = EventResultMulticaster.getInstance().getProgressInterestList();

		synchronized (progInterestList)
		{
			// remove(Object) drops the first equal element, and equals is not overridden, so each
			// registration of the same object needs its own call.
			return progInterestList.remove(this);
		}
	}
}
