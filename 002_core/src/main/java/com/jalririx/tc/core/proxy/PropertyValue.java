package com.jalririx.tc.core.proxy;

/**
 * Helper class to store a property value and its modified state.
 */
class PropertyValue {

	private Object value;
	private boolean modified;

	/**
	 * Get the property value.
	 * @return Current value.
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * Set the value and set the modified flag.
	 * @param value New value.
	 */
	public void setValue(Object value) {
		this.value = value;
		// The value is assigned first so that an IModified value receives the flag itself.
		setModified(true);
	}

	/**
	 * Set the value and clear the modified flag.
	 * @param value New value.
	 * 
	 * Sync value is like "setValue" except that it doesn't set the modified flag.
	 * We use this method when retrieving data from the Bll.
	 */
	public void syncValue(Object value) {
		this.value = value;
		// The same order as setValue applies, so a new IModified value is the one cleared.
		setModified(false);
	}

	/**
	 * Clear the modified flag.
	 */
	public void commitValue() {
		setModified(false);
	}

	/**
	 * Return the modified flag.
	 * If the value is IModified, its own modified state is returned.
	 * @return True if modified.
	 */
	public boolean getModified() {
		// While such a value is held, the modified field is ignored.
		if (value instanceof IModified) {
			return ((IModified)value).getIsModified();
		}
		return modified;
	}

	/**
	 * Modify the modified flag.
	 * @param modified New modified state.
	 */
	private void setModified(boolean modified) {

		if (value instanceof IModified) {
			((IModified)value).setIsModified(modified);
		} else {
			this.modified = modified;
		}
	}
}
