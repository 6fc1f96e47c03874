/*
 * Receiver for four sensor measurement types plus a reset signal, dispatched by
 * SensorListenerRegistry.
 */
package unnamed;

public interface SensorListener {
  void onAccelerometer(AccelerometerMeasurement measurement);
  
  void onGyroscope(GyroMeasurement measurement);
  
  void onMagnetometer(MagnetometerMeasurement measurement);
  
  void onPressure(PressureMeasurement measurement);
  
  void onReset();
}
