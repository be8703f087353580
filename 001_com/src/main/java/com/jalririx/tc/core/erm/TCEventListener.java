package com.jalririx.tc.core.erm;

import com.jalririx.tc.core.pcm.PropertyContainer;

/**
 * Callback that receives the PropertyContainer generated for a matching event.
 */
public interface TCEventListener {
    /**
     * @param genPC is Generated PropertyContainer
     */
    public void handleTCEvent(PropertyContainer genPC);
}
