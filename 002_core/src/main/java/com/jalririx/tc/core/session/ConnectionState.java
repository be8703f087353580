/*
 * Lifecycle states of a BllConnection, set by implementations such as LocalConnection.
 */
package com.jalririx.tc.core.session;

public enum ConnectionState
{
    Disconnected,
    DisconnectPending,
    ConnectPending,
    Connected,
    Running
}
