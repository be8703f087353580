/*
 * The callback interface for ConnectionStateEvent notifications from a BllConnection.
 */
package com.jalririx.tc.core.session;

import java.util.EventListener;

public interface ConnectionStateEventListener extends EventListener
{
    public void stateChanged(ConnectionStateEvent connectionStateEvent);
}
