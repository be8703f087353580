package com.jalririx.tc.core.metadata;

import com.jalririx.tc.core.datatypes.MetaId;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Cache describing the metadata in all the plugins.<br>
 * Uses a dictionary to store metadata for quick access<br>
 */
public final class MetaCache {
	private static Logger log = Logger.getLogger(MetaCache.class);
	private HashMap<MetaId, Object> idToMetaData = new HashMap<MetaId, Object>();
	private HashMap<String, Object> nameToMetaData = new HashMap<String, Object>();

	/**
	 * Look up metadata object by MetaId (useful for generic call)
	 * @param id
	 * @return
	 */
	public Object getMetaData(MetaId id) {
		// Returns any kind of item registered by id. Enumerations and enum items are not stored by
		// id.
		return idToMetaData.get(id);		
	}

	/**
	 * Look up plugin metadata by MetaId
	 * @param id
	 * @return
	 */
	public PluginMetaData getPlugin(MetaId id) {
		return (PluginMetaData)idToMetaData.get(id);
	}

	/**
	 * Look up plugin metadata by name
	 * @param name
	 * @return
	 */
	public PluginMetaData getPlugin(String name) {
		return (PluginMetaData)nameToMetaData.get(name);
	}

	/**
	 * Look up relation type metadata by MetaId
	 * @param id
	 * @return
	 */
	public RelationTypeMetaData getRelationType(MetaId id) {
		return (RelationTypeMetaData)idToMetaData.get(id);
	}

	/**
	 * Get an enumerable collection of all classes
	 * @return
	 */
	public Iterable<ClassMetaData> getClasses() {
		// Builds a new list on every call. The order follows HashMap iteration and is not defined.
		ArrayList<ClassMetaData> classes = new ArrayList<ClassMetaData>();
		for(Object clazz : idToMetaData.values()) {
			if(clazz instanceof ClassMetaData) {
				classes.add((ClassMetaData)clazz);
			}
		}
		return classes;
	}

	/**
	 * Get a class by MetaId
	 * @param id
	 * @return
	 */
	public ClassMetaData getClass(MetaId id) {
		// An id that is not in the cache falls back to the Scriptable class. An id registered for
		// another kind of item throws IllegalArgumentException instead of ClassCastException.
		Object value = idToMetaData.get(id);
		if(value == null) value = idToMetaData.get(ScriptableClassId);
		if (!(value instanceof ClassMetaData))
			throw new IllegalArgumentException(value.toString()+" is not a Class id");

		return (ClassMetaData)value;
	}

	/**
	 * Get a class by full name
	 * @param fullName
	 * @return
	 */
	public ClassMetaData getClass(String fullName) {
		return (ClassMetaData)nameToMetaData.get(fullName);
	}

	/**
	 * Get a property by MetaId
	 * @param id
	 * @return
	 */
	public PropertyMetaData getProperty(MetaId id) {
		// Unlike the other id lookups, this returns null for an id of another kind instead of
		// throwing ClassCastException.
		Object value = idToMetaData.get(id);
		if (value instanceof PropertyMetaData) {
			return (PropertyMetaData)idToMetaData.get(id);
		}
		return null;
	}

	/**
	 * Get a property by full name
	 * @param fullName
	 * @return
	 */
	public PropertyMetaData getProperty(String fullName) {
		return (PropertyMetaData)nameToMetaData.get(fullName);
	}

	/**
	 * Get an operation by MetaId
	 * @param id
	 * @return
	 */
	public OperationMetaData getOperation(MetaId id) {
		return (OperationMetaData)idToMetaData.get(id);
	}

	/**
	 * Get an operation by full name
	 * @param fullName
	 * @return
	 */
	public OperationMetaData getOperation(String fullName) {
		return (OperationMetaData)nameToMetaData.get(fullName);
	}

	/**
	 * Get an enumeration by full name
	 * @param fullName
	 * @return
	 */
	public EnumMetaData getEnumeration(String fullName) {
		return (EnumMetaData)nameToMetaData.get(fullName);
	}

	public MetaId SystemClassId;
	public MetaId ProjectClassId;
	public static MetaId ScriptableClassId;
	public MetaId HandlePropertyId;
	public MetaId RelationsPropertyId;
	public MetaId StandingConditionsPropertyId;
	public MetaId ParentChildId;

	/**
	 * Must run after the "base.framework" plugin document has been processed. Otherwise getPlugin
	 * returns null and the first dereference throws.
	 */
	void InitializeIds() {
		//These are the only ids that we have built in knowledge of
		//Get the framework plugin
		PluginMetaData frameworkPlugin = getPlugin("base.framework");
		SystemClassId = frameworkPlugin.getClass("StcSystem").getId();
		ProjectClassId = frameworkPlugin.getClass("Project").getId();
		ParentChildId = frameworkPlugin.getRelationType("ParentChild").getId();

		//Get the scriptable class, then the builtin Handle, __Relations and __StandingConditions properties
		ClassMetaData scriptableMetaData = frameworkPlugin.getClass("Scriptable");
		// ScriptableClassId is static, so it is shared by every cache and the most recently
		// initialized cache sets it.
		ScriptableClassId = scriptableMetaData.getId();
		HandlePropertyId = scriptableMetaData.getProperty("Handle").getId();
		RelationsPropertyId = scriptableMetaData.getProperty("__Relations").getId();
		StandingConditionsPropertyId = scriptableMetaData.getProperty("__StandingConditions").getId();
	}

	/**
	 * Load metadata from an XML document
	 * @param dom an XML document
	 */
	void processDocument(Document dom) {
		log.debug("Processing "+dom.getBaseURI());
		Element docElement = dom.getRootElement();
		processPlugin(docElement);
	}

	/**
	 * loads plugin metadata from an xml element
	 * @param docElement plugin element
	 */
	private void processPlugin(Element docElement) {
		PluginMetaData pluginMetaData = new PluginMetaData(docElement, this);
		// A plugin is reachable by its full name "package.plugin" and by its short name. The
		// assert rejects two plugins with the same short name, but only when assertions are
		// enabled.
		this.idToMetaData.put(pluginMetaData.getId(), pluginMetaData);
		this.nameToMetaData.put(pluginMetaData.getFullName(), pluginMetaData);
		assert !this.nameToMetaData.containsKey(pluginMetaData.getName());
		this.nameToMetaData.put(pluginMetaData.getName(), pluginMetaData);

		// Only class and relationType children are read; any other element is ignored.
		for(Object pluginChild : docElement.getChildren()) {
			Element pluginChildElement = (Element)pluginChild;
			if("class".equals(pluginChildElement.getName())) {
				processClass(pluginChildElement, pluginMetaData);
			}
			else if("relationType".equals(pluginChildElement.getName())) {
				processRelationType(pluginChildElement, pluginMetaData);
			}
		}
	}

	/**
	 * loads class metadata from an xml element
	 * @param classElement class element
	 * @param pluginMetaData parent plugin metadata object
	 */
	private void processClass(Element classElement, PluginMetaData pluginMetaData) {
		ClassMetaData classMetaData = new ClassMetaData(classElement, this, pluginMetaData);
		pluginMetaData.addClass(classMetaData);

		log.debug("Processing "+classMetaData.toString());

		idToMetaData.put(classMetaData.getId(), classMetaData);
		nameToMetaData.put(classMetaData.getFullName(), classMetaData);

		for(Object classChild : classElement.getChildren()) {
			Element classChildElement = (Element)classChild;
			// Matched so that relation elements are not treated as unknown, but nothing is loaded
			// from them.
			if("relation".equals(classChildElement.getName())) {
				//relation elements are skipped
			}
			else if("operation".equals(classChildElement.getName())) {
				processOperation(classChildElement, classMetaData);
			}
			else if("enumeration".equals(classChildElement.getName())) {
				processEnumeration(classChildElement, classMetaData);
			}
			else if("property".equals(classChildElement.getName())) {
				processProperty(classChildElement, classMetaData);
			}
		}
	}

	/**
	 * loads enumeration metadata from an xml element
	 * @param enumerationElement class element
	 * @param classMetaData parent class metadata object
	 */
	private void processEnumeration(Element enumerationElement, ClassMetaData classMetaData) {
		EnumMetaData enumMetaData = new EnumMetaData(enumerationElement, this, classMetaData);
		classMetaData.addEnumeration(enumMetaData);
		// Enumerations are registered by full name only, so getMetaData cannot find them by id.
		nameToMetaData.put(enumMetaData.getFullName(), enumMetaData);

		for(Object enumerationChild : enumerationElement.getChildren()) {
			Element enumerationChildElement = (Element)enumerationChild;
			if("enum".equals(enumerationChildElement.getName())) {
				processEnumerationItem(enumerationChildElement, enumMetaData); 
			}
		}
	}

	/**
	 * loads enumeration item metadata from an xml element
	 * @param enumerationChildElement
	 * @param enumMetaData parent enumeration object
	 */
	private void processEnumerationItem(Element enumerationChildElement,
			EnumMetaData enumMetaData) {
		EnumItemMetaData enumItemMetaData = new EnumItemMetaData(enumerationChildElement, this, enumMetaData);
		enumMetaData.addEnumItem(enumItemMetaData);
		//enum items are not registered by name in the cache
	}

	/**
	 * loads property metadata from an xml element
	 * @param propertyElement property element
	 * @param classMetaData parent class metadata object
	 */
	private void processProperty(Element propertyElement, ClassMetaData classMetaData) {
		PropertyMetaData propertyMetaData = new PropertyMetaData(propertyElement, this, classMetaData);
		classMetaData.addProperty(propertyMetaData);

		idToMetaData.put(propertyMetaData.getId(), propertyMetaData);
		nameToMetaData.put(propertyMetaData.getFullName(), propertyMetaData);

		for(Object propertyChild : propertyElement.getChildren()) {
			Element propertyChildElement = (Element)propertyChild;
			if("enumerationRef".equals(propertyChildElement.getName())) { 
				processEnumerationRef(propertyChildElement, propertyMetaData);
			}
		}
	}

	/**
	 * loads the enumeration reference metadata from an xml enumerationRef element
	 * @param enumerationRefElement 
	 * @param propertyMetaData parent property metadata object
	 */
	private void processEnumerationRef(Element enumerationRefElement, PropertyMetaData propertyMetaData) {
		for(Object attributeObject : enumerationRefElement.getAttributes()) {
			Attribute attribute = (Attribute)attributeObject;
			if("ref".equals(attribute.getName())) {
				//the ref is resolved relative to the property's namespace
				MetaNamespace propertyMetaName = MetaNamespace.fromFullItemName(propertyMetaData.getFullName());
				// Example: property "pkg.plug.Cls.Prop" with ref "Other.Mode" resolves to
				// "pkg.plug.Other.Mode". The property's full name must have four dotted parts.
				MetaNamespace enumerationMetaName = MetaNamespace.fromRelativeItemName(attribute.getValue(), propertyMetaName);
				String enumFullName = enumerationMetaName.toString();
				propertyMetaData.setEnumFullName(enumFullName);
			}
		}
	}

	/**
	 * loads operation metadata from an xml element
	 * @param operationElement property element
	 * @param classMetaData parent class metadata object
	 */
	private void processOperation(Element operationElement, ClassMetaData classMetaData) {
		OperationMetaData operationMetaData = new OperationMetaData(operationElement, this, classMetaData);
		classMetaData.addOperation(operationMetaData);

		idToMetaData.put(operationMetaData.getId(), operationMetaData);
		nameToMetaData.put(operationMetaData.getFullName(), operationMetaData);

		for(Object operationChild : operationElement.getChildren()) {
			Element operationChildElement = (Element)operationChild;
			if("input".equals(operationChildElement.getName())) {
				// Every child of input or output becomes a parameter whatever its element name, in
				// document order.
				for(Object inputChild : operationChildElement.getChildren()) {
					Element inputChildElement = (Element)inputChild;
					ParameterMetaData parameterMetaData = new ParameterMetaData(inputChildElement, this);
					operationMetaData.addInputParameter(parameterMetaData);
				}
			}
			else if("output".equals(operationChildElement.getName())) {
				for(Object outputChild : operationChildElement.getChildren()) {
					Element outputChildElement = (Element)outputChild;
					ParameterMetaData parameterMetaData = new ParameterMetaData(outputChildElement, this);
					operationMetaData.addOutputParameter(parameterMetaData);
				}
			}
		}
	}

	/**
	 * loads the relation type metadata from an xml element
	 * @param pluginChildElement relation type element
	 * @param pluginMetaData parent plugin metadata object
	 */
	private void processRelationType(Element pluginChildElement, PluginMetaData pluginMetaData) {
		RelationTypeMetaData relationTypeMetaData = new RelationTypeMetaData(pluginChildElement, this, pluginMetaData);
		// Relation types are registered by id only. Name lookup goes through the owning plugin's
		// getRelationType.
		idToMetaData.put(relationTypeMetaData.getId(), relationTypeMetaData);
		pluginMetaData.addRelation(relationTypeMetaData);
	}

	/**
	 * Parses hex string to int
	 * This method simply exists to hide the two step operation in a single call
	 * @param hexString
	 * @return
	 */
	public static int parseHexString(String hexString) {
		// Strips every lowercase "0x" before parsing as base 16, so "0x1A" gives 26. An uppercase
		// "0X" prefix is not stripped, and parseLong then throws NumberFormatException.
		String converted = hexString.replace("0x", "");
		long value = Long.parseLong(converted, 16);
		// Parsing as long lets values up to 0xFFFFFFFF pass. The cast keeps the low 32 bits, so
		// "0xFFFFFFFF" becomes 4294967295 and then -1.
		return (int)value;
	}
}
