package com.jalririx.tc.core.metadata;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Metadata for an operation parameter<br>
 * Mostly contains values passed in to the constructor, and includes a reference to the<br>
 * {@link MetaCache} it is associated with<br>
 */
public final class ParameterMetaData extends MetaItemBase{
	private String name;
	private PropertyTypeMetaData propertyType;

	ParameterMetaData(Element parameterElement, MetaCache metaCache) {
		super(metaCache);
		for(Object attributeObject : parameterElement.getAttributes()) {
			Attribute attribute = (Attribute)attributeObject;
			if(attribute.getName().equals("name")) {
				this.name = attribute.getValue();
			}
		}
		
		// The parameter type is read from the same element that supplied the name.
		propertyType = new PropertyTypeMetaData(parameterElement, getMetaCache());
	}

	public String getName() {
		return name;
	}

	public PropertyTypeMetaData getPropertyType() {
		return propertyType;
	}
}
