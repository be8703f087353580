package com.jalririx.tc.core.translator;

import java.util.LinkedList;
import java.util.List;

import org.xml.sax.AttributeList;

//-----------------------------------------------------------
//Class: Model
//Description: A class to define the model of the translator
//-----------------------------------------------------------
class Model extends XNodeBase
{
	private List 		listChildren = new LinkedList();

	/* tag name of this section */
	private static final String TAG_NAME 				= "model";
	
	//attribute name 
	private static final String ATTR_NAME 			= "name";

	//model name
	private String name;

	//---------------------------------------------------------------------------
	//start
	//---------------------------------------------------------------------------
	public void start( String tag, AttributeList attrs, XNode parent )
	{
		// Base handling runs before the model name is read.
		super.start( tag, attrs, parent );
		// With SAX, a missing name attribute leaves the model name null.
		name = attrs.getValue( ATTR_NAME );
	}
}
