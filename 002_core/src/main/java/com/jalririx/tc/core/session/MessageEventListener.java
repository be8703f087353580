/*
 * The callback interface through which a BllConnection delivers batches of incoming messages.
 */
package com.jalririx.tc.core.session;

import java.util.EventListener;

public interface MessageEventListener extends EventListener
{
    public void onMessage(MessageEvent messageEvent);
}
