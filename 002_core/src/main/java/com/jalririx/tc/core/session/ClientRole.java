/*
 * Roles a client can log in with. BllSession maps Controller and Observer to remote session
 * states.
 */
package com.jalririx.tc.core.session;

public enum ClientRole
{
    Observer,
    Controller,
    AutonomousController,
    Manager
}
