/*
 * Declares RelationManager as a public final class that has no members.
 */
package com.jalririx.tc.core.proxy;

public final class RelationManager {
}
