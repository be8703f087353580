/*
 * Builds a message entry from a DOM element instead of from SAX events. The constructor reads the
 * name and structureRef attributes, and the structure name defaults to the message name. toString
 * writes the entry back out as a tag-like line.
 */
package com.jalririx.tc.core.translator;

import org.w3c.dom.Element;

//-----------------------------------------------------------
//Class: MessageElement
//Description: the message tag read from a DOM element
//-----------------------------------------------------------
public class MessageElement
{
	/* attribute names of this tag */
	public static final String ATTR_NAME 				= "name";
	public static final String ATTR_STRUCTUREREF 	= "structureRef";

	protected String strMessageName	  = null;
	protected String strStructureName	= null;

	//---------------------------------------------------------------------------
	//MessageElement
	//---------------------------------------------------------------------------
	public MessageElement( Element root )
	{
		// DOM getAttribute returns an empty string rather than null when an attribute is missing.
		// So a missing name leaves strMessageName empty, not null.
		strMessageName	= root.getAttribute( ATTR_NAME );
		strStructureName= root.getAttribute( ATTR_STRUCTUREREF );
		
		// The null test is kept alongside the empty-string test. An empty structureRef therefore
		// falls back to the message name just as a missing one would.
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

	/**
	 * For name "Ack" and no structureRef, this gives a newline, three spaces, then <message
	 * name="Ack" structureRef = "Ack"/>.
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append( "\n   <message name=\"" ).append( strMessageName ).
			  append( "\" structureRef = \"" ).append( strStructureName ).append( "\"/>" );
		return( buf.toString() );
	}
}
