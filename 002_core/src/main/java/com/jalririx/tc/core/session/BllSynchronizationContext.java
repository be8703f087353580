/*
 * An abstract contract for running session work in a chosen execution context: synchronous and
 * asynchronous invocation, waiting on a Predicate, and the data-binding Realm.
 */
package com.jalririx.tc.core.session;

import org.eclipse.core.databinding.observable.Realm;

public abstract class BllSynchronizationContext
{
    public abstract void dispose();
    public abstract void invokeAsync(Runnable runnable);
    public abstract void invokeSync(Runnable runnable);
    public abstract void waitFor(Predicate predicate, Object arena);
    public abstract Realm getRealm();
}
