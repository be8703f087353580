/*
 * Holds the name attribute of an importedRule tag, read when the tag starts after the base class
 * has handled the tag.
 */
package com.jalririx.tc.core.translator;

import org.xml.sax.AttributeList;

/**
 * Represents the 'importedRule' tag
 */
class ImportedRule extends XNodeBase
{
	private static final String TAG_NAME = "importedRule";
	private static final String ATTR_NAME = "name";

	private String name;
	private String id;

	public void start(String tag, AttributeList attrs, XNode parent)
	{
		super.start(tag, attrs, parent);
		
		name = attrs.getValue(ATTR_NAME);
	}
}
