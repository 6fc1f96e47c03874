/*
 * Three choices of update to apply: time only, measurement only, or both.
 */
package unnamed;

public enum UpdateMode {
    TIME_UPDATE_ONLY,
    MEASUREMENT_UPDATE_ONLY,
    TIME_AND_MEASUREMENT_UPDATE;
  }
