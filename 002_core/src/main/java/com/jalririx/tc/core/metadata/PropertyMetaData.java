package com.jalririx.tc.core.metadata;

import com.jalririx.tc.core.datatypes.MetaId;
import com.jalririx.tc.core.datatypes.PropertyVector;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * @brief PropertyMetaData represents the meta data for a class attribute.
 * 
 */
public final class PropertyMetaData extends MetaItemBase {
    
    private MetaId id;
    private String name;
    private String fullName;
    private PropertyTypeMetaData propertyType;
    /**
     * Non-null only for enumerationRef properties. The constructor never sets it, so isEnumType
     * stays false until setEnumFullName is called.
     */
    private String enumFullName;
    
    //---flags--- 
    private boolean isInternal;
    private boolean isReadOnly;
    
    /**
     * Returns the ID of the attribute.
     * @return MetaId
     */
    public MetaId getId() {
        return this.id;
    }
    
    /**
     * Returns short name of the attribute
     * @return String
     */
    public String getName() {
        return this.name;
    }
    
    /**
     * Returns the full name of the attribute.
     * @return String
     */
    public String getFullName() {
        return this.fullName;
    }
    
    /**
     * Returns the type information for this attribute.
     * @return PropertyTypeMetaData
     */
    public PropertyTypeMetaData getPropertyType() {
        return this.propertyType;
    }
    
    /**
     * Check if this attribute in an internal attribute.
     * @return boolean
     */
    public boolean isInternal() {
        return this.isInternal;
    }
    
    /**
     * Check if this attribute in read-only.
     * @return boolean
     */
    public boolean isReadOnly() {
        return this.isReadOnly;
    }
    
    /**
     * Check if this attribute is of a enumeration data type
     * @return boolean 
     */
    public boolean isEnumType() {
        if(this.enumFullName != null) {
            return true;
        }
        return false;
    }
    
    /**
     * Check if this attribute is a list of values
     * @return boolean
     */
    public boolean isList() {
        return getPropertyType().isArrayType();
    }
    
    //---Object overrides---
    /**
     * Return the object's string representation.
     */
    public String toString() {
        return this.fullName;
    }
    
    //---other public functions--- 
    /**
     * Return the object's default value.
     * @return Object
     */
    public Object getPropertyDefaultValue() {
        // List properties start as an empty PropertyVector typed by data type, and the type's
        // default string is not used for them.
        if(getPropertyType().isArrayType()) {
            return createListProperty();
        }
        else {
            return getTypeDefaultValue();
        }
    }
    
    /**
     * Gets the default value of the underlying data type.
     * 
     * @return the Object instance that hold the defaultValue
     */
    public Object getTypeDefaultValue() {
        //retrieve default value from type info
        String defaultValue = getPropertyType().getDefaultValueString();
        
        // For enumerations the default string names an item, and that item's string value is
        // parsed instead. An enumeration missing from the cache throws IllegalStateException.
        if(isEnumType()) {
            //find the default enumItem
            EnumMetaData enumMetaData = getEnumMetaData();
            EnumItemMetaData enumItemMetaData = enumMetaData.findItem(defaultValue);
            
            //use the stringValue of this enumItem as default
            defaultValue = enumItemMetaData.getStringValue();
        }
        
        // Only nullable types turn the literal text "null" into a Java null. For other types
        // "null" goes to DataType.parseValue like any other text.
        if ( getPropertyType().isNullable() &&
            defaultValue.equals("null")) {
            return null;
        }
        return DataType.parseValue(getPropertyType().getDataType(), defaultValue);
    }

    /**
     * If the property has an enumerationRef type, return the
     * enumeration meta information.
     * @return EnumMetaData
     */
    public EnumMetaData getEnumMetaData() {
        if(isEnumType() == false) {
            throw new IllegalStateException("Not an enumerationRef ");
        }
        
        // Looked up by full name on every call rather than kept on this object.
        EnumMetaData enumMetaData = getMetaCache().getEnumeration(enumFullName);
        if(enumMetaData == null) {
            throw new IllegalStateException("Undefined enumerationRef " +
                    this.enumFullName);
        }
        
        return enumMetaData;
    }
    
    PropertyMetaData(Element propertyElement, MetaCache metaCache,
            ClassMetaData classMetaData) {
        super(metaCache);
        
        // Attributes may appear in any order and unknown ones are ignored. Flags are true only for
        // the exact lowercase text "true", so "True" leaves them false.
        for(Object element: propertyElement.getAttributes()) {
            Attribute attribute = (Attribute) element;
            
            if(attribute.getName().equals("id")) {
                this.id = new MetaId(MetaCache.parseHexString(attribute.getValue()));
            }
            else if(attribute.getName().equals("name")) {
                this.name = attribute.getValue();
                // Qualified by the owning class, e.g. class full name "base.Port" and name "speed"
                // give "base.Port.speed".
                this.fullName = classMetaData.getFullName() + "." + this.name;
            }
            else if(attribute.getName().equals("isInternal")) {
                this.isInternal = attribute.getValue().equals("true");
            }
            else if(attribute.getName().equals("isReadOnly")) {
                this.isReadOnly = attribute.getValue().equals("true");
            }
        }
        
        // Type details are read from the same element, so one property element carries both the
        // naming and the type attributes.
        this.propertyType = new PropertyTypeMetaData(propertyElement, getMetaCache());
    }
    
    void setEnumFullName(String enumFullName) {
        this.enumFullName = enumFullName;
    }
    
    //---helper functions---
    @SuppressWarnings("rawtypes")
    private PropertyVector<?>
    createListProperty() {
        if(getPropertyType().isArrayType() == false) {
            throw new IllegalArgumentException("Not an array type");
        }
        
        // Java has no unsigned types, so each signed and unsigned pair of the same width shares
        // one boxed element type, e.g. S8 and U8 both use Byte. ID types use Integer.
        switch(getPropertyType().getDataType()) {
        case BOOLEAN:
            return new PropertyVector.Builder<Boolean>(this).build();
        case S8:
        case U8:
            return new PropertyVector.Builder<Byte>(this).build();
        case S16:
        case U16:
            return new PropertyVector.Builder<Short>(this).build();
        case S32:
        case U32:
            return new PropertyVector.Builder<Integer>(this).build();
        case S64:
        case U64:
            return new PropertyVector.Builder<Long>(this).build();
        case DOUBLE:
            return new PropertyVector.Builder<Double>(this).build();
        case STRING:
            return new PropertyVector.Builder<String>(this).build();
        case HANDLE:
            return new PropertyVector.Builder<>(this).build();
        case CLASS_ID:
        case PROPERTY_ID:
        case RELATION_ID:
            return new PropertyVector.Builder<Integer>(this).build();
        case RELATION_DATA:
            return new PropertyVector.Builder<>(this).build();
        case IPV4_ADDRESS:
            return new PropertyVector.Builder<>(this).build();
        case IPV6_ADDRESS:
            return new PropertyVector.Builder<>(this).build();
        case MAC_ADDRESS:
            return new PropertyVector.Builder<>(this).build();
        case CHASSIS_SLOT_PORT:
            return new PropertyVector.Builder<>(this).build();
        case WORLD_WIDE_NAME:
            return new PropertyVector.Builder<Long>(this).build();
        case CHART_POINT:
            return new PropertyVector.Builder<>(this).build();
        case EVENT_MESSAGE:
            return new PropertyVector.Builder<>(this).build();
        // Any data type not listed here cannot back a list property.
        default:
            throw new IllegalArgumentException("Not an array type");
        }
    }
}
