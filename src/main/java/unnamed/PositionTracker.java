/*
 * Contract that KalmanTracker implements: start and stop, one listener at a time, reset to a
 * position with an uncertainty, and read the map, position and uncertainty.
 */
package unnamed;

import com.dorvofen.location.IndoorPosition;
import com.dorvofen.location.LocationException;

public interface PositionTracker
  {
    void start();
   
    void stop();
   
    void setListener(PositionTrackerListener listener);
   
    void clearListener();

    void reset(IndoorPosition position, double uncertainty) 
        throws LocationException;

    NetworkMap getMap();
    IndoorPosition getPosition();
    double getUncertainty();
    boolean isStarted();
  }
