/*
 * Stores the details of one link as plain fields: the initiator id, the requested and translated
 * configurations, the connection, and its type and key. The constructor fills every field, and
 * toString lays them out one per line. Nothing here checks or changes a value after construction.
 */
package com.jalririx.tc.core.translator;

import com.jalririx.tc.core.cmq.SMBConnection;
import com.jalririx.tc.core.pcm.PropertyContainer;

//---------------------------------------------------------------------------
//LinkInfo
//---------------------------------------------------------------------------
class LinkInfo
{
	protected int 					  		initiator;
	protected PropertyContainer 	requestedConfig;		
	protected PropertyContainer 	translatedConfig;
	protected SMBConnection				connection;
	protected String							connectionType;
	protected String							connectionKey;

	//---------------------------------------------------------------------------
	//LinkInfo
	//---------------------------------------------------------------------------
	protected LinkInfo(int 											initiator,
										 PropertyContainer 	requestedConfig, 
								 	   PropertyContainer 	translatedConfig, 
								 	   SMBConnection			connection,
								 	   String							connectionType,
								 	   String							connectionKey )
	{
		// Each argument is kept by reference as given, with no null checks.
		this.initiator 			= initiator;
		this.requestedConfig 	= requestedConfig;
		this.translatedConfig = translatedConfig;
		this.connection 			= connection;
		this.connectionType 	= connectionType;
		this.connectionKey 		= connectionKey;
	}

	public String toString()
	{
		// Both configurations must be non-null, because getType() is called on each of them. The
		// connection and the two strings go through string concatenation instead, so a null one
		// prints as "null".
		return new StringBuffer().
			append( "\nLinkInfo: initiator = " + initiator ).
			append( "\nrequestedConfig = " + requestedConfig.getType() ).
			append( "\ntranslatedConfig = " + translatedConfig.getType() ).
			append( "\nconnection = " + connection ).
			append( "\nconnectionType = " + connectionType ).
			append( "\nconnectionKey = " + connectionKey ).toString();
	}
}
