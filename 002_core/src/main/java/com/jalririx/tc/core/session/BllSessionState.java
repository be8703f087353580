/*
 * These are the session states. Their declaration order matters, because BllSession.isOnline
 * compares ordinals.
 */
package com.jalririx.tc.core.session;

public enum BllSessionState
{
    Disconnected,
    Offline,
    LocalConnection,
    RemoteController,
    RemoteObserver
}
