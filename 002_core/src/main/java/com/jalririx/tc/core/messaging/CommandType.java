/*
 * Lists the command kinds, and valueOf(int) turns an ordinal back into its constant, so
 * declaration order sets the mapping.
 */
package com.jalririx.tc.core.messaging;

public enum CommandType {
  Login,
  Get,
  Set,
  Create,
  Delete,
  Action,
  Event,
  FatalError,
  SessionStop,
  SessionStart,
  SessionClose,
  InvalidCommand;

  /**
   * Cached once because each values() call returns a fresh copy of the array.
   */
  private static CommandType[] values = values();

  /**
   * An ordinal outside 0 to 11 throws ArrayIndexOutOfBoundsException.
   */
  public static CommandType valueOf(int ordinal) {return values[ordinal];}
}
