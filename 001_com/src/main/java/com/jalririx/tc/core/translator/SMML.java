/*
 * Passes the SMML element's start event to XNodeBase, then keeps the element's id attribute in a
 * field.
 */
package com.jalririx.tc.core.translator;

import org.xml.sax.AttributeList;

// Handles the XML node for <SMML>
class SMML extends XNodeBase {
	private static final String TAG_NAME = "SMML";

	private static final String ATTR_ID = "id";
	
	private String id;
	
	public void start(String name, AttributeList attr, XNode parentNode) {
		super.start(name, attr, parentNode);
		id = attr.getValue(ATTR_ID);
		}
}
