/*
 * Runs work on the Swing event dispatch thread and provides a data binding Realm for it. The
 * constructor creates a DefaultAwtRealm, which makes itself the default Realm and remembers the
 * one it replaced. dispose later puts that earlier Realm back. invokeAsync and invokeSync go
 * through SwingUtilities, and waitFor hands off to an AwtEventPump.
 */
package com.jalririx.tc.core.session;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.eclipse.core.databinding.observable.Realm;

public class AwtBllSynchronizationContext extends BllSynchronizationContext {
  private Realm realm;
  private AwtEventPump eventPump = new AwtEventPump();

  public static boolean isActive() {
    return SwingUtilities.isEventDispatchThread();
  }

  public AwtBllSynchronizationContext() {
    this.createRealm();
  }

  @Override
  public void dispose() {
    // Only a realm created by this class is disposed, which restores the Realm default that was in
    // place before it.
    if (this.realm instanceof AwtBllSynchronizationContext.DefaultAwtRealm) {
      ((AwtBllSynchronizationContext.DefaultAwtRealm) this.realm).dispose();
    }
    this.eventPump = null;
  }

  @Override
  public void invokeAsync(Runnable runnable) {
    // Returns at once, and the runnable runs later on the event dispatch thread.
    SwingUtilities.invokeLater(runnable);
  }

  @Override
  public void invokeSync(Runnable runnable) {
    try {
      // invokeAndWait throws an Error if called on the dispatch thread. Runnable failures are only
      // printed, so the session thread goes on delivering messages; an interruption keeps the
      // interrupt status, which ends the session thread's loop.
      SwingUtilities.invokeAndWait(runnable);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void waitFor(Predicate predicate, Object param) {
    // This depends on eventPump, so it cannot be used after dispose.
    this.eventPump.pumpEvents(predicate, param);
  }

  @Override
  public Realm getRealm() {
    return this.realm;
  }

  private void createRealm() {
    if (null == this.realm) {
      this.realm = new AwtBllSynchronizationContext.DefaultAwtRealm();
    }

    assert this.realm != null;
    // This holds because the DefaultAwtRealm constructor sets itself as the default.
    assert Realm.getDefault() == this.realm;
  }

  private class DefaultAwtRealm extends Realm {

    private Realm previousRealm;

    public DefaultAwtRealm() {
      this.previousRealm = Realm.setDefault(this);
    }

    @Override
    public boolean isCurrent() {
      // Reports itself as current on every thread, not only the event dispatch thread.
      return true;
    }

    @Override
    protected void syncExec(Runnable runnable) {
      // Runs the runnable inline on the calling thread, with no switch to another thread.
      runnable.run();
    }

    @Override
    public void asyncExec(Runnable runnable) {
      throw new UnsupportedOperationException("asyncExec is unsupported");
    }

    public void dispose() {
      // The previous default is restored only if no other realm has replaced this one in the
      // meantime.
      if (Realm.getDefault() == this) {
        Realm.setDefault(previousRealm);
      }
    }
  }


}
