package com.jalririx.tc.core.translator;

import org.xml.sax.AttributeList;

/**
 *
 *<p>
 *Title protocol.java
 *<p>
 *Description: This class holds the name, layer and length attributes of a protocol
 *element read from the xml file that contains the translator information.
 */
class Protocol extends XNodeBase
{
    /**
     * Protocol tag name.
     */
    private static final String TAG_NAME = "Protocol";

    /**
     * Attribute - Name.
     */
    private static final String ATTR_NAME = "name";

    /**
     * Attribute - Layer.
     */
    private static final String ATTR_LAYER = "layer";

    /**
     * Attribute - Length.
     */
    private static final String ATTR_LENGTH = "length";

    /**
     * name
     */
    private String name;

    /**
     * layer
     */
    private String layer;

    /**
     * length
     */
    private String length;
	/*
    * (non-Javadoc)
    * @see XNodeBase#start(java.lang.String,org.xml.sax.AttributeList,XNode)
    */
    public void start(String tag, AttributeList attrs, XNode parent)
    {
    	// Attributes absent from the element leave the matching field null, since SAX
    	// AttributeList.getValue returns null for them.
    	super.start(tag, attrs, parent);

        name = attrs.getValue(ATTR_NAME);
        layer = attrs.getValue(ATTR_LAYER);
        length = attrs.getValue(ATTR_LENGTH);
    }
}
