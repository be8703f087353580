/*
 * Kinds of message, with a lookup from an ordinal number back to the constant.
 */
package com.jalririx.tc.core.messaging;

public enum MessageType
{
    Message, Request, Response, Event, Session, Invalid;

    private static MessageType[] values = values();

    public static MessageType valueOf(int ordinal)
    {
        return values[ordinal];
    }
}
