/*
 * Describes a property whose values are signed 64-bit integers, spanning the entire Java long
 * range. It extends AbstractPropertyInfoLong and forwards both constructor families, enumerated
 * map and min/max strings, to it, with the shorter ones passing a null description. Besides the
 * type name and the bounds given by initMinMax, getLocalMax and getLocalMin, it gives
 * setDefaultValue an empty body.
 */
package com.jalririx.tc.core.pcm;

import java.util.Map;

public class PropertyInfoInt64s extends AbstractPropertyInfoLong {
    private static final String type = "Int64s";
    private static final long MAX_INT64S = 0x7fffffffffffffffL;
    /**
     * 0x8000000000000000L wraps to Long.MIN_VALUE, -9223372036854775808, and the maximum equals
     * Long.MAX_VALUE, so every long is in range.
     */
    private static final long MIN_INT64S = 0x8000000000000000L;


    /**
     * Here the type parameter hides the static field, and getType still returns the fixed name.
     */
    public PropertyInfoInt64s(String name,
                              String type,
                              String description,
                              int count,
                              boolean visible,
                              String defVal,
                              Map enumerated) {
        super(name, type, description, count, visible, defVal, enumerated);
    }

    public PropertyInfoInt64s(String name,
                              String type,
                              int count,
                              boolean visible,
                              String defVal,
                              Map enumerated) {
        this(name, type, null, count, visible, defVal, enumerated);
    }


    public PropertyInfoInt64s(String name,
		       String type,
		       String description,
		       int count,
		       boolean visible,
		       String defaultValue,
		       String min,
		       String max) {
	super(name, type, description, count, visible, defaultValue, min, max);
    }
    
    public PropertyInfoInt64s(String name,
		       String type,
		       int count,
		       boolean visible,
		       String defaultValue,
		       String min,
		       String max) {
	this(name, type, null, count, visible, defaultValue, min, max);
    }

    /**
     * Assigns Long.MIN_VALUE and Long.MAX_VALUE to the inherited range fields.
     */
    protected void initMinMax() {
	minValue = MIN_INT64S;
	maxValue = MAX_INT64S;
    }

    protected long getLocalMax() {
	return MAX_INT64S;
    }
    protected long getLocalMin() {
	return MIN_INT64S;
    }

    public String getType() {
	return type;
    }

    public void setDefaultValue() {
	// intentionally does nothing for this type
	return;
    }    

}
