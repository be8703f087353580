/*
 * Holds the id attribute of an Import tag, read when the tag starts after the base class has
 * handled the tag.
 */
package com.jalririx.tc.core.translator;

import org.xml.sax.AttributeList;

/**
 * Represents the 'Import' tag
 */
class Import extends XNodeBase
{
	private static final String TAG_NAME = "Import";
	private static final String ATTR_ID = "id";

	private String id;

	public void start(String tag, AttributeList attrs, XNode parent)
	{
		super.start(tag, attrs, parent);
		
		id = attrs.getValue(ATTR_ID);
	}
}
