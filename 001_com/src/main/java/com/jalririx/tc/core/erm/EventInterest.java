package com.jalririx.tc.core.erm;

import com.jalririx.tc.core.pcm.PropertyContainer;

/**
 *	Common interface for holding references and identifying listener interests.
 *
 */
public interface EventInterest {

	/**
	 * Implementations here decide container matches by identity within a depth-limited tree;
	 * progress interests always answer false.
	 */
	public abstract boolean interestedIn(PropertyContainer container);

	/**
	 * PCEventInterest ignores the property name and falls back to the container match.
	 */
	public abstract boolean interestedIn(PropertyContainer container, String property);

	public abstract boolean interestedIn(int progressAction);

	/**
	 * returns the associated tc listener
	 * @return TCEventListener
	 */
	public abstract TCEventListener getListener();

	/**
	 * returns the application unique id
	 * @return the unique int id of the application
	 */
	public abstract int getApplicationUniqueId();

	/**
	 * Remove this object from the list that it is in
	 * @return true on success false otherwise
	 */
	public abstract boolean removeFromList();

}
