package com.jalririx.tc.core.resultpoller;

import com.jalririx.tc.core.erm.TCEventListener;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PropertyContainer;

/**
 * ResultListener
 * The class for ResultListener which is related to the event handling class
 * This is the stub to be replace by the ERM
 */

public class ResultListener implements TCEventListener {
	
	/**
	 * Only logs; the container passed in is not read.
	 */
	public void handleTCEvent(PropertyContainer PContainer) {
			Log.write("Event Handled ", "level=debug");

	}
	
}
