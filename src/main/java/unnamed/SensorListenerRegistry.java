/*
 * Static, process-wide list of SensorListener objects; each dispatch method walks the list in
 * registration order and passes the same argument to the matching callback on every listener.
 * Duplicates are kept, so a listener added twice is called twice, and removeListener drops only
 * the first match. The list is unsynchronized, and adding or removing a listener inside a callback
 * can make the ArrayList iterator throw ConcurrentModificationException.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SensorListenerRegistry {
  private static List listeners=new ArrayList();
  
  public static void addListener(SensorListener listener) {
    listeners.add(listener);
  }
  
  public static void removeListener(SensorListener listener) {
    listeners.remove(listener);
  }
  
  public static void dispatchAccelerometer(AccelerometerMeasurement measurement) {
    for (Iterator iterator = listeners.iterator() ; iterator.hasNext()  ;) {
    	((SensorListener) iterator.next()).onAccelerometer(measurement);
    }
  }
  
  public static void dispatchGyroscope(GyroMeasurement measurement) {
    for (Iterator iterator = listeners.iterator() ; iterator.hasNext()  ;) {
    	((SensorListener) iterator.next()).onGyroscope(measurement);
    }
  }
  
  public static void dispatchMagnetometer(MagnetometerMeasurement measurement) {
    for (Iterator iterator = listeners.iterator() ; iterator.hasNext()  ;) {
    	((SensorListener) iterator.next()).onMagnetometer(measurement);
    }
  }
  
  public static void dispatchPressure(PressureMeasurement measurement) {
    for (Iterator iterator = listeners.iterator() ; iterator.hasNext()  ;) {
    	((SensorListener) iterator.next()).onPressure(measurement);
    }
  }
  
  public static void dispatchReset() {
    for (Iterator iterator = listeners.iterator() ; iterator.hasNext()  ;) {
    	((SensorListener) iterator.next()).onReset();
    }
  }
}
