/*
 * Represents a subset element named by its name attribute, with access to its message children and
 * its rule children.
 */
package com.jalririx.tc.core.translator;

import java.util.List;

import org.xml.sax.AttributeList;

class Subset extends XNodeBase {
	
	public static final String ATTR_NAME = "name";
	public static final String TAG_MESSAGE = "message";
	
	public static final String TAG_COPYRULE = "copyRule";
	public static final String TAG_MODIFYRULE = "modifyRule";
	public static final String TAG_FORCERULE = "forceRule";
	public static final String TAG_BYTEARRAYRULE = "byteArrayRule";
	public static final String TAG_FUNCTIONRULE = "functionRule";
	
	protected String name;
	
	public Subset() {
		}
	
	public void start(String name, AttributeList attr, XNode parentNode) {
		super.start(name, attr, parentNode);
		this.name = attr.getValue(ATTR_NAME);
		setName(this.name);
		}
	
	protected List getMessages() { return getChildrenByTagName(TAG_MESSAGE); }  
	
	/**
	 * Any child tag ending in Rule matches, so copyRule, modifyRule, forceRule, byteArrayRule and
	 * functionRule are all returned.
	 */
	protected List getRules() { return getChildrenByTagNameSuffix("Rule"); }  
	
	protected int getMessageCount() { return getMessages().size(); }
	
	protected int getRuleCount() { return getRules().size(); }
}
