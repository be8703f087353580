package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The card capability data: relation limits and property limits per card type.
 * Read once from CardCapability.xml, found the way PCMUtility finds the schema files.
 * A RelationInfo element has the attributes of a schema RelationInfo (parentType, childType,
 * parentSchema, childSchema, minimum, maximum, defaultChildCount) and an optional cardType;
 * one without cardType holds for every card. A Limits element (cardType, tabName, propName)
 * holds schema Property elements whose MinValue and MaxValue are the limits.
 * A pair of structures that the file does not name takes the limits of the schema's own relation.
 */
public class CardCapabilityFile
{
    public static final String FILE_NAME = "CardCapability.xml";

    private static final String TAG_RELATION_INFO = "RelationInfo";
    private static final String TAG_LIMITS = "Limits";
    private static final String TAG_PROPERTY = "Property";

    private static CardCapabilityFile singleton = null;

    /** RelationEntry objects in file order */
    private List relations = new ArrayList();
    /** Limits elements in file order */
    private List limits = new ArrayList();

    /** One RelationInfo element of the file or of a schema */
    private static class RelationEntry
    {
        String cardType;
        String parentSchema;
        String childSchema;
        String parentType;
        String childType;
        int min = 0;
        int max = Integer.MAX_VALUE;
        int defaultCount = -1;
    }

    public static synchronized CardCapabilityFile singleton() throws Exception
    {
        if (singleton == null)
            singleton = new CardCapabilityFile();
        return singleton;
    }

    private CardCapabilityFile() throws Exception
    {
        String urlSrc = PCMUtility.getValidURLString(FILE_NAME);
        if (urlSrc == null) {
            throw new Exception("Card capability file " + FILE_NAME + " can not be located");
        }
        Log.write("Loading card capabilities from URL " + urlSrc, "level=message");

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Element root = builder.parse(urlSrc).getDocumentElement();
        PCMUtility.norm(root);

        NodeList nodes = root.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE)
                continue;
            Element elem = (Element) node;
            if (elem.getTagName().equals(TAG_RELATION_INFO)) {
                RelationEntry entry = new RelationEntry();
                entry.cardType = attribute(elem, "cardType");
                entry.parentSchema = attribute(elem, "parentSchema");
                entry.childSchema = attribute(elem, "childSchema");
                entry.parentType = elem.getAttribute("parentType");
                entry.childType = elem.getAttribute("childType");
                if (attribute(elem, "minimum") != null)
                    entry.min = Integer.parseInt(elem.getAttribute("minimum"));
                if (attribute(elem, "maximum") != null)
                    entry.max = Integer.parseInt(elem.getAttribute("maximum"));
                if (attribute(elem, "defaultChildCount") != null)
                    entry.defaultCount = Integer.parseInt(elem.getAttribute("defaultChildCount"));
                if (entry.min < 0 || entry.max < entry.min) {
                    throw new Exception("Invalid minimum/maximum in " + FILE_NAME + " for "
                                        + entry.parentType + "/" + entry.childType);
                }
                relations.add(entry);
            }
            else if (elem.getTagName().equals(TAG_LIMITS)) {
                limits.add(elem);
            }
            else {
                throw new Exception("Unknown element " + elem.getTagName() + " in " + FILE_NAME);
            }
        }
    } // CardCapabilityFile

    /**
     * the attribute value, null when the attribute is absent or empty
     */
    private static String attribute(Element elem, String name)
    {
        String value = elem.getAttribute(name);
        return value.equals("") ? null : value;
    } // attribute

    private static boolean matches(String entryValue, String value)
    {
        // an entry without the value holds for every value
        return entryValue == null || value == null || value.equals("") || entryValue.equals(value);
    } // matches

    /**
     * The relation between two structure types: the file's entry for the card type, else the
     * file's entry for every card, else the schema's own relation, else null (no relation).
     */
    private RelationEntry findRelation(String parent, String child, String cardType,
                                       String parentSchema, String childSchema)
    {
        RelationEntry general = null;
        for (Iterator iter = relations.iterator(); iter.hasNext();) {
            RelationEntry entry = (RelationEntry) iter.next();
            if (entry.parentType.equals(parent) && entry.childType.equals(child)
                && matches(entry.parentSchema, parentSchema) && matches(entry.childSchema, childSchema)) {
                if (entry.cardType == null) {
                    if (general == null)
                        general = entry;
                }
                else if (entry.cardType.equals(cardType)) {
                    return entry;
                }
            }
        }
        if (general != null)
            return general;
        return findSchemaRelation(parent, child, parentSchema, childSchema);
    } // findRelation

    /**
     * The relation that a loaded schema defines between the two templates, or null
     */
    private RelationEntry findSchemaRelation(String parent, String child,
                                             String parentSchema, String childSchema)
    {
        SchemaTable table = SchemaTable.getInstance();
        List schemaNames = new ArrayList();
        if (parentSchema != null && !parentSchema.equals(""))
            schemaNames.add(parentSchema);
        else
            for (Iterator iter = table.getSchemaNameIterator(); iter.hasNext();)
                schemaNames.add(iter.next());

        for (Iterator iter = schemaNames.iterator(); iter.hasNext();) {
            Schema schema = table.get((String) iter.next());
            StructureTemplate pt = (schema == null) ? null : schema.getStructureTemplate(parent);
            if (pt == null)
                continue;
            for (Iterator ci = pt.getContainerIterator(); ci.hasNext();) {
                StructureTemplate ct = (StructureTemplate) ci.next();
                if (!ct.getName().equals(child)
                    || !matches(ct.getSchema().getName(), childSchema))
                    continue;
                RelationEntry entry = new RelationEntry();
                entry.parentType = parent;
                entry.childType = child;
                // an up relation is kept by the child, a down relation by the parent
                Relation rel = (Relation) ct.getRelations().get(parent);
                if (rel == null)
                    rel = (Relation) pt.getRelations().get(ct.getParentRelationType());
                if (rel != null) {
                    entry.min = rel.getMinCardinality();
                    entry.max = rel.getMaxCardinality();
                    if (rel instanceof NewRelation && !((NewRelation) rel).defaultChildCount.equals(""))
                        entry.defaultCount = Integer.parseInt(((NewRelation) rel).defaultChildCount);
                }
                return entry;
            }
        }
        return null;
    } // findSchemaRelation

    /**
     * @return the maximum count of child under parent, -1 if there is no such relation,
     *         Integer.MAX_VALUE if unbounded
     */
    public int getRelationInfoMaxLimit(String parent, String child, String cardType,
                                       String parentSchema, String childSchema)
    {
        RelationEntry entry = findRelation(parent, child, cardType, parentSchema, childSchema);
        return (entry == null) ? -1 : entry.max;
    } // getRelationInfoMaxLimit

    /**
     * @return the minimum count of child under parent, -1 if there is no such relation
     */
    public int getRelationInfoMinLimit(String parent, String child, String cardType,
                                       String parentSchema, String childSchema)
    {
        RelationEntry entry = findRelation(parent, child, cardType, parentSchema, childSchema);
        return (entry == null) ? -1 : entry.min;
    } // getRelationInfoMinLimit

    /**
     * the default number of child under parent: the relation's defaultChildCount, else its minimum
     */
    private int getDefaultChildCount(String parent, String child, String cardType,
                                     String parentSchema, String childSchema)
    {
        RelationEntry entry = findRelation(parent, child, cardType, parentSchema, childSchema);
        if (entry == null)
            return 0;
        return (entry.defaultCount == -1) ? entry.min : entry.defaultCount;
    } // getDefaultChildCount

    /**
     * The limits of a property for a card type: a container named propName holding the Property
     * elements of the matching Limits element (the one for every card when none names cardType).
     * @return null when the file holds no such limits
     */
    public PropertyContainer getLimits(String cardType, String tabName, String propName)
    {
        Element found = null;
        for (Iterator iter = limits.iterator(); iter.hasNext();) {
            Element elem = (Element) iter.next();
            if (!elem.getAttribute("tabName").equals(tabName) || !elem.getAttribute("propName").equals(propName))
                continue;
            String type = attribute(elem, "cardType");
            if (type != null && type.equals(cardType)) {
                found = elem;
                break;
            }
            if (type == null && found == null)
                found = elem;
        }
        if (found == null) {
            Log.write("No limits for card " + cardType + " " + tabName + "/" + propName, "level=message");
            return null;
        }

        PropertyContainer pc = AbstractPropertyContainer.createPC(propName, 0);
        NodeList props = found.getElementsByTagName(TAG_PROPERTY);
        for (int i = 0; i < props.getLength(); i++) {
            Element propElem = (Element) props.item(i);
            try {
                String className = StructureTemplate.PCM + propElem.getAttribute("type");
                if (propElem.getAttribute("count").equals("1"))
                    className += "WithoutArray";
                Constructor cons = Class.forName(className).getConstructor(new Class[] {Element.class});
                Property property = (Property) cons.newInstance(new Object[] {propElem});
                property.setParentPC(pc);
                pc.appendProperty(property);
            }
            catch (Exception e) {
                Log.write("Invalid Property in " + FILE_NAME + " limits " + tabName + "/" + propName
                          + ": " + e, "level=error");
            }
        }
        return pc;
    } // getLimits

    /**
     * A container named after the child with one Int32u property, whose min and max values are
     * the relation's limits and whose value is its default child count.
     */
    private PropertyContainer relationContainer(RelationEntry entry, String childType, String propName)
    {
        PropertyContainer pc = AbstractPropertyContainer.createPC(childType, 0);
        if (entry != null) {
            String def = String.valueOf((entry.defaultCount == -1) ? entry.min : entry.defaultCount);
            PropertyInfo info = AbstractProperty.createValidPropertyInfo(propName, "Int32u", 1, true,
                    def, String.valueOf(entry.min), String.valueOf(entry.max));
            Property property = new Int32uWithoutArray(info);
            property.setParentPC(pc);
            pc.appendProperty(property);
        }
        return pc;
    } // relationContainer

    /**
     * Relation info between a parent structure (tab) of one card type and a child structure of
     * another: one property named propName carrying the limits. Empty when there is no relation.
     */
    public PropertyContainer getRelationInfo(String parentCardType, String parentTabName,
                                             String childCardType, String childTabName, String propName)
    {
        RelationEntry entry = findRelation(parentTabName, childTabName, parentCardType, null, null);
        if (entry != null && entry.cardType == null && childCardType != null)
            entry = findRelation(parentTabName, childTabName, childCardType, null, null);
        return relationContainer(entry, childTabName, propName);
    } // getRelationInfo

    /**
     * Relation info between two structure types for a card type: one property "count" carrying
     * the limits. Empty when there is no relation.
     */
    public PropertyContainer getRelationInfo(String parentType, String childType, String cardType)
    {
        return relationContainer(findRelation(parentType, childType, cardType, null, null), childType, "count");
    } // getRelationInfo

    /**
     * The default tree of a schema from rootType: each relation filled with its default child
     * count, every structure with the instance id count.
     * @return null when the schema or the type is not defined
     */
    public PropertyContainer buildDefaultTree(String schemaName, String rootType, int count)
    {
        Schema schema = SchemaTable.getInstance().get(schemaName);
        if (schema == null) {
            Log.write("Schema " + schemaName + " not found", "level=error");
            return null;
        }
        StructureTemplate template = schema.getStructureTemplate(rootType);
        if (template == null) {
            Log.write("No type " + rootType + " defined in schema " + schemaName, "level=error");
            return null;
        }
        PropertyContainer root = schema.createStructure(rootType, count);
        if (root != null)
            fillDefaultChildren(root, template, count, new ArrayList());
        return root;
    } // buildDefaultTree

    /**
     * appends the default children of template to parent, depth first; a type already on the
     * path is not entered again
     */
    private void fillDefaultChildren(PropertyContainer parent, StructureTemplate template, int count, List path)
    {
        path.add(template);
        for (Iterator iter = template.getContainerIterator(); iter.hasNext();) {
            StructureTemplate child = (StructureTemplate) iter.next();
            if (path.contains(child))
                continue;
            int n = getDefaultChildCount(template.getName(), child.getName(), "",
                                         template.getSchema().getName(), child.getSchema().getName());
            for (int i = 0; i < n; i++) {
                PropertyContainer pc = child.getSchema().createStructure(child.getName(), count);
                if (pc == null || !parent.appendPropertyContainer(pc)) {
                    Log.write("Could not append default " + child.getName() + " to " + parent.getName(),
                              "level=error");
                    break;
                }
                fillDefaultChildren(pc, child, count, path);
            }
        }
        path.remove(path.size() - 1);
    } // fillDefaultChildren

    /**
     * The default tree of a schema from its root template.
     */
    public PropertyContainer buildDefaultTreeFromRoot(String schemaName, int count)
    {
        Schema schema = SchemaTable.getInstance().get(schemaName);
        if (schema == null || schema.getRoot() == null) {
            Log.write("Schema " + schemaName + " not found or without root", "level=error");
            return null;
        }
        return buildDefaultTree(schemaName, schema.getRoot().getName(), count);
    } // buildDefaultTreeFromRoot
}
