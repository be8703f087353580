package com.jalririx.tc.core.proxy;

/**
 * Tells which end of a relation the owning object is on.
 */
@SuppressWarnings("JavaDoc")
public enum RelationRole {
  /**
   * Relation pointing away from the source object.
   */
  Source,
  /**
   * Relation pointing to the target object.
   */
  Target,
}
