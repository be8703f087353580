package com.jalririx.tc.core.pcm;

/**
 * specify the method that a CloneListener needs to implement
 *
 */

public interface CloneListener {
  
    /** 
     * This method is called when copies of certain pcs are made.
     *
     * @param originalPC - the original PC this event was triggered from.
     * @param clonedPC - the cloned PC.
     */
    public void handleCloneEvent (PropertyContainer  originalPC, 
                                  PropertyContainer clonedPC );
}
