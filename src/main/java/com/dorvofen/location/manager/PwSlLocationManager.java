/*
 * Adds nothing to IndoorLocationManager; it only passes context, user ID and auth key to its
 * constructor.
 */
package com.dorvofen.location.manager;

import android.content.Context;

import com.dorvofen.location.IndoorLocationManager;

public class PwSlLocationManager extends IndoorLocationManager {

    public PwSlLocationManager(Context context, String userID, String authKey) {
        super(context, userID, authKey);
    }
}
