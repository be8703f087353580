package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
* Foreign key: A kind of property container.  It links a structure to a record of a table.
*/
public class ForeignKey extends FullPropertyContainer {

    /**XML tag for structure name.*/
    private static final String TAG_STRUCTURE_NAME = "StructureName";
    /** XML attribute for the schema name.*/
    private static final String ATTR_SCHEMA_NAME = "schemaName";

    /** structure name and reference.*/
    protected String structureName = "";

    /** could be different from parent schema name. */
    protected String schemaName = "";

    public String getStructureName() {
        return structureName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    /**
    * Add the fixed properties to this property container.
    */
    public boolean parseElementInfo(Element inElement, Schema schema) {

        boolean retVal = false;
        Schema fkSchema = null;

        String foreignSchema;
        String stName;

        // The first child element carries the optional schemaName attribute, and its first child
        // node holds the structure name text.
        Node nameElement = PCMUtility.getFirstElement(inElement);
        foreignSchema = ((Element) nameElement).getAttribute(ATTR_SCHEMA_NAME);
        // DOM getAttribute returns "" for an absent attribute. An empty name, or the current
        // schema's own name, resolves to the current schema; any other name is looked up in
        // SchemaTable.
        if (!foreignSchema.equals("")) {
            if (!foreignSchema.equals(schema.getName())) {
                fkSchema = SchemaTable.getInstance().get(foreignSchema);
            }
            else {
                fkSchema = schema;
            }
        }
        else {
            fkSchema = schema;
        }
        schemaName = fkSchema.getName();
        // The cast requires that the name element's first child is a Text node.
        stName = nameElement.getFirstChild() == null ? "" : ((Text)(nameElement.getFirstChild())).getData();
        structureName = stName;
        // An empty structure name adds no properties and returns false, although schemaName and
        // structureName are already set.
        if( !stName.equals("") ) {
            String KeyRefName = stName;
            String KeyType = "TextString";
            int KeyMaxNumOfArrElements = 1;
            boolean KeyIsCopyable = true;
            String KeyMinValue = null;
            String KeyMaxValue = null;
            String KeyDefaultValue = null;

            // The first property is a one-element TextString named after the referenced structure
            // itself.
            PropertyInfo refKeyPropInfo = AbstractProperty.createValidPropertyInfo(KeyRefName,
                              KeyType, KeyMaxNumOfArrElements, KeyIsCopyable, KeyMinValue,
                              KeyMaxValue, KeyDefaultValue);
            AbstractProperty refKeyProp = new TextString(refKeyPropInfo);
            refKeyProp.setParentPC(this);
            appendProperty(refKeyProp);
            //now, we need a property for all the keys of the referenced structure.
            //get the structure template

            //we need to search for the structureName in the correct schema,
            //not the current schema.  Hence the use of fkSchema
            StructureTemplate template = fkSchema.getStructureTemplate(structureName);
            //then get all the properties of the primary key
            Iterator primKeyIterator = template.getPrimaryKey().getPropertyIterator();
            //for each of these, create a property

            while (primKeyIterator.hasNext()) {
                Property primKeyProperty = (Property)primKeyIterator.next();
                // Each primary key property is mirrored under the structure name plus the key name
                // with the key's type. For example, structure "Project" with key "Id" gives
                // "ProjectId".
                StringBuffer name = new StringBuffer(structureName);

                name.append(primKeyProperty.getPropertyInfo().getName());
                String propType = "";
                PropertyInfo propInfo = AbstractProperty.createValidPropertyInfo(name.toString(), primKeyProperty.getPropertyInfo().getType(), KeyMaxNumOfArrElements, KeyIsCopyable, KeyMinValue,
                              KeyMaxValue, KeyDefaultValue);

                //create the property from this attribute
                Class[] paramTypes = {propertyInfoClass != null? propertyInfoClass : (propertyInfoClass = lookupClass("com.jalririx.tc.core.pcm.PropertyInfo"))};
                // paramTypes above resolves the PropertyInfo class once and caches it in
                // propertyInfoClass for later calls.
                Object[] initArgs = { propInfo };
                try {
                    propType = propInfo.getType();
                    // The class is found by its type name in this package, so every key type must
                    // name a class here with a public PropertyInfo constructor.
                    Constructor propertyConstructor = (Class.forName("com.jalririx.tc.core.pcm." + propType)).getConstructor(paramTypes);
                    Property property = (Property) propertyConstructor.newInstance(initArgs);
                    property.setParentPC(this);
                    appendProperty(property);
                }
                catch (ClassNotFoundException cnfe) {
                    Log.write("Exception occured in class ForeignKey, in parseElement.  Class not found:"
                    + propType + " " + cnfe.getMessage(), "level=error");
                }
                catch (NoSuchMethodException nsme) {
                    Log.write("Exception occured in class ForeignKey, in parseElement.  No such method:"
                    + "getConstructor(paramList) " + nsme.getMessage(),"level=error");
                }
                catch (InvocationTargetException iet) {
                    Log.write("Exception occured in class ForeignKey, in parseElement.  Invocation Target:"
                    + "newInstance(initArgs) " + iet,  "level=error");
                }
                catch (IllegalAccessException iae) {
                    Log.write("Exception occured in class ForeignKey, in parseElement.  Illegal access:"
                    + "newInstance(initArgs) " + iae.getMessage(), "level=error");
                }
                catch (InstantiationException ie) {
                    Log.write("Exception occured in class ForeignKey, in parseElement.  Instantiation exception:"
                    + "newInstance(initArgs) " + ie.getMessage(), "level=error");
                }
            }

            // Set even when some key properties failed to be created; those failures are only
            // logged and skipped.
            retVal = true;
        }

        return retVal;
    }

    //load a class by name, rethrowing a missing class as NoClassDefFoundError
    static Class lookupClass(String theClass ) {
        Class theClassObject;
        try {
            // A missing class becomes NoClassDefFoundError, an unchecked error, so callers need no
            // checked exception handling.
            theClassObject = Class.forName(theClass);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return theClassObject;
    }
    /**
     * Shared by all instances, filled on first use in parseElementInfo and reused afterwards.
     */
    static Class propertyInfoClass;

}
