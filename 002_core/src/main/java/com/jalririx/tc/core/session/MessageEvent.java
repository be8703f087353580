/*
 * An event delivering a batch of messages from a BllConnection, which is the event source.
 * BllSession passes the list to its message service one message at a time.
 */
package com.jalririx.tc.core.session;

import com.jalririx.tc.core.messaging.Message;

import java.util.EventObject;
import java.util.List;

public class MessageEvent extends EventObject
{
    public MessageEvent(BllConnection session, List<Message> messages)
    {
        super(session);
        this.messages = messages;
    }
    
    public List<Message> getMessages()
    {
        return messages;
    }
    
    private List<Message> messages;

    private static final long serialVersionUID = 1930540479675248073L;
    
}
