/*
 * On/off Bluetooth state; parse accepts only the exact names ON or OFF.
 */
package unnamed;

public enum BluetoothEnableState {
  ON, OFF;
  
  public static BluetoothEnableState parse(String value) {
    return Enum.valueOf(BluetoothEnableState.class, value);
  }
}
