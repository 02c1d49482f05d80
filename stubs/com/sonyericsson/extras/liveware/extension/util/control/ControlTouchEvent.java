/*
 * Stand-in for the watch SDK's ControlTouchEvent: a touch on the watch screen.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

public class ControlTouchEvent {

    private final int action;
    private final int x;
    private final int y;

    public ControlTouchEvent(int action, int x, int y) {
        this.action = action;
        this.x = x;
        this.y = y;
    }

    public int getAction() {
        return action;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
