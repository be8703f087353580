/*
 * Package-private record of one field's settings: name, frequency, value, linear factor, initial
 * value, optimization method, a value list and a map; only the name is set at construction,
 * numbers default to 0.
 */
package com.jalririx.tc.core.translator;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

class Field {
    String sName;
    int nFrequency;
    String sValue;
    float nLinearFactor;
    String sInitialValue;
    int nOptimizationMethod;
    List lValues;
    HashMap map;

    Field( String sName ) {
        this.sName = sName;
        lValues = new LinkedList();
        map = new HashMap();
    }

    /**
     * The map is not included in the text.
     */
    public String toString() {
        return "sName = " + sName + "\nnFrequency = " + nFrequency + "\nsvalue = " + sValue + "\nnLinearFactor = "
            + nLinearFactor + "\nsInitialValue = " + sInitialValue + "\nnOptimizationMethod = "
            + nOptimizationMethod + "\nlValues = " + lValues + "\n";
    }

}
