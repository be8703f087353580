package com.jalririx.tc.core.metadata;

import com.jalririx.tc.core.datatypes.MetaId;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * @brief RelationTypeMetaData represents the meta data for a relation type.
 * 
 */
public class RelationTypeMetaData extends MetaItemBase {

    private MetaId id;
    /**
     * False unless the allowDuplicate attribute reads exactly "true".
     */
    private boolean allowDuplicate;
    private String name;
    private String fullName;
    private String sourceName;
    private String destinationName;
    
    /**
     * Returns the unique ID for this relation type.
     * 
     * @return the MetaId
     */
    public MetaId getId() {
        return this.id;
    }

    /**
     * Returns true if this relation type allows for duplicate values
     * 
     * @return true if duplicate are allowed for this relation
     */
    public boolean getAllowDuplicate() {
        return allowDuplicate;
    }

    /**
     * Gets the relation's short name
     * @return String
     */
    public String getName() {
        return this.name;
    }

    /**
     * Gets the source relation name
     * @return String
     */
    public String getSourceName() {
        return this.sourceName;
    }

    /**
     * Gets the destination relation name
     * @return String
     */
    public String getDestinationName() {
        return this.destinationName;
    }

    /**
     * Returns the object's string representation.
     */
    public String toString() {
        return this.fullName;
    }

    /**
     * Unknown attributes are ignored. Any attribute absent from the element leaves its field null,
     * so a relation without a name returns null from toString.
     */
    RelationTypeMetaData(Element relationElement, MetaCache metaCache,
                         PluginMetaData pluginMetaData) {
        super(metaCache);
        
        for(Object element: relationElement.getAttributes()) {
            Attribute attribute = (Attribute) element;
            
            if(attribute.getName().equals("id")) {
                this.id = new MetaId(MetaCache.parseHexString(attribute.getValue()));
            }
            else if(attribute.getName().equals("name")) {
                this.name = attribute.getValue();
                // Qualified by the owning plugin, e.g. plugin full name "core" and name "UsesIf"
                // give "core.UsesIf".
                this.fullName = pluginMetaData.getFullName() + "." + this.name;
            }
            else if(attribute.getName().equals("srcName")) {
                // Source and destination names are kept as given, not qualified.
                this.sourceName = attribute.getValue();
            }
            else if(attribute.getName().equals("dstName")) {
                this.destinationName = attribute.getValue();
            }
            else if(attribute.getName().equals("allowDuplicate")) {
                this.allowDuplicate = attribute.getValue().equals("true");
            }
        }
    }
}
