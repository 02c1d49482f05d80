/*
 * Stand-in for the watch SDK's AccessorySensorEventListener.
 */
package com.sonyericsson.extras.liveware.extension.util.sensor;

public interface AccessorySensorEventListener {

    void onSensorEvent(AccessorySensorEvent sensorEvent);
}
