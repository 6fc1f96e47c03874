/*
 * Keeps an entered/exited pair of opposite flags for one region; subclasses supply the inside and
 * outside tests.
 */
package com.dorvofen.location;

public abstract class GeofenceState {
  public boolean entered;
  public boolean exited;
  
  {
    // Starts exited, so the first inside test counts as an entry.
    entered = false;
    exited = true;
  }

  public abstract boolean isInsideRegion();

  public abstract boolean isOutsideRegion();

  public boolean isEntered() {
    return entered;
  }

  public void markEntered() {
    entered = true;
    exited = false;
  }

  public boolean isExited() {
    return exited;
  }

  public void markExited() {
    entered = false;
    exited = true;
  }
}
