/*
 * Test stub listener: every handled event just logs one debug-level line.
 */
package com.jalririx.tc.core.erm;

import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PropertyContainer;

class TestListener implements TCEventListener {
	public void handleTCEvent(PropertyContainer generatedPC) {
		Log.write("Testing", "level=debug");
	}
}
