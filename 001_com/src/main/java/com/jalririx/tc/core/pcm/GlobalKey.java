package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

/** 
 * This class defines a key to a structure that is
 * globally unique.
 *
 */

public class GlobalKey {
    
    /** 
     * The string representation of this key.
     */
    String strKey;
    
    /** 
     * Constructor.
     * 
     * @param structure The structure that uniquely holds
     *                    this type.
     */
    public GlobalKey(Structure structure) {
        // The "id" value of the primary key is preferred over the structure name, so structures
        // with the same id and the same type map to equal keys.
        Property propId = structure.getPrimaryKey().getProperty("id");
        
        String structName;
        
        if (propId != null) {
            structName = propId.getValue();
        } else {
            // No "id" in the primary key: fall back to the structure name
            structName = structure.getName();
        }    
        // Name and type are joined after a prefix holding the name's length, so id "a1" with
        // type "B" and id "a" with type "1B" give different keys.
        strKey = String.valueOf(structName).length() + ":" + structName + structure.getType();
    }
    
    /**
     * Kept consistent with equals: both use only strKey.
     */
    public int hashCode() {
        return strKey.hashCode();
    }
    
    public boolean equals(Object o) {
        if (o instanceof GlobalKey) {
            GlobalKey k = (GlobalKey)o;
            return strKey.equals(k.strKey);
        } else {
            Log.write("" + this + " and " + o + "not of same type", "level=error");
            return false;
        }
        
    }
}
