package com.jalririx.tc.core.session;

import java.awt.EventQueue;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Waits for a condition. On the AWT event dispatch thread the wait keeps dispatching events, so
 * the messages that make the condition true (they arrive through invokeSync) are still handled.
 */
public class AwtEventPump {

  /** How often, in milliseconds, the predicate is tested again. */
  private static final int POLL_INTERVAL = 10;

  /**
   * Returns once predicate.evaluate(param) is true. The predicate is tested on the calling thread.
   */
  public void pumpEvents(final Predicate predicate, final Object param) {
    if (predicate.evaluate(param)) {
      return;
    }

    if (EventQueue.isDispatchThread()) {
      // A secondary loop dispatches events until exit is called. The timer runs on the dispatch
      // thread too, inside the loop, so exit can't come before enter.
      final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
      Timer timer = new Timer(POLL_INTERVAL, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          if (predicate.evaluate(param)) {
            loop.exit();
          }
        }
      });
      timer.start();
      try {
        loop.enter();
      } finally {
        timer.stop();
      }
    } else {
      // Off the dispatch thread the messages are handled elsewhere; just wait for them.
      while (!predicate.evaluate(param)) {
        try {
          Thread.sleep(POLL_INTERVAL);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          return;
        }
      }
    }
  }
}
