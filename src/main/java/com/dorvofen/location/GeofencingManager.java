/*
 * Turns region tests into one-time enter and exit events: each check compares every geofence
 * state's tests with its flags, posts one notifier per listener to the handler, then flips the
 * flags so repeated checks stay silent.
 */
package com.dorvofen.location;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import unnamed.GeofenceExitedNotifier;
import unnamed.GeofenceEnteredNotifier;

public class GeofencingManager {
  public List listeners;
  public List geofences;

  public Handler handler;
  
  public GeofencingManager() {
    listeners = new ArrayList();
    geofences = new ArrayList();
    
    // A no-argument Handler binds to the constructing thread's Looper, so posted notifiers run on
    // that thread.
    handler = new Handler();
  }

  public void checkGeofences(IndoorPosition position) {
    for (GeofenceState geofenceState : (List<GeofenceState>) geofences) {
      if (geofenceState.isInsideRegion() && !geofenceState.isEntered()) {
        for (GeofenceListener listener : (List<GeofenceListener>) listeners) {
          handler.post(new GeofenceEnteredNotifier(listener, geofenceState));
        }
        // Marking here keeps later checks from posting the same entry again.
        geofenceState.markEntered();
      } else if (geofenceState.isOutsideRegion() && !geofenceState.isExited()) {
        for (GeofenceListener listener : (List<GeofenceListener>) listeners) {
          handler.post(new GeofenceExitedNotifier(listener, geofenceState));
        }
        geofenceState.markExited();
      }
    }
  }
}
