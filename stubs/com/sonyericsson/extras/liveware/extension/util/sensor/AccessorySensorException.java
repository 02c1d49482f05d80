/*
 * Stand-in for the watch SDK's AccessorySensorException.
 */
package com.sonyericsson.extras.liveware.extension.util.sensor;

public class AccessorySensorException extends Exception {
}
