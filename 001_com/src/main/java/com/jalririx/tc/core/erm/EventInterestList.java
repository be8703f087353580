package com.jalririx.tc.core.erm;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 *	Lists of EventInterests should not be accessed directly.  The developers are encouraged to use
 *	the access methods provided by the event multicaster.
 *
 *	@see com.jalririx.tc.core.erm.EventResultMulticaster
 */
public class EventInterestList extends LinkedList
{

	/**
	 * This removes all of the elements associated with a particular
	 * application from the list
	 * @param appId
	 */
	void removeApplication(int appId)
	{
		// Matches are collected first and removed in a second pass, because removing through the
		// list while its own iterator walks it would throw ConcurrentModificationException.
		List elementsToRemove = new LinkedList();
		Iterator it = iterator();
		EventInterest ei;
		while(it.hasNext())
		{
			ei = (EventInterest)it.next();
			if(ei.getApplicationUniqueId() == appId)
				elementsToRemove.add(ei);
		}

		it = elementsToRemove.iterator();
		while(it.hasNext())
		{
			// No lock is taken here; the multicaster calls this inside synchronized on the list.
			this.remove(it.next());
		}
	}

}
