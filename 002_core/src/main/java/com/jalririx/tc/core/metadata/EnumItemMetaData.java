/*
 * Builds one enumeration item from its XML element, keeping its name, display name and value as
 * text, with hex values rewritten as decimal text.
 */
package com.jalririx.tc.core.metadata;

import org.jdom.Attribute;
import org.jdom.Element;

public class EnumItemMetaData extends MetaItemBase {
	
	private String itemName;
	private String displayName;
	private String stringValue;
	
	public String getDisplayName() {
    	return this.displayName;
    }
	
	public String getItemName() {
    	return this.itemName;
    }
    
    public String getStringValue() {
    	return this.stringValue;
    }
    
    @Override
    public String toString() {
    	return displayName;
    }
    
    /**
     * Reads only the name, displayName and value attributes and ignores the rest; a missing
     * attribute leaves its field null, so toString can return null.
     */
    EnumItemMetaData(Element enumerationChildElement, MetaCache metaCache, EnumMetaData enumMetaData) {
        super(metaCache);
        
        for (Object i : enumerationChildElement.getAttributes()) {
            Attribute attribute = (Attribute)i;
            if (attribute.getName().equals("name")) {
                this.itemName = attribute.getValue();
            }
            else if (attribute.getName().equals("displayName")) {
            	this.displayName = attribute.getValue();
            }            
            else if (attribute.getName().equals("value")) {
            	
				// The test finds 0x anywhere in the text, not only at the start.
				if (attribute.getValue().contains("0x")) {
					// Api schema returns enum item values like 0x0001
					// Convert them to string values like 1.
					int value = MetaCache.parseHexString(attribute.getValue());
					this.stringValue = String.format("%d", value);
				} else {
					this.stringValue = attribute.getValue();
				}	                
            } 
        }
    }
}
