package com.jalririx.tc.core.nqh.test;

import com.jalririx.tc.core.erm.TCEventListener;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PropertyContainer;

/**
 * Logs each event it gets, so the nqh tests can see their callbacks arrive.
 */
public class Listener implements TCEventListener {
	public void handleTCEvent(PropertyContainer generatedPC) {
		Log.write("Listener got event: " + generatedPC.getName(), "level=debug");
	}
}
