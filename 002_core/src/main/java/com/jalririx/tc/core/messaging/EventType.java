package com.jalririx.tc.core.messaging;

/**
 * Specifies the type of events that are supported by the framework.
 */
public enum EventType {

  // Order matters: constants are looked up by ordinal.
  Create,
  Delete,
  Update;

  /**
   * @brief Returns an enumerated constant by its index position
   * 
   * @param i
   *            The ordinal to be returned.
   * @return An enumerated constant with the specified ordinal.
   */
  public static EventType valueOf(int i) {
    return EventType.values[i];
  }

  private static EventType values[] = EventType.values();
}
