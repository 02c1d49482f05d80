/*
 * Stand-in for the watch SDK's AccessorySensorEvent: one sensor reading.
 */
package com.sonyericsson.extras.liveware.extension.util.sensor;

public class AccessorySensorEvent {

    private final float[] values;

    public AccessorySensorEvent(float[] values) {
        this.values = values;
    }

    /** For the accelerometer: x, y, z. */
    public float[] getSensorValues() {
        return values;
    }
}
