/*
 * Reads a message tag during SAX parsing. When start is called it takes the name and structureRef
 * attributes, uses the name as this node's name, and falls back to the message name when no
 * structure reference is given. The two getters return the values captured by the last call to
 * start.
 */
package com.jalririx.tc.core.translator;

import org.xml.sax.AttributeList;

//---------------------------------------------------------------------------
//Class: Message
//Description: Implementation of the XNode for the tag message.
//---------------------------------------------------------------------------
public class Message extends XNodeBase
{
	/* attribute names of this tag */
	public static final String ATTR_NAME 				= "name";
	public static final String ATTR_STRUCTUREREF 	= "structureRef";

	protected String strMessageName	  = null;
	protected String strStructureName	= null;

	//---------------------------------------------------------------------------
	//start
	//---------------------------------------------------------------------------
	public void start( String tag, AttributeList attrs, XNode parent )
	{
		// The base class handles the tag and parent first. This class then reads only its own two
		// attributes.
		super.start( tag, attrs, parent );

		strMessageName	= attrs.getValue( ATTR_NAME );
		strStructureName= attrs.getValue( ATTR_STRUCTUREREF );
		
		// The node is named after the message, which may be null if the name attribute is absent.
		setName( strMessageName );
		
		// An absent or empty structureRef is replaced by the message name. For example, name="Ack"
		// with no structureRef gives a structure name of "Ack".
		if( strStructureName == null || strStructureName.equals("") )
			strStructureName = strMessageName;
	}

	//---------------------------------------------------------------------------
	//getMessageName
	//---------------------------------------------------------------------------
	public String getMessageName(){ return( strMessageName ); }

	//---------------------------------------------------------------------------
	//getStructureName
	//---------------------------------------------------------------------------
	public String getStructureName(){ return( strStructureName ); }
}
