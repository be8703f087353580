/*
 * Describes a property whose values are unsigned 32-bit integers, 0 to 4294967295. That top value
 * exceeds Integer.MAX_VALUE, so the class extends AbstractPropertyInfoLong and keeps its bounds as
 * long. The constructors, grouped by enumerated map or min/max strings, forward to that
 * superclass, the shorter ones with a null description, and setDefaultValue gets an empty body.
 */
package com.jalririx.tc.core.pcm;

import java.util.Map;

public class PropertyInfoInt32u extends AbstractPropertyInfoLong {
    private static final String type = "Int32u";
    /**
     * Long.parseLong("ffffffff", 16) yields 4294967295, while Integer.parseInt would throw because
     * that value does not fit in an int.
     */
    private static final long MAX_INT32U = Long.parseLong("ffffffff", 16);
    private static final long MIN_INT32U = 0;

    public PropertyInfoInt32u(String name,
                              String typeVar,
                              String description,
                              int count,
                              boolean visible,
                              String defaultValue,
                              Map enumeratedVal) {
        super(name, typeVar, description, count, visible, defaultValue, enumeratedVal);
    }

    public PropertyInfoInt32u(String name,
                              String typeVar,
                              int count,
                              boolean visible,
                              String defaultValue,
                              Map enumeratedVal) {
        this(name, typeVar, null, count, visible, defaultValue, enumeratedVal);
    }
    
    public PropertyInfoInt32u(String name,
		String typeVar, 
		String description, 
		int count,
		boolean visible, 
		String defaultValue,
                String min,
                String max) {
	super(name, typeVar, description, count, visible, defaultValue, min, max);
    }

    public PropertyInfoInt32u(String name,
                              String typeVar,
                              int count,
                              boolean visible,
                              String defaultValue,
                              String min,
                              String max) {
	this(name, typeVar, null, count, visible, defaultValue, min, max);
    }

    /**
     * Gives the inherited long range fields the full span 0 to 4294967295.
     */
    protected void initMinMax() {
	minValue = MIN_INT32U;
	maxValue = MAX_INT32U;
    }
    /**
     * Returns long, unlike the int-based types, because the unsigned maximum needs 33 bits once a
     * sign bit is counted.
     */
    protected long getLocalMax() {
	return MAX_INT32U;
    }

    protected long getLocalMin() {
	return MIN_INT32U;
    }

    public String getType() {
        return type;
    }

    public void setDefaultValue() {
	// intentionally does nothing for this type
	return;
    }    
}
