package com.jalririx.tc.core.translator;

import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.HashMap;
import java.util.List;

/**
 *
 * <p>Title: rule.java
 *	<p>Description: All the definitions that different types of rule instances need to implement 
 *  in order to execute the interface execute() will be defined in this class.
 */
public interface Rule
{
	/**
	 * @return String containing the name of the rule.
	 */
	public String getName();

	/**
	 * Execute the actions specified in each rule.
	 * 
	 * @param referencedConfig - The referenced configuration object
	 * @param translatedConfig - The translated configuration object
	 * @param requestedConfig - The requested configuration object
	 * @param fwMessages - The firmware message list to be sent
	 * @param nameValue - Name-Value table for the id map info
	 * @param refInfo - The reference info to give out any necessary detailed info
	 * @return int the rule execution status. If it is not the RULE_CONTINUE, then it should stop the
	 *             execution of the subsequent actions.
	 * @throws TRANSException when any critial errors are encountered
	 */
	public int execute(PropertyContainer referencedConfig, PropertyContainer translatedConfig, 
			PropertyContainer requestedConfig, List fwMessages, HashMap nameValue, 
			EventInfo refInfo,int index, int startIndex, int endIndex)
		throws TRANSException;
}
