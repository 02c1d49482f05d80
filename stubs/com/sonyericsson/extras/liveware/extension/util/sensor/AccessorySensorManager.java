/*
 * Stand-in for the watch SDK's AccessorySensorManager. The stand-in watch has one accelerometer,
 * shared by the control and the host's part.
 */
package com.sonyericsson.extras.liveware.extension.util.sensor;

import android.content.Context;

public class AccessorySensorManager {

    private static final AccessorySensor ACCELEROMETER = new AccessorySensor();

    public AccessorySensorManager(Context context, String hostAppPackageName) {
    }

    public AccessorySensor getSensor(String sensorType) {
        return "Accelerometer".equals(sensorType) ? ACCELEROMETER : null;
    }
}
