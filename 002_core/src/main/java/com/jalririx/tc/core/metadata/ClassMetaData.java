/*
 * Describes one class read from a metadata XML element: its id, short and plugin-qualified names,
 * base class and singleton flag, along with property, enumeration and operation entries that
 * package code adds after construction. The base class is kept as a full name or the marker "Null"
 * and is resolved through the shared MetaCache each time it is needed. As a result, property
 * lookups, property listing and subclass tests all walk up the chain of base classes. The class
 * whose id is MetaCache.ScriptableClassId is handled specially: it answers for any property id,
 * every class counts as its subclass, and ancestor walks stop when they reach it.
 */
package com.jalririx.tc.core.metadata;

import com.jalririx.tc.core.datatypes.MetaId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

public final class ClassMetaData extends MetaItemBase
{
    //////////////////////////////////////////////////////
    public List<PropertyMetaData> getProperties()
    {
        // Collects this class's properties first and then each ancestor's in turn; entries from
        // different levels are not merged, so a name defined at two levels appears twice.
        ArrayList<PropertyMetaData> properties = new ArrayList<PropertyMetaData>();
        getProperties(properties);
        return properties;
    }

    //////////////////////////////////////////////////////
    public PropertyMetaData getProperty(MetaId propertyId)
    {
        // The property id names its owning class, so the lookup goes straight to the declaring
        // class, e.g. an id owned by the base class skips this class's map and recurses once.
        MetaId id = propertyId.getClassId();

        PropertyMetaData property;
        // The Scriptable class looks up any id in its own map instead of delegating.
        if (m_classId.equals(id) || m_classId.equals(MetaCache.ScriptableClassId))
        {
            property = m_idToProperty.get(propertyId);
        }
        else
        {
            ClassMetaData baseClass = getBaseClassMeta();
            if (baseClass == null)
            {
                // Reached also when the base is "Null", so an id whose class is not in the chain
                // throws here rather than returning null.
                throw new IllegalArgumentException(m_fullName + ": Unknown base class " + m_baseClass);
            }
            property = baseClass.getProperty(propertyId);
        }

        if (property == null)
        {
            throw new IllegalArgumentException(m_fullName + ": Unknown property " + propertyId);
        }

        return property;
    }

    //////////////////////////////////////////////////////
    public PropertyMetaData getProperty(String propertyName)
    {
        // Property name may be a fully-qualified property name, if so we just need the property name part at the end
        if (propertyName.contains("."))
        {
            // e.g. "ns.Port.Speed" becomes "Speed"; the qualifier is dropped and is not checked
            // against this class.
            int index = propertyName.lastIndexOf('.');
            propertyName = propertyName.substring(index + 1);
        }

        PropertyMetaData property = m_nameToProperty.get(propertyName);
        if (property == null)
        {
            // Unfound names are searched in each ancestor; at the root the base is "Null", so an
            // unknown name throws here and the method never returns null.
            ClassMetaData baseClass = getBaseClassMeta();
            if (baseClass == null)
            {
                throw new IllegalArgumentException(m_fullName + ": Unknown base class " + m_baseClass);
            }
            property = baseClass.getProperty(propertyName);
        }
        return property;
    }

    //////////////////////////////////////////////////////
    public EnumMetaData getEnumeration(String enumerationName)
    {
        // Only this class's own enumerations are searched; the result is null when none was added
        // or the name is unknown.
        EnumMetaData enumeration = null;
        if (m_nameToEnumeration != null)
        {
            enumeration = m_nameToEnumeration.get(enumerationName);
        }
        return enumeration;
    }

    public OperationMetaData getOperation(String operationName)
    {
        // Like getEnumeration, this searches only this class and returns null when nothing
        // matches.
        OperationMetaData operation = null;
        if (m_nameToOperation != null)
        {
            operation = m_nameToOperation.get(operationName);
        }
        return operation;
    }

    //////////////////////////////////////////////////////
    public String getName()
    {
        return m_name;
    }

    //////////////////////////////////////////////////////
    public String getFullName()
    {
        return m_fullName;
    }

    //////////////////////////////////////////////////////
    public String getBaseClass()
    {
        return m_baseClass;
    }

    //////////////////////////////////////////////////////
    public MetaId getId()
    {
        return m_classId;
    }

    //////////////////////////////////////////////////////
    public boolean isSingleton()
    {
        return m_isSingleton;
    }

    //////////////////////////////////////////////////////
    public boolean isCommand()
    {
        // Resolves the Command class by its fixed full name on every call, so that class must be
        // present in the cache.
        ClassMetaData commandClass = getMetaCache().getClass("base.framework.Command");
        MetaId commandClassId = commandClass.getId();
        boolean isCommand = isSubclassOf(commandClassId);
        return isCommand;
    }

    //////////////////////////////////////////////////////
    @Override
    public String toString()
    {
        return m_fullName;
    }

    ClassMetaData(Element classElement, MetaCache metaCache, PluginMetaData pluginMetaData)
    {
        super(metaCache);

        // Unrecognised attributes are ignored, and absent ones leave the fields at their defaults,
        // e.g. no isSingleton attribute means false.
        for (Object item : classElement.getAttributes())
        {
            Attribute attribute = (Attribute)item;
            if (attribute.getName().equals("id"))
            {
                m_classId = new MetaId(MetaCache.parseHexString(attribute.getValue()));
            }
            else if (attribute.getName().equals("name"))
            {
                m_name = attribute.getValue();
                // The full name is the plugin's full name plus the short name, e.g. plugin "a.b"
                // and name "Port" give "a.b.Port".
                m_fullName = pluginMetaData.getFullName() + "." + m_name;
            }
            else if (attribute.getName().equals("baseClass"))
            {
                m_baseClass = attribute.getValue();
            }
            else if (attribute.getName().equals("isSingleton"))
            {
                // Only the exact text "true" sets the flag; "True" or "1" leave it false.
                m_isSingleton = attribute.getValue().equals("true");
            }
        }

        // Runs after the loop because qualifying a relative base name calls getPluginMetaData,
        // which needs m_fullName from the name attribute.
        m_baseClass = getBaseClassFullName(m_baseClass, pluginMetaData);
    }

    PluginMetaData getPluginMetaData()
    {
        // The plugin is found from the namespace part of this class's full name.
        MetaNamespace ns = MetaNamespace.fromFullClassName(m_fullName);
        MetaCache cache = getMetaCache();
        PluginMetaData plugin = cache.getPlugin(ns.getPluginFullName());
        return plugin;
    }

    //////////////////////////////////////////////////////
    void addProperty(PropertyMetaData property)
    {
        // Both indexes are updated together; a repeated id or name replaces the earlier entry in
        // that map.
        m_idToProperty.put(property.getId(), property);
        m_nameToProperty.put(property.getName(), property);
    }

    //////////////////////////////////////////////////////
    void addEnumeration(EnumMetaData enumeration)
    {
        // The map is created on first use, which is why the getters check for null.
        if (m_nameToEnumeration == null)
        {
            m_nameToEnumeration = new HashMap<String, EnumMetaData>();
        }

        m_nameToEnumeration.put(enumeration.getName(), enumeration);
    }

    void addOperation(OperationMetaData operation)
    {
        if (m_nameToOperation == null)
        {
            m_nameToOperation = new HashMap<String, OperationMetaData>();
        }

        m_nameToOperation.put(operation.getName(), operation);
    }
    //////////////////////////////////////////////////////
    private void getProperties(List<PropertyMetaData> properties)
    {
        properties.addAll(m_idToProperty.values());

        ClassMetaData baseClass = getBaseClassMeta();
        if (baseClass != null)
        {
            baseClass.getProperties(properties);
        }
    }

    //////////////////////////////////////////////////////
    String getBaseClassFullName(String baseClass, PluginMetaData foreignPlugin)
    {
        // Tests run in order and the first match wins. Null or "Null" stays "Null"; "Command" or
        // any name ending in ".Command" maps to base.framework.Command. Names ending in
        // "Scriptable" map to base.framework.Scriptable before the three-part test, so
        // "x.y.Scriptable" also lands there. A name with exactly three dot-separated parts, e.g.
        // "p.q.R", is taken as already qualified. Any other name is qualified against this class's
        // own plugin.
        String fullName = (baseClass == null || baseClass.equals("Null")) ? "Null"
                : (baseClass.equals("Command")) ? "base.framework.Command"
                : (baseClass.endsWith(".Command")) ? "base.framework.Command"
                : (baseClass.equals("ExternalDevice")) ? "base.core.ExternalDevice"
                : (baseClass.equals("framework.Scriptable")) ? "base.framework.Scriptable"
                : (baseClass.endsWith("Scriptable")) ? "base.framework.Scriptable"
                // base class is from another plugin and is already a fully qualified name,
                // no need to prepend more namespace layers
                : (baseClass.split("\\.").length == 3) ? MetaNamespace.fromFullClassName(baseClass).toString()
                : MetaNamespace.fromClassName(baseClass, getPluginMetaData()).toString();
        return fullName;
    }

    //////////////////////////////////////////////////////
    ClassMetaData getBaseClassMeta()
    {
        ClassMetaData baseClassMeta = null;

        // The "Null" marker is never looked up, so the root of a chain yields null.
        if (!m_baseClass.equals("Null"))
        {
            MetaCache cache = getMetaCache();
            baseClassMeta = cache.getClass(m_baseClass);
        }

        return baseClassMeta;
    }

    //////////////////////////////////////////////////////
    public boolean isSubclassOf(MetaId baseClassId)
    {
        if (getId().equals(baseClassId))
        {
            return true;
        }

        // Every class counts as a subclass of Scriptable, even if Scriptable is not in its chain.
        if (baseClassId.equals(MetaCache.ScriptableClassId))
        {
            return true;
        }

        ClassMetaData theBaseClass = getBaseClassMeta();

        // The loop stops only at a "Null" base or at Scriptable; reaching Scriptable returns
        // false, since a Scriptable target was already answered above.
        while (theBaseClass != null)
        {
            if (theBaseClass.getId().equals(MetaCache.ScriptableClassId))
            {
                return false;
            }

            if (theBaseClass.getId().equals(baseClassId))
            {
                return true;
            }
            theBaseClass = theBaseClass.getBaseClassMeta();
        }

        return false;
    }

    //////////////////////////////////////////////////////
    public boolean isSuperclassOf(MetaId superClassId)
    {
        // Despite the parameter name, this checks whether this class is the given class or one of
        // its ancestors.
        if (getId().equals(superClassId))
        {
            return true;
        }

        // The Scriptable class is treated as an ancestor of every class.
        if (getId().equals(MetaCache.ScriptableClassId))
        {
            return true;
        }

        // The argument must name a class the cache knows, because that class's base is read
        // immediately.
        ClassMetaData theSuperClassMeta = getMetaCache().getClass(superClassId);

        // The walk starts at the given class's base, since equality with the class itself was
        // handled above.
        ClassMetaData theSuperSuperClassMeta = theSuperClassMeta.getBaseClassMeta();
        while (theSuperSuperClassMeta != null)
        {
            if (theSuperSuperClassMeta.getId().equals(MetaCache.ScriptableClassId))
            {
                return false;
            }

            if (theSuperSuperClassMeta.getId().equals(getId()))
            {
                return true;
            }
            theSuperSuperClassMeta = theSuperSuperClassMeta.getBaseClassMeta();
        }

        return false;
    }

    private String m_name;
    private String m_fullName;
    /**
     * After construction this holds a full class name or "Null", never a relative name.
     */
    private String m_baseClass;
    private MetaId m_classId;
    private boolean m_isSingleton;
    private HashMap<MetaId, PropertyMetaData> m_idToProperty = new HashMap<MetaId, PropertyMetaData>();
    private HashMap<String, PropertyMetaData> m_nameToProperty = new HashMap<String, PropertyMetaData>();
    /**
     * Stays null until addEnumeration is first called, like the operation map below.
     */
    private HashMap<String, EnumMetaData> m_nameToEnumeration;
    private HashMap<String, OperationMetaData> m_nameToOperation;
}
