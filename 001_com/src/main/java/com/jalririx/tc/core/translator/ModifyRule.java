/*
 * A rule that sets one field of one structure to a fixed value. start stores the field name,
 * structure name and value taken from the tag's attributes. execute later looks for the structure
 * among the translation result entries, finds the field, and writes the value only when it
 * differs. When it does write, it fills the shared eventInfo and returns 1. It returns 0 when the
 * structure is missing or the value already matches.
 */
package com.jalririx.tc.core.translator;

import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.HashMap;
import java.util.List;

import org.xml.sax.AttributeList;

//-----------------------------------------------------------------------------
//ModifyRule
//-----------------------------------------------------------------------------
public class ModifyRule extends XNodeBase implements Rule 
{
	private static final String ATTR_MODFIELD		= "modField";
	private static final String ATTR_MODSTRUCT 	= "modStruct";
	private static final String ATTR_VALUE 			= "value";

	String strModField;
	String strModStruct;
	String strModValue;

	//---------------------------------------------------------------------------
	//start
	//---------------------------------------------------------------------------
	public void start( String tag, AttributeList attrs, XNode parent )
	{
		super.start( tag, attrs, parent );
		
		// Any of the three values is null when its attribute is absent.
		strModField= attrs.getValue( ATTR_MODFIELD );
		strModStruct= attrs.getValue( ATTR_MODSTRUCT );
		strModValue = attrs.getValue( ATTR_VALUE );
	}

	/**
	 * Sets the configured field of the configured structure to the configured value.
	 * Returns 1 if the value was changed, 0 otherwise.
	 */
	public synchronized int execute(	PropertyContainer 	referencedConfig, 
																		PropertyContainer 	requestedConfig, 
																		PropertyContainer 	translatedConfig, 
																		List 								listTranslationResultEntries,
																		HashMap							hmapDstLinks,
																		EventInfo 					eventInfo,
																		int									initiator,
																		int									commandType,
																		int									actionId )
	throws TRANSException
	{
		// Stays 0 unless the field value actually changes.
		int 					returnedValue = 0;
		Property 			propDstField	= null;
		PropertyContainer 	propContainerTemp = null;
		
		//get the dst structure from result entry list
		propContainerTemp = Utility.findStructureByTypeOrFamily( listTranslationResultEntries, strModStruct, null );

		// A missing structure is not an error. It is logged at debug level and the rule counts as
		// not applied.
		if( propContainerTemp == null )
		{
					Utility.debug( "ModifyRule::execute: not found: '" + strModStruct + "' in the list of structures" + ", property=" + strModField );
					return( 0 );
		}
		
		// The field lookup runs while holding the structure's lock. The later value comparison and
		// write happen outside that lock.
		synchronized( propContainerTemp )
		{
						//get the dst field from dst structure
						propDstField = propContainerTemp.getProperty( strModField );
					
						// Unlike a missing structure, a missing field aborts the rule with a
						// TRANSException.
						if( propDstField == null )
						{
								//error
								throw new TRANSException( "ModifyRule::execute: not found: '" + strModField + "' in the: '" + strModStruct + "'" );
						}
		}
	
		//set the value of dst field to value specified in the rule
		if( !propDstField.getValue().equals( strModValue ) )
		{
			propDstField.setValue( strModValue );
			
			// eventInfo is written only when the value changes, and then with reason 0 and
			// description "Applied.". With no change, the caller's eventInfo keeps whatever it
			// already held.
			eventInfo.initiator 	 					= initiator;
			eventInfo.eventReason	 					= 0;
			eventInfo.referencedConfig			= referencedConfig;
			eventInfo.requestedConfig				= requestedConfig;
			eventInfo.translatedConfig			= translatedConfig;
			eventInfo.requestedProperty 		= null;
			eventInfo.commandType						= commandType;
			eventInfo.actionId							= actionId;
			eventInfo.description						= "Applied.";

			// Returning 1 lets callers count how many rules actually changed a value.
			returnedValue = 1;
		}

		return( returnedValue );
	}
}
