/*
 * Describes a property whose values are signed 32-bit integers, covering the whole Java int range.
 * Both constructor families, one taking enumerated values and one taking min and max strings,
 * forward to AbstractPropertyInfoInt, and the shorter constructor of each passes a null
 * description. The class only adds the fixed type name and the bounds returned by initMinMax,
 * getLocalMax and getLocalMin.
 */
package com.jalririx.tc.core.pcm;

import java.util.Map;

/**
 *
 --- types ---
 Int32s
 * -- Signed 32bit integer
 * 
 */
public class PropertyInfoInt32s extends AbstractPropertyInfoInt {
    private static final String type = "Int32s";
    private static final int MAX_INT32S = 0x7fffffff;
    /**
     * As an int literal, 0x80000000 wraps to -2147483648, which is Integer.MIN_VALUE, so the two
     * constants span every int.
     */
    private static final int MIN_INT32S = 0x80000000;

    /**
     * The parameter named type hides the static field, and the caller's string is what goes to the
     * superclass.
     */
    public PropertyInfoInt32s(String name,
                              String type,
                              String description,
                              int count,
                              boolean visible,
                              String defVal,
                              Map enumerated) {
        super(name, type, description, count, visible, defVal, enumerated);
    }

    public PropertyInfoInt32s(String name,
                              String type,
                              int count,
                              boolean visible,
                              String defVal,
                              Map enumerated) {
        this(name, type, null, count, visible, defVal, enumerated);
    }

    public PropertyInfoInt32s(String name,
		       String type,
		       String description,
		       int count,
		       boolean visible,
		       String defaultValue,
		       String min,
		       String max) {
	super(name, type, description, count, visible, defaultValue, min, max);
    }
    
    public PropertyInfoInt32s(String name,
		       String type, 
		       int count,
		       boolean visible, 
		       String defaultValue, 
		       String min,
		       String max) {
	this(name, type, null, count, visible, defaultValue, min, max);
    }

    protected void initMinMax() {
	minValue = MIN_INT32S;
	maxValue = MAX_INT32S;
    }

    protected int getLocalMax() {
	return MAX_INT32S;
    }

    protected int getLocalMin() {
	return MIN_INT32S;
    }

    public String getType() {
	return type;
    }

}
