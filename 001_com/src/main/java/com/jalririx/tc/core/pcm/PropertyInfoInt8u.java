/*
 * Describes a property whose values are unsigned 8-bit integers, 0 to 255, kept in int because
 * Java's byte is signed. Constructors accept either a map of enumerated values or min and max
 * strings and pass them to AbstractPropertyInfoInt, with the shorter constructor of each kind
 * supplying a null description. initMinMax, getLocalMax and getLocalMin give the type's bounds,
 * and getType gives its fixed name.
 */
package com.jalririx.tc.core.pcm;

import java.util.Map;

public class PropertyInfoInt8u extends AbstractPropertyInfoInt {
    private static final String type = "Int8u";
    /**
     * Parsing "ff" in base 16 gives 255, the largest unsigned byte.
     */
    private static final int MAX_INT8U = Integer.parseInt("ff", 16);
    private static final int MIN_INT8U = 0;

    public PropertyInfoInt8u(String name,
                             String typeVar,
                             String description,
                             int count,
                             boolean visible,
                             String defaultValue, 
                             Map enumeratedVal) {
        super(name, typeVar, description, count, visible, defaultValue, enumeratedVal);
    }

    public PropertyInfoInt8u(String name,
                             String typeVar,
                             int count,
                             boolean visible,
                             String defaultValue, 
                             Map enumeratedVal) {
        this(name, typeVar, null, count, visible, defaultValue, enumeratedVal);
    }

    public PropertyInfoInt8u(String name,
		      String typeVar, 
		      String description, 
		      int count,
                      boolean visible,
                      String defaultValue, 
		      String min, 
		      String max) {
	super(name, typeVar, description, count, visible, defaultValue, min, max);
    }

    public PropertyInfoInt8u(String name,
                             String typeVar,
                             int count,
                             boolean visible,
                             String defaultValue, 
                             String min,
                             String max) {
	this(name, typeVar, null, count, visible, defaultValue, min, max);
    }

    /**
     * Sets the inherited range fields to 0 and 255, the whole unsigned byte span.
     */
    protected void initMinMax() {
	minValue = MIN_INT8U;
	maxValue = MAX_INT8U;
    }
    
    protected int getLocalMax() {
	return MAX_INT8U;
    }
    protected int getLocalMin() {
	return MIN_INT8U;
    }

    public String getType() {
        return type;
    }
}
