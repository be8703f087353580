package com.jalririx.tc.core.proxy;

/**
 * Interface for custom data types that keep track of their own modification state.
 * By default, the proxy wrapper keeps track of modified state but in some cases (specifically property vectors) we need to track changes within the object.
 */
public interface IModified {

	/**
	 * When a stored value implements this, PropertyValue reads and writes these instead of its own
	 * modified flag.
	 */
	public boolean getIsModified();
	public void setIsModified(boolean newState);
}
