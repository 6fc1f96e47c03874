/*
 * Groups the on/off state of Bluetooth and the two Wi-Fi bands; package-visible fields let
 * PositioningSettings.readSetting change them in place. Wi-Fi counts as on when either band is ON,
 * and a null field reached by a query throws NullPointerException.
 */
package unnamed;

public final class RadioEnableState {
  BluetoothEnableState bluetoothState;
  Wifi24GHzEnableState wifi24GHzState;
  Wifi5GHzEnableState wifi5GHzState;
  
  public RadioEnableState(BluetoothEnableState bluetoothEnableState, Wifi24GHzEnableState wifi24GHzEnableState, Wifi5GHzEnableState wifi5GHzEnableState) {
    this.bluetoothState=bluetoothEnableState;
    wifi24GHzState=wifi24GHzEnableState;
    wifi5GHzState=wifi5GHzEnableState;
  }
  
  public final boolean isBluetoothOn() {
    return bluetoothState.equals(BluetoothEnableState.ON);
  }
  
  public final boolean isWifiOn() {
    if (wifi24GHzState.equals(Wifi24GHzEnableState.ON)) {
      return true;
    }
    if (wifi5GHzState.equals(Wifi5GHzEnableState.ON)) {
      return true;
    }
    return false;
  }
  
  @Override
  public final String toString() {
    return "RadioEnableState [bluetoothEnableState="+bluetoothState+", wifi2p4GHzEnableState="+wifi24GHzState+", wifi5GHzEnableState="+wifi5GHzState+"]";
  }
}
