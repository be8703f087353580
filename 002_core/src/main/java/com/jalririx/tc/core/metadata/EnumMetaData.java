/*
 * Holds one enumeration declared inside a class: its name, whether it is a flags set, its storage
 * type, and its items keyed by item name. The constructor reads the element's attributes, and
 * addEnumItem fills the map afterwards. findItem and valueOf then look items up by name or by
 * value text.
 */
package com.jalririx.tc.core.metadata;

import java.util.Collection;
import java.util.HashMap;

import org.jdom.Attribute;
import org.jdom.Element;

public class EnumMetaData extends MetaItemBase {
	
	private String name;
	private String fullName;
	private boolean isFlags;
	private PropertyTypeMetaData storageType;
	/**
	 * Keyed by item name, so an item added under an existing name replaces the earlier one.
	 */
	private HashMap<String, EnumItemMetaData> nameToEnumItem = new HashMap<String, EnumItemMetaData>();
	
	
	public String getName() {
    	return this.name;
    }
	
	public String getFullName() {
		return this.fullName;
	}
	
	public boolean isFlags() {
    	return this.isFlags;				
    }
    
    public PropertyTypeMetaData getStorageType() {
    	return this.storageType;
    }
    
    @Override
    public String toString() {
    	return fullName;
    }
    
    public EnumItemMetaData findItem(String itemNameOrValue) {
    	// Scans all items, matching either the name or the value text. HashMap order is
    	// unspecified, so if one item's name equals another's value, either item may be returned.
    	for (EnumItemMetaData item : nameToEnumItem.values()) {
    		if (itemNameOrValue.equals(item.getItemName()) || itemNameOrValue.equals(item.getStringValue())) {
    			return item;
    		}
    	}
    	
    	throw new IllegalArgumentException(String.format("%s does not exist in enum %s", itemNameOrValue, name));
    }
    
    // Returns the numeric value of the named item, parsed with the enum's storage type.
    public Number valueOf(String itemName) {
    	EnumItemMetaData itemMetaData = findItem(itemName);
	    return (Number) DataType.parseValue(storageType.getDataType(), itemMetaData.getStringValue());
    }
    
    /**
     * Returns the map's live values view, which reflects later addEnumItem calls.
     */
    public Collection<EnumItemMetaData> getEnumItems() {
    	return nameToEnumItem.values();
    }
    
    EnumMetaData(Element enumElement, MetaCache metaCache, ClassMetaData classMetaData) {
        super(metaCache);

        for (Object i : enumElement.getAttributes()) {
            Attribute attribute = (Attribute)i;
            if (attribute.getName().equals("name")) {
                this.name = attribute.getValue();
                // For example, enum Mode in a class whose full name is A.B becomes A.B.Mode.
                this.fullName = classMetaData.getFullName() + "." + this.name;
            }
            else if (attribute.getName().equals("isFlags")) {
            	// Only the exact text "true" sets the flag; "True" leaves it false.
            	this.isFlags = attribute.getValue().equals("true");            	 
            }
        }
        
        storageType = new PropertyTypeMetaData(enumElement, getMetaCache());
    }

    void addEnumItem(EnumItemMetaData enumItemMetaData) {
        nameToEnumItem.put(enumItemMetaData.getItemName(), enumItemMetaData);
    }
}
