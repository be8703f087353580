/*
 * An event carrying the connection that raised it, as the EventObject source, and the reason for
 * the change. BllSession's listener acts only on the reason.
 */
package com.jalririx.tc.core.session;

import java.util.EventObject;

public class ConnectionStateEvent extends EventObject
{
    public enum Reason
    {
        AbnormalDisconnect,
        SessionStop,
        SessionStart,
        BllFatalException
    }

    public Reason getReason()
    {
        return reason;
    }

    public ConnectionStateEvent(BllConnection session, Reason reason)
    {
        super(session);
        this.reason = reason;
    }
    
    private final Reason reason;   
    
    private static final long serialVersionUID = 7292816580840037238L;
}
