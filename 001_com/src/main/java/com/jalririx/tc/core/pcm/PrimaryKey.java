package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Primary Key.
*/



public class PrimaryKey extends PropertyContainerAdapter {

	// xml constants
	protected static final String TAG_PROPERTY = "Property";
	protected static final String ATTR_TYPE = "type";
	protected static final String ATTR_NAME = "name";

	// for primary key
	protected static String TYPE = "AutoNumber";
	/**
	 * Every non-root key is one visible AutoNumber property named "id", spanning the full long
	 * range.
	 */
	protected static String NAME = "id";
	protected static int COUNT = 1;
	protected static boolean VISIBLE = true;
	protected static String MINVALUE = String.valueOf (Long.MIN_VALUE);
	protected static String MAXVALUE = String.valueOf (Long.MAX_VALUE);

	/**
	 * The single key property. It is null only after the no-arg constructor, until it is parsed or
	 * appended.
	 */
	protected Property newProperty;

	public PrimaryKey() {
		super();
	}

	/*
	 * creates a new AutoNumber property and assigns it to the
	 * Primary Key for the associated structure
	 */
	public PrimaryKey(String familyName, Schema schema) {
		super();
		// Used when the schema has no database instance. Otherwise storage provides the starting
		// value.
		String primaryKeyDefault = "0";
		if(schema.getDBInstance() != null) {
			primaryKeyDefault = schema.getDBInstance().getDefaultIdValueForPK(schema.getName(),familyName);
		}

		PropertyInfo propInfo = AbstractProperty.createValidPropertyInfo(NAME,
				TYPE,
				COUNT,
				VISIBLE,
				primaryKeyDefault,
				MINVALUE,
				MAXVALUE);

		newProperty = new AutoNumber(propInfo);
		//inform newProperty about the parent property container
		newProperty.setParentPC(this);
	}

	public String toString() {

		// Example output: "id 5".
		return (getKeyName() + " " + getKeyValue());
	}

	public PrimaryKey getPrimaryKey(){
		return this;
	}

	/*
	 * Returns a Property iterator
	 * @see PropertyContainer#getPropertyIterator()
	 */
	public Iterator getPropertyIterator() {

		// Gives callers an empty iteration rather than null when no property is set.
		if ( newProperty == null){
			return EmptyIterator.getInstance();
		}

		// A fresh one-element list on each call, so changes through the iterator never touch the
		// key.
		List l = new ArrayList(1);
		l.add(newProperty);

		return l.iterator();

	} /* End of public Iterator getPropertyIterator() */

	/*
	 * Return true if the key name matches a property name
	 * @see PropertyContainer#containsProperty(String)
	 */
	public boolean containsProperty(String pName){
		boolean found = false;

		if ( (newProperty != null) &&
			(newProperty.getPropertyInfo().getName().equals(pName) == true)){
			found = true;
		}

		return found;

	} /* End of public boolean containsProperty(String pName)  */

	/* (non-Javadoc)
	 * @see PropertyContainer#getProperty(String)
	 */
	public Property getProperty(String pName){
		if( (newProperty != null) &&
			(newProperty.getPropertyInfo().getName().equals(pName) == true)){
			return newProperty;
		}

		return null;

	} /* End of public Property getProperty(String pName)  */

	/**
	 * retrieve the value of the primary key
	 */
	public String getKeyValue(){
		String result = null;
		// Needs newProperty set. Unlike the lookup methods, there is no null check here.
		result = newProperty.getValue();
		return result;

	} /* End of public String getKeyValue()   */

	/**
	 * retrieve the primary key name
	 */
	public String getKeyName() {
		String result = null;
		result = newProperty.getPropertyInfo().getName();
		return result;
	}
	/*  Return the property that is the key
	 */

	public Property getProperty() {
		return newProperty;
	}

	/*Set the property as newProperty
	 *@see  PropertyContainer#appendProperty(Property)
	 */
	public boolean appendProperty(Property property){
		//single primary key allowed for non-root pcs
		newProperty =  property;
		// Replaces any existing property and always returns true. The parent container is not set
		// here.
		return true;
	}

	/**
	 Make a copy of this primary key
	 */
	public void copy(PrimaryKey copy) {
		// When this key has no property, copy keeps whatever property it already had.
		if (newProperty != null)
			copy.newProperty = (Property)newProperty.clone();
	}

	/*  Return a clone of the primary key object
	 */
	public Object clone() {
		// The no-arg constructor avoids the storage lookup when cloning.
		PrimaryKey primaryKey = new PrimaryKey();
		copy(primaryKey);
		return primaryKey;
	}

	/**
	 parse the XML element for this primary key and create it.
	 The xml should have exactly one property tag
	 */
	public boolean parseElementInfo(Element element, String pcName, Schema schema) {

		// getElementsByTagName searches all descendants, so nested Property tags also count toward
		// the limit of one.
		NodeList nodeList = element.getElementsByTagName(TAG_PROPERTY);
		if(nodeList.getLength() != 1 ) {
			Log.write("Only one PrimaryKey per Structure is allowed", "level=error");
			return false;
        }
	    Element prop = (Element)nodeList.item(0);
		String type = prop.getAttribute(ATTR_TYPE);
		String name = prop.getAttribute(ATTR_NAME);
		// getAttribute returns "" for a missing attribute, so an absent type or name fails this
		// check.
		if( !(type.equals(TYPE)) || !(name.equals(NAME)) )  {
            Log.write("PrimaryKey for non-root structures must have name=id and type=AutoNumber", "level=error");
			return false;
        }

		// The XML attributes are only validated. The property is rebuilt from the class constants,
		// with the default value taken from storage.
		String primaryKeyDefault = "0";
		if(schema.getDBInstance() != null) {
			primaryKeyDefault = schema.getDBInstance().getDefaultIdValueForPK(schema.getName(),pcName);
		}

		PropertyInfo propInfo = AbstractProperty.createValidPropertyInfo(NAME,
				TYPE,
				COUNT,
				VISIBLE,
				primaryKeyDefault,
				MINVALUE,
				MAXVALUE);

		newProperty = new AutoNumber(propInfo);
		newProperty.setParentPC(this);
		return true;
	}

	/**
	 * checks for equality with the given object
	 * As of now assumes both primary keys belong to the same pc
	 * @param desc primarykey object to be matched
	 */
	public boolean equals(Object desc)
	{
		if( desc instanceof PrimaryKey )
		{
			Property nprop = ((PrimaryKey)desc).getProperty();
			Property thisprop = newProperty;
			// Keys without a property are never equal, not even to themselves.
			if(nprop != null && thisprop != null)
				if(nprop.equals(thisprop))
					return true;
		}
		return false;
	}

}
