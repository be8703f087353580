/*
 * Login option bit flags. Because the values are powers of two, they can be combined with bitwise
 * OR.
 */
package com.jalririx.tc.core.session;

public class LoginControlFlags
{
    public static final int None = 0;
    public static final int IgnoreBroadcastMessage = 1;
    public static final int SkipVersionCheck = 2;
    public static final int DisconnectPreviousController = 4;
}
