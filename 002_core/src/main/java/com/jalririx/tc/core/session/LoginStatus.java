/*
 * Login outcomes, each mapped to a ConnectionStatus by BllSession.translateLoginStatus.
 */
package com.jalririx.tc.core.session;

public enum LoginStatus
{
    LoginSuccess,
    VersionError,
    AuthenticationError,
    ControlError,
    ConnectionError
}
