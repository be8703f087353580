/*
 * Describes a property whose values are signed 8-bit integers, -128 (-0x80) to 127 (0x7f), stored
 * in int. The four constructors forward to AbstractPropertyInfoInt, grouped as an enumerated-map
 * form and a min/max-string form, and the shorter of each pair passes a null description. The
 * class adds its fixed type name and the bounds from initMinMax, getLocalMax and getLocalMin.
 */
package com.jalririx.tc.core.pcm;

import java.util.Map;

/**
 *
 --- types ---
 Int8s
 * -- Signed 8 bit integer;
 * 
 */
public class PropertyInfoInt8s extends AbstractPropertyInfoInt {
    private static final String type = "Int8s";
    private static final int MAX_INT8S = 0x7f;
    private static final int MIN_INT8S = -0x80;

    /**
     * The type argument, which hides the static field inside this constructor, is what the
     * superclass receives, and getType ignores it.
     */
    public PropertyInfoInt8s(String name,
                             String type,
                             String description,
                             int count,
                             boolean visible,
                             String defVal,
                             Map enumerated) {
        super(name, type, description, count, visible, defVal, enumerated);
    }

    public PropertyInfoInt8s(String name,
                             String type,
                             int count,
                             boolean visible,
                             String defVal,
                             Map enumerated) {
        this(name, type, null, count, visible, defVal, enumerated);
    }

    public PropertyInfoInt8s(String name,
		      String type,
		      String description,
		      int count,
                      boolean visible,
                      String defaultValue, 
		      String min, 
		      String max) {
	super(name, type, description, count, visible, defaultValue, min, max);
    }

    public PropertyInfoInt8s(String name,
		      String type, 
		      int count, 
		      boolean visible, 
		      String defaultValue, 
		      String min,
		      String max) {
	this(name, type, null, count, visible, defaultValue, min, max);
    }

    /**
     * Gives both inherited range fields the full signed 8-bit span.
     */
    protected void initMinMax() {
	minValue = MIN_INT8S;
	maxValue = MAX_INT8S;
    }
    protected int getLocalMax() {
	return MAX_INT8S;
    }
    
    protected int getLocalMin() {
	return MIN_INT8S;
    }

    public String getType() {
	return type;
    }
}
