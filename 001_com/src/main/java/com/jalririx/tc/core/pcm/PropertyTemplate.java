/*
 * Holds a property's name and type, set by the constructor or replaced by parseElement from an
 * element's "type" and "name" attributes.
 */
package com.jalririx.tc.core.pcm;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

public class PropertyTemplate {

	private String type;
	private String name;
	
	private static final String ATTR_TYPE="type";
	private static final String ATTR_NAME="name";

	public PropertyTemplate(String name,
			String type
			) {
		
		this.name=name;
		
		this.type=type;
		
	}
	
	public void parseElement (Element e) {
		// A missing attribute makes getAttributeNode return null and getValue throw
		// NullPointerException; type is read first, so a missing name leaves type already
		// replaced.
		Attr aType = e.getAttributeNode(ATTR_TYPE);
		type = aType.getValue();
		
		Attr aName = e.getAttributeNode(ATTR_NAME);
		name = aName.getValue();
	}
}
