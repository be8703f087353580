package com.jalririx.tc.core.pcm;

import org.w3c.dom.Element;

/**
* ForeignKeyTemplates are kind of properties. They defines a property template
* that can be used when instantiating foreign key definitions.
* For example, if your code uses the property ProjectId of a ProjectId Table,
* a ForeignKeyTemplate can contain ProjectId and use it to make foreign keys
* from StructureTemplates such as ServerTestCase and Test.
*/
public class ForeignKeyTemplate extends FullPropertyContainer {

    /** Tag for foreign key template.*/
    private static final String TAG_FOREIGN_KEY_TEMPLATE = "ForeignKeyTemplate";
    /**XML attribute for type.*/
    private static final String ATTR_TYPE = "type";
    /**XML attribute for relation type.*/
    private static final String ATTR_RELATION_TYPE = "relationType";
    /**XML attribute for name.*/
    private static final String ATTR_NAME = "name";

    /** Relation type of the foreign key. */
    protected String relationType;

    /**
    * Look at child of inElement and create a property for it plus
    * the foreign keys.
    *
    * @param inElement DOM element of the foreign key template.
    * @return true if successful.
    */
    public boolean parseElementInfo(Element inElement) {

        boolean retVal = false;
        String fkName;
        // DOM getAttribute gives "" when relationType is absent; the attribute is read even when
        // parsing later returns false.
        relationType = inElement.getAttribute(ATTR_RELATION_TYPE);
        Element nameElement = (Element) (PCMUtility.getFirstElement(inElement));
        // The name comes from the first child element's attribute, unlike ForeignKey, which reads
        // the element's text.
        fkName = nameElement.getAttribute(ATTR_NAME);
        // An empty name creates neither property and returns false.
        if( !fkName.equals("") ) {
            //create a property for this name
            PropertyInfo refKeyPropInfo = AbstractProperty.createValidPropertyInfo(fkName, "TextString", 1, true,
                         "", "", "");
            // The reference property is a one-element TextString with empty min, max and default
            // strings.
            AbstractProperty refKeyProp = new TextString(refKeyPropInfo);
            refKeyProp.setParentPC(this);
            appendProperty(refKeyProp);
            //Foreign key templates must have an ID defined, so
            //we create a default Int64 property called: TableIdId.
            //ex. if we have the fk ProjectId the default ID is ProjectId+Id=ProjectIdId.
            PropertyInfo refIdPropInfo = AbstractProperty.createValidPropertyInfo(fkName + "Id", "Int64s", 1, true,
                         "0", "0", null);
            // The ID property uses "0" for min and max and a null default.
            AbstractProperty refIdProp = new Int64s(refIdPropInfo);
            refIdProp.setParentPC(this);
            appendProperty(refIdProp);

            retVal = true;
        }

        return retVal;
    }

    /**
     * @return relation type in foreign key.
     */
    public String getRelationType() {
        return relationType;
    }


}
