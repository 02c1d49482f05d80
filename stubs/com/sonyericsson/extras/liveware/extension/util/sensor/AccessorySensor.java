/*
 * Stand-in for the watch SDK's AccessorySensor: it passes each reading that the host's part gives
 * it to the registered listener.
 */
package com.sonyericsson.extras.liveware.extension.util.sensor;

public class AccessorySensor {

    private AccessorySensorEventListener listener;

    public void registerInterruptListener(AccessorySensorEventListener listener) throws AccessorySensorException {
        this.listener = listener;
    }

    public void unregisterListener() {
        listener = null;
    }

    /** The host's part: one reading of the watch's sensor. */
    public void sendReading(float... values) {
        if (listener != null) {
            listener.onSensorEvent(new AccessorySensorEvent(values));
        }
    }
}
