package com.jalririx.tc.core.translator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.AttributeList;

/**
 *
 * <p>Title: Ruleset.java
 *	<p>Description: This class provides service as an interface with the xml file contains the
 *  translator information. Once a ruleset has been read, this class will hold the information.
 */
public class Ruleset extends XNodeBase
{
	/**
	 * Tag - Rule Set for apply.
	 */
	public static final String SUBSET_APPLY = "apply";

	/**
	 * Tag - Rule Set for Update.
	 */
	public static final String SUBSET_UPDATE = "update";

	/**
	 * Tag - Rule Set to Add.
	 */
	public static final String SUBSET_ADD = "add";

	/**
	 * Tag - Rule Set to delete.
	 */
	public static final String SUBSET_DELETE = "delete";
	
	/**
	 * Tag - Rule Set to replace
	 */
	public static final String SUBSET_REPLACE = "replace";
	/**
	 * Tag - Rule ByteArray
	 */
	public static final String SUBSET_BYTEARRAY = "byteArray";
	/**
	 * Tag - Rule Modify 
	 */
	public static final String SUBSET_MODIFY = "modify";

	/**
	 * Attribute value name.
	 */
	public static final String ATTR_NAME = "name";

	/**
	 * Tag - SubSet.
	 */
	public static final String TAG_SUBSET = "subset";

	/**
	 * Tag - Ruleset.
	 */
	public static final String TAG_RULESET = "ruleset";
	
	/**
	 * Tag - Protocol.
	 */
	public static final String TAG_PROTOCOL = "protocol";

	/**
	 * mapSubsets
	 * Hash map for all the subsets.
	 */
	HashMap mapSubsets = new HashMap(110);
	
	/**
     * mapRulesets
     * Hash map for all the rulesets.
	 */
	HashMap	mapRulesets = new HashMap(11);
	
	String name = null;

	/* (non-Javadoc)
	 * @see XNodeBase#start(java.lang.String,org.xml.sax.AttributeList,XNode)
	 */
	public void start(String tag, AttributeList attrs, XNode parent)
	{
		// The name attribute may be absent, which gives a null name.
		super.start(tag, attrs, parent);
		name = attrs.getValue(ATTR_NAME);
		this.setName(name);
	}

	/* (non-Javadoc)
	 * @see XNode#end(XNode)
	 */
	public void end(XNode parent)
	{
        //
		// This method is called after this Ruleset element has been
		// fully parsed. It provides the opportunity here to set up
		// the various add and apply objects, before the translator
		// starts to execute.
		//
		Iterator iter = this.getChildIteratorByTagName(TAG_SUBSET);
		XNode temp;
		while(iter.hasNext())
		{
			temp = (XNode)iter.next();
			mapSubsets.put(temp.getName(),temp);
		}
        //
		// Same thing for rulesets.
		//
		iter = this.getChildIteratorByTagName(TAG_RULESET);
		while(iter.hasNext())
		{
			temp = (XNode)iter.next();
			mapRulesets.put(temp.getName(),temp);
		}
	}

	/**
	 * Returns a list of the FirmwareMessages that the translator needs
	 * to send to the chassis. The order of the messages returned by this
	 * method is the same as the order they are defined in the ruleset file.
	 *
	 * @param subsetName - Name of the subset to work with
	 * @return List of firmware messages
	 */
	public List getMessageElements(String subsetName)
	{
		// An unknown subset yields a fresh empty list rather than null.
		Object set = mapSubsets.get(subsetName);
		if (set != null)
		{
			return ((Subset) set).getMessages();
		}
		return new LinkedList();
	}
	
	/**
	 * Returns a list of the rules of the given subset, or an empty
	 * list if there is no such subset.
	 *
	 * @param subsetName - Name of the subset to work with
	 * @return List of rules
	 */
	public List getRuleElements(String subsetName)
	{
		Object set = mapSubsets.get(subsetName);
		if (set != null)
		{
			return ((Subset) set).getRules();
		}
		return new LinkedList();
	}
	
	/**
	 * isProtocol
	 * Returns if this ruleset contains a Protocol element,
	 * that is if there is a protocol child.
	 * @return - boolean
	 */
	public boolean isProtocol()
	{
		return this.getChildByTagName(TAG_PROTOCOL)!= null;
	}
	
	/**
	 * getProtocolValue
	 * @param name - Name of the protocol attribute
	 * @return - String
	 */
	public String getProtocolValue(String name)
	{
		String returnedValue = null;
		// Null when there is no protocol child or it lacks the attribute.
		XNode protocol = this.getChildByTagName(TAG_PROTOCOL);
		if (protocol != null)
		{
			returnedValue = protocol.getAttrValue(name);
		}
		return returnedValue;
	}
    
    /**
     * getMessageCount
     * @param subsetName
     * @return - int
     */
	int getMessageCount(String subsetName)
	{
		int returnedValue = 0;
		Object set = mapSubsets.get(subsetName);
		if (set != null)
		{
			return ((Subset) set).getMessageCount();
		}
		return returnedValue;
	}
	
	/**
     * getRuleCount
     * @param subsetName
     * @return - int
     */
	int getRuleCount(String subsetName)
	{
		int returnedValue = 0;
		Object set = mapSubsets.get(subsetName);
		if (set != null)
		{
			returnedValue = ((Subset) set).getRuleCount();
		}
		return returnedValue;
	}
	
	/**
     * getSubset
     * @param subsetName
     * @return - Subset
     */
	public Subset getSubset(String subsetName)
	{
		// Returns null for an unknown name, unlike the list getters, which return empty lists.
		return (Subset)mapSubsets.get(subsetName);	
	}
	
	/**
	 * getRuleset. This method returns a Ruleset with the given name.
     * @param rulesetName
     * @return - Ruleset
	 */
	public Ruleset getRuleset(String rulesetName)
	{
		// Only direct ruleset children gathered in end() are found; null otherwise.
		return (Ruleset)mapRulesets.get(rulesetName);
	}

}
