/*
 * On/off state for the 5 GHz band; parse needs exact constant names.
 */
package unnamed;

public enum Wifi5GHzEnableState {
  ON, OFF;
  
  public static Wifi5GHzEnableState parse(String value) {
    return Enum.valueOf(Wifi5GHzEnableState.class, value);
  }
}
