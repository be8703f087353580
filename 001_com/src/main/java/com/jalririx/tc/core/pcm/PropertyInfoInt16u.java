/*
 * Describes a property whose values are unsigned 16-bit integers, 0 to 65535, held in int because
 * that range exceeds a Java short. Constructors come in an enumerated-map family and a
 * min/max-string family and hand everything to AbstractPropertyInfoInt, and the shorter
 * constructor of each family passes a null description. initMinMax, getLocalMax and getLocalMin
 * supply this type's bounds, and getType supplies its fixed name.
 */
package com.jalririx.tc.core.pcm;

import java.util.Map;

public class PropertyInfoInt16u extends AbstractPropertyInfoInt {
    private static final String type = "Int16u";
    /**
     * Parsing "ffff" in base 16 gives 65535, the largest value sixteen unsigned bits can hold.
     */
    private static final int MAX_INT16U = Integer.parseInt("ffff", 16);
    private static final int MIN_INT16U = 0;

    public PropertyInfoInt16u(String name,
                              String typeVar,
                              String description,
                              int count,
                              boolean visible,
                              String defaultValue,
                              Map enumeratedVal) {
        super(name, typeVar, description, count, visible, defaultValue, enumeratedVal);
    }

    public PropertyInfoInt16u(String name,
                              String typeVar,
                              int count,
                              boolean visible,
                              String defaultValue,
                              Map enumeratedVal) {
        this(name, typeVar, null, count, visible, defaultValue, enumeratedVal);
    }

    public PropertyInfoInt16u(String name,
		      String typeVar,
		      String description,
		      int count, 
		      boolean visible, 
		      String defaultValue,
                      String min, 
		      String max) {
        super(name, typeVar, description, count, visible, defaultValue, min, max);
    }

    public PropertyInfoInt16u(String name,
                              String typeVar,
                              int count,
                              boolean visible,
                              String defaultValue,
                              String min,
                              String max) {
	this(name, typeVar, null, count, visible, defaultValue, min, max);
    }

    /**
     * Sets the inherited range fields to the whole unsigned span, 0 to 65535; this method reads no
     * constructor arguments.
     */
    protected void initMinMax() {
	minValue = MIN_INT16U;
	maxValue = MAX_INT16U;
    }
    
    protected int getLocalMax() {
	return MAX_INT16U;
    }
    
    protected int getLocalMin() {
	return MIN_INT16U;
    }
    public String getType() {
        return type;
    }
}
