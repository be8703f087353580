package com.jalririx.tc.core.pcm;

import java.util.Iterator;

/**
 *  this is a helper class used to support the return of iterator objects
 *  when a PropertyContainer doesn't have children.  All calls are
 *  redirected to the same instance of the object.
 */
public class EmptyIterator implements Iterator {

  static EmptyIterator singleton = null;
    
  public boolean hasNext() { return false; }
  /**
   * Returns null instead of throwing, so callers must check hasNext() first.
   */
  public Object next() { return null; }
  public void remove() {}

  /**
   * Get a single instance of this class, creating it on the first call.
   *
   * @return EmptyIterator - the instance of this object.
   */
  public static EmptyIterator getInstance() {
    // Concurrent first calls may build more than one instance; each is stateless, so any of them
    // works.
    if (singleton == null) singleton = new EmptyIterator();
    return singleton;
  }
   
}
