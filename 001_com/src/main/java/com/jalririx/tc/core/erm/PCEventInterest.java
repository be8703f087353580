package com.jalririx.tc.core.erm;

import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.Iterator;
import java.util.List;

/**
	The Event Result Multicaster needs to store instances to what users want.
	When an event occurs on an object this is the object that will be checked to see if they are of
	interest to a particular listener.
*/
public class PCEventInterest implements EventInterest
{
	// The listener that requested this data
	private TCEventListener listener;

	// The application that is associated with this interest
	private int applicationId;

	// The container on which searches will be done
	private PropertyContainer pcBase;

	// The search depth for this interest object
	private int depth;

	// Helper variable
	private boolean found;

	/**
		Created by the EventResultMulticaster; a null base container is logged as an error.
	*/
	PCEventInterest(TCEventListener l, int appid, PropertyContainer pcb, int d)
	{
		listener = l;
		applicationId = appid;
		pcBase = pcb;
		depth = d;

		// The object is still built with a null base; interestedIn then always returns false, so
		// it matches nothing. The log message is built through toString.
		if (pcb == null)
		{
			Log.write("PCEventInterest: Constructor called with invalid parameters.\n"+this, "level=error");
		}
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
	 * Helper method that decides if an input container is actually important to this host
	 * @param check container to be examined
	 * @return true if this container is important to this host, false otherwise
	 */
	boolean containsPropertyContainer(PropertyContainer check)
	{
		// Initialize return variable
		found = false;

		// Do some initial validation
		if (pcBase == null || check == null || depth < 0)
			return false;

		// Do a search to try and find the container that interests us in the tree
		recurseSearch(pcBase, check, depth);

		// The result lives in the found field, which is reset at the start of each search, so
		// calls on one interest must not overlap.
		return found;
	}

	/**
	 * Recursive method that finds whether or not the target is interesting
	 * @param base
	 * @param target
	 * @param depth
	 */
	void recurseSearch(PropertyContainer base, PropertyContainer target, int depth)
	{
		// Depth counts levels including the base: depth 1 matches only pcBase, depth 2 also its
		// direct children, and depth 0 matches nothing.
		if (depth <= 0)
		{
			// Resetting here cannot undo an earlier match, because every child loop stops as soon
			// as found is true.
			found = false;
			return;
		}
		else if (base == target)
		{
			found = true;
			return;
		}
		else
		{
			// Check each of the children to see if any are a match
			// Initialize the retrieval iterator
			Iterator i = base.getContainerIterator();
			// A null iterator is treated as a container with no children.
			if (i != null)
			{
				// Iterate through children looking for match
				while (found == false && i.hasNext())
				{
					// Matching is by reference identity (==), not equals, so an equal but distinct
					// container does not match.
					recurseSearch((PropertyContainer)(i.next()), target, depth - 1);
				}
			}
		}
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
		temp += "Base Property Container = " + pcBase;
		temp += "Depth = " + depth;
		return temp;
	}

	/**
	 * @see EventInterest
	 */
	public boolean interestedIn(PropertyContainer check)
	{
		// Initialize return variable
		found = false;

		// Do some initial validation
		if (pcBase == null || check == null || depth < 0)
			return false;

		// Do a search to try and find the container that interests us in the tree
		recurseSearch(pcBase, check, depth);

		// Same search as containsPropertyContainer.
		return found;
	}

	/**
	 * @see EventInterest
	 */
	public boolean interestedIn(PropertyContainer pc, String propertyName)
	{
		// the property isn't being considered here, as this is, by definition a Property Container interest
		return interestedIn(pc);
	}

	/**
	 * @see EventInterest
	 */
	public boolean interestedIn(int action)
	{
		// Since this is not a progress event we will just return
		return false;
	}

	/**
	 *	Removes the EventInterest from all the lists from which it could be a part.
	 *	<p>
	 * 	@return True for success.
	 */
	public boolean removeFromList()
	{
		boolean pcBool = false, propBool = false;
		
		// Always removes from the singleton's lists.
		List pcInterestList = EventResultMulticaster.getInstance().getPCInterestList();

		synchronized (pcInterestList)
		{
			pcBool = pcInterestList.remove(this);
		}

		List propInterestList = EventResultMulticaster.getInstance().getPropertyInterestList();

		synchronized (propInterestList)
		{
			propBool = propInterestList.remove(this);
		}
		
		// True only if removed from both lists; missing from either gives false, even though it
		// was removed from the other.
		return (pcBool && propBool);
	}

	public PropertyContainer getPC()
	{
		return pcBase;
	}

	public int getDepth()
	{
		return depth;
	}
}
