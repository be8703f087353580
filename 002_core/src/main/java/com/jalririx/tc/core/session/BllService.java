/*
 * Factory method that creates a new BllSession from a synchronization context and a client
 * environment.
 */
package com.jalririx.tc.core.session;

public class BllService {
	
	public static BllSession createSession(BllSynchronizationContext syncContext, ClientEnvironment clientEnvironment) {
		return new BllSession(syncContext,clientEnvironment);
	}
}
