/*
 * Message format version constants; Current points at the only defined version.
 */
package com.jalririx.tc.core.messaging;

public class MessageVersion
{
    public static final int Version_1 = 0;

    public static final int Current = Version_1;
}
