package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.util.Map;

/*
 * A subclass of AbstractPropertyInfoLong to handle AutoNumber.
 *
 */

public class PropertyInfoAutoNumber extends AbstractPropertyInfoLong {
    /**
     * Inside the constructors, the parameter named type hides this constant. getType returns the
     * constant whatever type string was passed in.
     */
    private static final String type = "AutoNumber";

    private static final long MAX_AUTONUMBER = Long.MAX_VALUE;
    private static final long MIN_AUTONUMBER = Long.MIN_VALUE;

    /**
     * Constructor , used when min and max are not specified
     *
     */
    public PropertyInfoAutoNumber(String name, String type, String def, int count, 
                                  boolean visible, String description, Map enumeratedValues) {
        super(name, type, def, count, visible, description, enumeratedValues);
    }

    /**
     * Constructor , used when min and max are not specified
     *
     */
    public PropertyInfoAutoNumber(String name, String type, int count, boolean visible,
                                  String description, Map enumeratedValues) {
        this(name, type, null, count, visible, description, enumeratedValues);
    }

    /**
     * Constructor , used when min and max are specified
     *
     */
    public PropertyInfoAutoNumber(String name, String type, String def, int count, 
                                  boolean visible, String description,
                                  String min, String max) {
        super(name, type, def, count, visible, description, min, max);
    }

    /**
     * Constructor , used when min and max are specified
     *
     */
    public PropertyInfoAutoNumber(String name, String type, int count, boolean visible,
                                  String description, String min, String max) {
        this(name, type, null, count, visible, description, min, max);
    }

    /**
     * Increments the default value by 1; wraps to 0 once the maximum is reached.
     */
    public void setDefaultValue() {
        // Comparing before incrementing keeps the value from overflowing to Long.MIN_VALUE. From
        // MAX_VALUE - 1, one call gives MAX_VALUE; the next logs an error and resets to 0.
        if (defaultValue < MAX_AUTONUMBER) {
            defaultValue++;
        } else {
            Log.write("Auto Number max. limit exceeded, default set to 0", "level=error");
            defaultValue = 0;
        }
    }

    protected void initMinMax() {
        minValue = MAX_AUTONUMBER;
        maxValue = MIN_AUTONUMBER;
    }

    /**
     * The local bounds span the full long range; getLocalMin returns the matching lower end.
     */
    protected long getLocalMax() { 
        return MAX_AUTONUMBER; 
    }
    protected long getLocalMin() {
        return MIN_AUTONUMBER; 
    }

    public String getType() {
        return type;
    }

     /**
     * AutoNumber properties do not accept double values.
     *
     * @param dat value to be checked
     * @return always false
     */
    public boolean validateValue(double dat) {
        return false;
    }
    protected long getLongDefaultValue() {
        return defaultValue;
    }
}
