package unnamed;

/**
 * Each callback runs on the thread that called the matching SensorListenerRegistry dispatch
 * method.
 */
public interface SensorListener {
  void onWifiScan(AccelerometerMeasurement wifiMeasurement);
  
  void onBluetoothScan(GyroMeasurement bluetoothMeasurement);
  
  void onStepEvent(MagnetometerMeasurement stepEvent);
  
  void onHeadingEvent(PressureMeasurement headingEvent);
  
  void onReset();
}
