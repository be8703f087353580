/*
 * A condition tested against an arena object, as used by BllSynchronizationContext.waitFor.
 */
package com.jalririx.tc.core.session;

public interface Predicate
{
    boolean evaluate(Object arena);
}
