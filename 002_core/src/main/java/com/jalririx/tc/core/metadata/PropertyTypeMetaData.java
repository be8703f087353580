/*
 * Reads the type-related attributes of a property XML element once, at construction, and exposes
 * them read-only. Each recognized attribute overwrites a field default, and any other attribute is
 * ignored. Whether the property is an array is derived only after all attributes are read, from
 * the occurrence bounds. PropertyMetaData relies on the data type, default string, nullability and
 * array flag to build default values.
 */
package com.jalririx.tc.core.metadata;

import org.jdom.Attribute;
import org.jdom.Element;

public final class PropertyTypeMetaData extends MetaItemBase {
    /**
     * Sentinel stored in maxOccurs for "no upper limit", in place of a count.
     */
    public static final int UNBOUNDED = -1;

    /**
     * Data type kept when the element has no "type" attribute.
     */
    private DataType dataType = DataType.fromString("s32");
    private String defaultValueString;
    private String collectionType;

    private int minOccurs;
    private int maxOccurs;
    private boolean isNullable = false;
    private boolean isArrayType;

    PropertyTypeMetaData(Element propertyElement, MetaCache metaCache) {
        super(metaCache);

        // Without "maxOccurs" the maximum stays unbounded, and without "minOccurs" the minimum
        // stays 0, so an element with neither attribute counts as an array.
        this.maxOccurs = UNBOUNDED;
        for(Object element: propertyElement.getAttributes()) {
            Attribute attribute = (Attribute) element;

            if(attribute.getName().equals("type")) {
                this.dataType = DataType.fromString(attribute.getValue());
            }
            else if(attribute.getName().equals("default")) {
                this.defaultValueString = attribute.getValue();
            }
            else if(attribute.getName().equals("nullable")) {
                this.isNullable = attribute.getValue().equals("true");
            }
            else if(attribute.getName().equals("collectionType")) {
                this.collectionType = attribute.getValue();
            }
            else if(attribute.getName().equals("minOccurs")) {
                String minOccursString = attribute.getValue();

                if (minOccursString.equals("unbounded")) {
                    // "unbounded" as a minimum becomes 0. Any other non-numeric value makes
                    // Integer.parseInt throw NumberFormatException.
                    this.minOccurs = 0;
                } else {
                    this.minOccurs = Integer.parseInt(attribute.getValue());
                }
            }
            else if(attribute.getName().equals("maxOccurs")) {
                String maxOccursString = attribute.getValue();

                if (maxOccursString.equals("unbounded")) {
                    this.maxOccurs = UNBOUNDED;
                } else {
                    this.maxOccurs = Integer.parseInt(maxOccursString);
                }
            }
        }

        // Only minOccurs=1 with maxOccurs=1 gives a scalar; for example, bounds of 0 and 1 give an
        // array. This runs after the loop because attributes may come in any order.
        this.isArrayType = this.minOccurs != 1 || this.maxOccurs != 1;
    }

    //---public functions---
    public DataType
    getDataType() {
        return this.dataType;
    }

    public Object
    getValueType() {
        return DataType.getStorageType(this.dataType);
    }

    public String
    getDefaultValueString() {
        return this.defaultValueString;
    }

    public String
    getCollectionType() {
        return this.collectionType;
    }

    public int
    getMinOccurs() {
        return this.minOccurs;
    }

    public int
    getMaxOccurs() {
        return this.maxOccurs;
    }

    public boolean
    isNullable() {
        return this.isNullable;
    }

    public boolean
    isArrayType() {
        return this.isArrayType;
    }
}
