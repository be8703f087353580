/*
 * Builds a structure template from its XML element and links it into a schema's tree of templates.
 * A constructor reads the command flag, bucket count and name. parseElementInfo then walks the
 * child elements: it records the description and primary key, stores relations, and attaches this
 * template under its parent for upward relations. It also creates nested templates recursively,
 * resolves references to templates in this or another schema, and builds properties through
 * constructors the schema supplies per type. Nested command templates are filed in the schema's
 * command map under the parent's name instead of becoming children, and getCommandIterator reads
 * them back; setup hands the finished template to the schema's database, if there is one.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.TCException;
import com.jalririx.tc.core.log.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * <p>Structure Templates are used to define the property containers contained in a schema</p>
 * <p>Structure Templates belong to a schema, specify the properties belonging to the parent property
 * container and define any parent/child relations with other property containers</p>
 */
public class StructureTemplate extends FullPropertyContainerForStructureTemplate {

    /**
     * Child tag names matched in parseElementInfo.
     */
    protected static final String TAG_RELATION         = "Relation";
    protected static final String TAG_STRUCTURETEMPLATE = "StructureTemplate";
    protected static final String TAG_PROPERTY         = "Property";
    protected static final String TAG_PRIMARYKEY       = "PrimaryKey";
    protected static final String TAG_STRUCTUREREF     = "StructureRef";
    protected static final String TAG_STRUCTURENAME    = "StructureName";
    protected static final String TAG_DESCRIPTION      = "Description";
    /**
     * Attribute names read from the template element and its Property children.
     */
    protected static final String ATTR_PARENTRELATIONTYPE    = "parentRelationType";
    protected static final String ATTR_TYPE            = "type";
    protected static final String ATTR_SCHEMANAME      = "schemaName";
    public static final String PCM = "com.jalririx.tc.core.pcm.";
    protected static final String PROPERTY_INFO        = "PropertyInfo";
    protected static final int DELETE_SUCCESS = 0;
    protected static final String AUTONUMBER = "AutoNumber";
    protected static final String ATTR_COUNT      = "count";
    /**
     * A Property whose count attribute is exactly "1" is built with the constructor registered
     * under its type name plus PROPERTY_WITHOUT_ARRAY.
     */
    protected static final String COUNT_VALUE          = "1";
    protected static final String PROPERTY_WITHOUT_ARRAY = "WithoutArray";
    /**
     * Comes from the command attribute; nested templates of a command template are not attached as
     * children.
     */
    protected boolean command = false;
    /**
     * Parsed from the buckets attribute and exposed through getNoOfBuckets.
     */
    protected int buckets;
    protected PrimaryKey primaryKey;
    /**
     * Relations keyed by name, so a later relation with the same name replaces the earlier one.
     */
    protected HashMap relations = new HashMap(5);
    protected String parentRelationType;
    protected Schema schema;
    protected String description;
    /**
     * Counter behind getUniqueNumber; it is pre-incremented, so successive calls return 1, 2, 3
     * and so on.
     */
    protected int uniqueNumber = 0;

    /**
     * Instance id given to every nested template created in parseElementInfo.
     */
    public static int CORE_INSTANCE_ID = -1;

    /**
     * Constructor for StructureTemplate
     *
     * @param   schema        parent schema
     * @param   structureElem XML element that holds the schema definition
     */
    StructureTemplate(Schema schema, Element structureElem, int instanceId) {
        // The name starts empty and is replaced by the text of the element's first child element.
        // The command and buckets attributes are used directly, so both must be present, and
        // buckets must parse as an int.
        super("", instanceId);

        Attr commandNode = structureElem.getAttributeNode("command");
        command = (commandNode.getValue()).equals("true");

        Attr bucketsNode = structureElem.getAttributeNode("buckets");
        buckets = Integer.parseInt(bucketsNode.getValue());
        Element structureName = (Element) PCMUtility.getFirstElement(structureElem);

        setName ( ( (Text) structureName.getFirstChild()).getData());

        this.schema = schema;
    }

    /**
     * Constructor for StructureTemplate
     *
     * @param   schema        parent schema
     * @param   structureElem XML element that holds the schema definition
     */
    StructureTemplate(Schema schema, Element structureElem, int instanceId, boolean nameProperty) {
        // Same as the other constructor, except that the name-property flag is passed to the
        // superclass.
        super("", instanceId, nameProperty);

        Attr commandNode = structureElem.getAttributeNode("command");
        command = (commandNode.getValue()).equals("true");

        Attr bucketsNode = structureElem.getAttributeNode("buckets");
        buckets = Integer.parseInt(bucketsNode.getValue());
        Element structureName = (Element) PCMUtility.getFirstElement(structureElem);

        setName ( ( (Text) structureName.getFirstChild()).getData());

        this.schema = schema;
    }

    /**
     * <p>Returns the primary key for the structure template</p>
     *
     * @return   PrimaryKey instance
     */
    public PrimaryKey getPrimaryKey() {
        return primaryKey;
    }

    /**
     * @return the relation between the parent and child
     */
    public String getParentRelationType() {
        return parentRelationType;
    }

    protected int getUniqueNumber() {
        return ++uniqueNumber;
    }

    /**
     * <p>Returns the parent schema</p>
     *
     * @return   Schema
     */
    public Schema getSchema() {
        return schema;
    }

    /**
     * @return   a String describing the Structure template
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns the hashmap of the relation
     *
     * @return   HashMap contains the relations
     */
    public HashMap getRelations() {
        return relations;
    }

    /**
     * Parse the information available in the XMLElement passed
     *
     * @param   elem source xml element
     * @return   true for success false otherwise
     */
    public boolean parseElementInfo(Element elem) {
        // Starts true; branches below set it false on failure, and the append branches assign it
        // from the append result.
        boolean successfull = true;

        // The parentRelationType attribute is read unconditionally, so it must be present.
        Attr parentRelationTypeNode = elem.getAttributeNode(ATTR_PARENTRELATIONTYPE);
        parentRelationType = parentRelationTypeNode.getValue();

        NodeList nodesList = elem.getChildNodes();
        int nodesCount = nodesList.getLength();

        for (int count = 0; count < nodesCount; count++) {
            Node node = nodesList.item(count);

            // Only element children are handled; text and comment nodes are passed over.
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element xmlElement = (Element) node;
                String  tagName    = xmlElement.getTagName().intern();

                if (tagName.equals(TAG_STRUCTURENAME) == true) {
                    setName ( ( (Text) xmlElement.getFirstChild()).getData());
                    // The primary key is created only here, through the overridable
                    // createPrimaryKey, so StructureTemplateRoot gets a PrimaryKeyRoot; without a
                    // StructureName child, primaryKey stays null.
                    primaryKey = createPrimaryKey(getName(), schema);

                } else if (tagName.equals(TAG_DESCRIPTION) == true) {
                    description = ( (Text) xmlElement.getFirstChild()).getData();

                } else if (tagName.equals(TAG_RELATION) == true) {
                    Relation templateRelation = new Relation();
                    templateRelation.parseElementInfo(xmlElement, schema);

                    String relationKey = templateRelation.getName();
                    relations.put(relationKey, templateRelation);

                    // For an upward relation, the first foreign key names the parent's schema and
                    // structure, and this template is appended to that parent unless the parent
                    // already holds a container with this name.
                    if (templateRelation.getDirection().equals("up") == true) {
                        Iterator foreignKeyIterator = templateRelation.getContainerIterator();

                        ForeignKey foreignKey = (ForeignKey) foreignKeyIterator.next();
                        String parentSchemaName = foreignKey.getSchemaName();

                        AbstractPropertyContainer parentStructure = null;

                        // A parent in another schema is found through SchemaTable, and that schema
                        // must already be loaded.
                        if (parentSchemaName.equals(schema.getName()) == false) {
                            parentStructure = SchemaTable.getInstance()
                                              .get(parentSchemaName).getStructureTemplate(
                                foreignKey.getStructureName());
                        } else {
                            parentStructure = schema.getStructureTemplate(foreignKey.
                                getStructureName());
                        }

                        if (parentStructure.containsContainer( getName() ) == false) {
                            successfull = parentStructure.appendPropertyContainer(this);
                        }
                    }

                } else if (tagName.equals(TAG_STRUCTURETEMPLATE) == true) {
                    // The nested template is registered with the schema before its own children
                    // are parsed, so name lookups made during that parse can already find it.
                    StructureTemplate structureTemplate = new StructureTemplate(schema, xmlElement, CORE_INSTANCE_ID);
                    String structureName = structureTemplate.getName();

                    schema.addTemplate(structureTemplate);

                    structureTemplate.parseElementInfo(xmlElement);

                    // A command child under a non-command template is listed in the schema's
                    // command map under this template's name, and the list is created on first
                    // use. Under a command template the child is kept only through the schema
                    // registration above. A non-command child of a non-command template becomes a
                    // child container unless one with that name exists.
                    if (structureTemplate.command || command) {
                        if (command == false) {
                            Map structureCommands = schema.getStructureCommandMap();
                            String currentName = getName();

                            if (structureCommands.containsKey(currentName)) {
                                ( (List) structureCommands.get(currentName)).add(structureTemplate);
                            } else {
                                List structureList = new ArrayList();
                                structureList.add(structureTemplate);

                                structureCommands.put(currentName, structureList);
                            }
                        }
                    } else {
                        if (containsContainer(structureName) == false) {
                            successfull = appendPropertyContainer(structureTemplate);
                        }
                    }

                } else if (tagName.equals(TAG_PRIMARYKEY) == true) {
                    // ignore

                } else if (tagName.equals(TAG_STRUCTUREREF) == true) {
                    // Expects a first child element carrying an optional schemaName attribute and,
                    // as its text, the structure name; DOM getAttribute returns "" when the
                    // attribute is absent, which selects this schema.
                    try {

                        Element el = (Element) xmlElement.getFirstChild();
                        String otherSchemaName = el.getAttribute(ATTR_SCHEMANAME);
                        String structureName = ((Text) xmlElement.getFirstChild().getFirstChild()).getData();

                        StructureTemplate otherStructureTemplate = null;
                        // the structure template isn't in another schema
                        if (otherSchemaName.equals("")) {
                            otherStructureTemplate = schema.getStructureTemplate(structureName);
                        } else {
                            // the structure template is in another schema
                            SchemaTable schemaTable = SchemaTable.getInstance();
                            if (schemaTable.contains(otherSchemaName)) {

                                Schema otherSchema = schemaTable.get(otherSchemaName);
                                otherStructureTemplate = otherSchema.getStructureTemplate(structureName);
                            }
                            else {
                                Log.write("StructureRef can't find schema: " + otherSchemaName, "level=error");
                                // Caught just below, logged, and marks the parse as failed.
                                throw new TCException("StructureRef can't find schema: " +otherSchemaName);
                            }
                        }

                        // A structure name that the found schema does not hold also fails the
                        // parse.
                        if (otherStructureTemplate != null) {
                            successfull = appendPropertyContainer(otherStructureTemplate);
                        } else {
                            successfull = false;
                        }
                    }
                    catch (TCException exp) {
                        Log.write("Error in parsing StructureRef - can't find schema. " + exp.toString(), "level=error");
                        exp.printStackTrace();
                        successfull = false;
                    }
                } else if (tagName.equals(TAG_PROPERTY) == true) {
                    // Each property is built through the constructor the schema registers for its
                    // type name, which takes the Property element as its only argument.
                    Class[] constructorParameterTypes = new Class[1];
                    constructorParameterTypes[0] = Element.class;

                    Object[] initArgs = new Object[1];
                    String propertyName = "";
                    initArgs[0] = xmlElement;

                    try {
                        String type = xmlElement.getAttribute(ATTR_TYPE);

                        Property property;
                        String countAttr = xmlElement.getAttribute(ATTR_COUNT);
                        if (countAttr.equals(COUNT_VALUE)) {
                            property = (Property) schema.getPropertyConstructor(type +
                                                                                PROPERTY_WITHOUT_ARRAY).
                                       newInstance(initArgs);
                        } else {
                            property = (Property) schema.getPropertyConstructor(type).newInstance(
                                initArgs);
                        }
                        property.setParentPC(this);

                        // Properties whose info count exceeds 1 have their type registered with
                        // SchemaTable together with their SQL type.
                        if (property.getPropertyInfo().getCount() > 1) {
                            SchemaTable tableInstance = SchemaTable.getInstance();
                            tableInstance.addType(type,property.getSqlType());
                        }
                        // The property is appended only after construction and parent linking
                        // succeed; any exception skips the append.
                        appendProperty(property);
                    } catch (InvocationTargetException targetEx) {
                        Log.write(
                            "Exception occured in class StructureTemplate, in parseElement.  Invocation Target:newInstance(initArgs) " +
                            targetEx, "level=error");
                        successfull = false;
                    } catch (IllegalAccessException accessEx) {
                        Log.write(
                            "Exception occured in class StructureTemplate, in parseElement.  Illegal access:newInstance(initArgs) " +
                            accessEx.getMessage(), "level=error");
                        successfull = false;
                    } catch (InstantiationException instantiationEx) {
                        Log.write(
                            "Exception occured in class StructureTemplate, in parseElement.  Instantiation exception:newInstance(initArgs) " +
                            instantiationEx.getMessage(), "level=error");
                        successfull = false;
                    }
                    catch(Exception e) {
                        // Any other exception is logged as an invalid schema entry and fails the
                        // parse.
                        Log.write("Invalid Entry in Schema file " + e.getMessage(), "level=error");
                        successfull = false;
                    }
                } else {
                    // An unrecognised tag fails the parse, while PrimaryKey above is accepted and
                    // ignored.
                    successfull = false;
                }
            }
        }

        return successfull;
    }

    /**
     * Sets up the table for the structure in the database,
     * and for windowing if the schema is windowed
     */
    protected void setup() {
        // Nothing happens when the schema has no database instance; windowing setup runs after the
        // table setup and only for windowed schemas.
        DB db = (DB)schema.getDBInstance();

        if (db != null) {
            db.setup(this);

            if (schema.windowed) {
                db.setupForWindowing(this);
            }
        }
    }

    /**
     * <p> Get the hash codes for all the properties in this structure template</p>
     *
     * @return int[] array of hashcodes
     */
    protected int[] getPropertyHashCodes() {
        return super.getPropertyHashCodes();
    }

    protected int getNextPropertyIndex() {
        return nextPropertyIndex;
    }

    public String getName() {
        return name;
    }

       /**
     * <p>Creates a new PrimaryKey instance</p>
     *
     * @return   PrimaryKey instance
     */
    protected PrimaryKey createPrimaryKey() {
        return new PrimaryKey();
    }

       /**
     * <p>Creates a new PrimaryKey instance and sets the primary key name</p>
     *
     * @param  name PrimaryKey name
     * @return   PrimaryKey instance
     */
    protected PrimaryKey createPrimaryKey(String name, Schema schema) {
            return new PrimaryKey(name,schema);
    }
    /**
     * <p>Returns an Iterator of commands associated with this Structure Template</p>
     *
     * @return   Iterator
     */
    public Iterator getCommandIterator() {
        Iterator returnVal = null;

        Map structName2Cmds = schema.getStructureCommandMap();
        String thisTemplateName = getName();

        // Commands come from the lists parseElementInfo filed under this template's name; with
        // none filed, the shared empty iterator is returned instead of null.
        List childAsCommand = (List) structName2Cmds.get(thisTemplateName);
        if (childAsCommand != null) {
            returnVal = childAsCommand.iterator();
        } else {
            returnVal = EmptyIterator.getInstance();
        }

        return returnVal;
    }

    protected int getNoOfBuckets() {
            return buckets;
    }
}
