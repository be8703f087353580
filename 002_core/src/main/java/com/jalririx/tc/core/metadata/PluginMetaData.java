package com.jalririx.tc.core.metadata;

import com.jalririx.tc.core.datatypes.MetaId;

import java.util.HashMap;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Metadata for a plugin.  Mostly contains values passed in to the constructor, and<br>
 * includes a reference to the {@link MetaCache}<br>
 */
public final class PluginMetaData extends MetaItemBase {
	private String pluginPackage;
	private String name;
	private MetaId id;
	private String version;

    private HashMap<MetaId, ClassMetaData> idToClass = new HashMap<MetaId, ClassMetaData>();
    private HashMap<String, ClassMetaData> nameToClass = new HashMap<String, ClassMetaData>();

    private HashMap<String, RelationTypeMetaData> nameToRelationType = new HashMap<String, RelationTypeMetaData>();

	/**
	 * Missing attributes leave their fields null, and getFullName then contains "null".
	 */
	PluginMetaData(Element pluginElement, MetaCache metaCache) {
		super(metaCache);
		for(Object attributeObject : pluginElement.getAttributes()) {
			Attribute attribute = (Attribute)attributeObject;
			if(attribute.getName().equals("id")) {
				this.id = new MetaId(MetaCache.parseHexString(attribute.getValue()));			
			}
			else if(attribute.getName().equals("plugin")) {
				this.name = attribute.getValue();
			}
			else if(attribute.getName().equals("package")) {
				this.pluginPackage = attribute.getValue();
			}
			else if(attribute.getName().equals("version")) {
				this.version = attribute.getValue();
			}
		}
	}

	/**
	 * Adds a class to the plugin data
	 * @param classMetaData
	 */
	void addClass(ClassMetaData classMetaData) {
		// A later class with the same id or short name replaces the earlier one in that map.
		idToClass.put(classMetaData.getId(), classMetaData);
		nameToClass.put(classMetaData.getName(), classMetaData);
	}

	/**
	 * Adds a relation type to the plugin data
	 * @param relationTypeMetaData
	 */
	void addRelation(RelationTypeMetaData relationTypeMetaData) {
		nameToRelationType.put(relationTypeMetaData.getName(), relationTypeMetaData);
	}
	
	/**
	 * Return class metadata using a class id
	 * @param propertyId
	 * @return class metadata
	 */
	public ClassMetaData getClass(MetaId propertyId) {
		return idToClass.get(propertyId);
	}

	/**
	 * @param propertyName
	 * @return class metadata
	 */
	public ClassMetaData getClass(String propertyName) {
		return nameToClass.get(propertyName);
	}

	/**
	 * @param relationName
	 * @return relation type metadata using a relation type name
	 */
	public RelationTypeMetaData getRelationType(String relationName) {
		return nameToRelationType.get(relationName);
	}
	
	/**
	 * @return plugin package name
	 */
	public String getPluginPackage() {
		return pluginPackage;
	}

	/**
	 * @return unqualified plugin name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return fully qualified plugin name [package].[plugin]
	 */
	public String getFullName() {
		// The package keeps its attribute case here, while MetaNamespace lowercases it. Names
		// built by MetaNamespace match this only when the package attribute is lowercase.
		return pluginPackage +"."+ name;
	}

	/**
	 * @return plugin id
	 */
	public MetaId getId() {
		return id;
	}

	/**
	 * @return plugin version if available
	 */
	public String getVersion() {
		return version;
	}

	@Override
	public String toString() {
		return String.format("%s", getFullName());
	}	
}
