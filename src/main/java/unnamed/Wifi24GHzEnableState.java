/*
 * On/off state for the 2.4 GHz band; parse needs exact constant names.
 */
package unnamed;

public enum Wifi24GHzEnableState {
  ON, OFF;
  
  public static Wifi24GHzEnableState parse(String value) {
    return Enum.valueOf(Wifi24GHzEnableState.class, value);
  }
}
