package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Primary Key of a root structure.
 * The value of this property is always the name of the structure.
*/

public class PrimaryKeyRoot extends PrimaryKey {

	private static final String TEXTSTRING = "TextString";

	public PrimaryKeyRoot() {

		super();
	}

	/**
	 * creates a new TextString property and assigns to the Primary Key
	 * for the associated structure
	 */
	public PrimaryKeyRoot(String objName, Schema schema) {
		super();
		// Empty rather than "0", since the value of this key is text.
		String primaryKeyDefault = "";
		if(schema.getDBInstance() != null) {
			primaryKeyDefault = schema.getDBInstance().getDefaultIdValueForPK(schema.getName(),objName);
		}

		// The property is named "name" and has no min or max.
		PropertyInfo propInfo = AbstractProperty.createValidPropertyInfo(ATTR_NAME,
				TEXTSTRING,
				1,
				true,
				primaryKeyDefault,
				null,
				null);
		newProperty = new TextStringWithoutArray(propInfo);
		newProperty.setParentPC(this);
	}

	public PrimaryKey getPrimaryKey(){
		return this;
	}

	/**
	 Make a copy of this primary key and return it
	 */
	public Object clone() {

		// The no-arg subclass constructor keeps the clone a PrimaryKeyRoot. copy is inherited.
		PrimaryKeyRoot primaryKey = new PrimaryKeyRoot();
		copy(primaryKey);
		return primaryKey;
	}

	/**
	 parse the XML element and create Primary Key.
	 The xml should have exactly one property tag
	 */
	public boolean parseElementInfo(Element element, String pcName, Schema schema) {

		NodeList nodeList = element.getElementsByTagName(TAG_PROPERTY);
		if(nodeList.getLength() != 1 )  {
			Log.write("Only one PrimaryKey per structure allowed", "level=error");
			return false;
		}
		Element prop = (Element)nodeList.item(0);
		String type = prop.getAttribute(ATTR_TYPE);
                // Unlike PrimaryKey, the name attribute is not checked here, and there is no
                // storage default. The property is built from the XML element itself.
                if (!type.equals("TextString"))
                   {
                   Log.write("Invalid PrimaryKey Property " + type, "level=error" );
                      return false;
		    }
               newProperty = new TextStringWithoutArray(prop);
               newProperty.setParentPC(this);
		return true;
	}

	/**
	 * checks for equality with the given object
	 * As of now assumes both primary keys belong to the same pc
	 * @param desc primarykey object to be matched
	 */
	public boolean equals(Object desc)	{

		// A plain PrimaryKey never equals a root key when compared from this side.
		if( desc instanceof PrimaryKeyRoot )
		{
			Property nprop = ((PrimaryKeyRoot)desc).getProperty();
			Property thisprop = newProperty;
			if(nprop != null && thisprop != null)
				if(nprop.equals(thisprop))
					return true;
		}
		return false;

	}
}
