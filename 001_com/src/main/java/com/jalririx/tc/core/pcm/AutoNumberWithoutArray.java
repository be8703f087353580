/*
 * Adds no state or behaviour to AutoNumber; each constructor only forwards its arguments to an
 * AutoNumber constructor.
 */
package com.jalririx.tc.core.pcm;

import org.w3c.dom.Element;

public class AutoNumberWithoutArray extends AutoNumber {

	public AutoNumberWithoutArray(PropertyInfo propertyInfoRef) {
		super(propertyInfoRef, true);
	}

	public AutoNumberWithoutArray(PropertyInfo propertyInfoRef, boolean ignoreInstCount) {
		super(propertyInfoRef, ignoreInstCount);
	}

	public AutoNumberWithoutArray(PropertyInfo propertyInfoRef, boolean ignoreInstCount, boolean sharedReference) {
		// Passes false for ignoreInstCount whatever the caller gives; only sharedReference is
		// forwarded.
		super(propertyInfoRef, false, sharedReference);
	}

	public AutoNumberWithoutArray(Element element) {
		super(element);
	}

	public AutoNumberWithoutArray(Element element, boolean sharedReference) {
		super(element, sharedReference);
	}

	public AutoNumberWithoutArray(Element element, boolean ignoreInstCount, boolean sharedReference) {
		super(element, ignoreInstCount, sharedReference);
	}
}
