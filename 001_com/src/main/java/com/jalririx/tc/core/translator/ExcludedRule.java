package com.jalririx.tc.core.translator;

import org.xml.sax.AttributeList;

/**
 * The ExcludedRule Class is a special type of rule that does not actually
 * contain a normal rule.
 */
class ExcludedRule extends XNodeBase {
    private static final String TAG_NAME = "excludeRule";

    private static final String ATTR_NAME = "name";

	private String name;
    private String id;

	public void start(String tag, AttributeList attrs, XNode parent) {
		super.start(tag, attrs, parent);

        // name stays null when the attribute is absent.
        name = attrs.getValue(ATTR_NAME);
	}
}
