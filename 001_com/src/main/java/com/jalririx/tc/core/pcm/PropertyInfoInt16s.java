/*
 * Describes a property whose values are signed 16-bit integers, from -32768 (-0x8000) to 32767
 * (0x7fff). The four constructors only forward to AbstractPropertyInfoInt, either with a map of
 * enumerated values or with min and max strings, and the shorter form of each passes a null
 * description. The class supplies the type name and the type's bounds through initMinMax,
 * getLocalMax and getLocalMin.
 */
package com.jalririx.tc.core.pcm;

import java.util.Map;

/**
 *
 --- types ---
 Int16s
 * -- That is, a short value
 * 
 */
public class PropertyInfoInt16s extends AbstractPropertyInfoInt {
    private static final String type = "Int16s";
    private static final int MAX_INT16S = 0x7fff;
    private static final int MIN_INT16S = -0x8000;

    /**
     * The parameter named type shadows the static field here, so the caller's string is what
     * reaches the superclass, while getType keeps returning the fixed name.
     */
    public PropertyInfoInt16s(String name,
                              String type,
                              String description,
                              int count,
                              boolean visible,
                              String defVal,
                              Map enumerated) {
        super(name, type, description, count, visible, defVal, enumerated);
    }

    public PropertyInfoInt16s(String name,
                              String type,
                              int count,
                              boolean visible,
                              String defVal,
                              Map enumerated) {
        this(name, type, null, count, visible, defVal, enumerated);
    }

    public PropertyInfoInt16s(String name,
		       String type,
		       String description,
		       int count,
		       boolean visible,
		       String defaultValue,
		       String min,
		       String max) {
	super(name, type, description, count, visible, defaultValue, min, max);
    }
    
    public PropertyInfoInt16s(String name,
		       String type,
		       int count,
		       boolean visible,
		       String defaultValue,
		       String min,
		       String max) {
	this(name, type, null, count, visible, defaultValue, min, max);
    }

    /**
     * Assigns the full signed 16-bit span to the inherited range fields.
     */
    protected void initMinMax() {
	minValue = MIN_INT16S;
	maxValue = MAX_INT16S;
    }
    
    protected int getLocalMax() {
	return MAX_INT16S;
    }
    
    protected int getLocalMin() {
	return MIN_INT16S;
    }

    public String getType() {
	return type;
    }
}
