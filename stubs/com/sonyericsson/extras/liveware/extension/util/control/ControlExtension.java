/*
 * Stand-in for the watch SDK's ControlExtension. The watch is not here: this stand-in keeps what
 * the control last sent it (the screen, the screen state, the vibrations) so that the host's part
 * can read it back.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public abstract class ControlExtension {

    private Bitmap screen;
    private int screenState = -1;
    private final List<int[]> vibrations = new ArrayList<int[]>();
    private boolean stopped = false;

    public ControlExtension(Context context, String hostAppPackageName) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onTouch(ControlTouchEvent event) {
    }

    public void onSwipe(int direction) {
    }

    protected void showBitmap(Bitmap bitmap) {
        screen = bitmap;
    }

    protected void startVibrator(int onDuration, int offDuration, int repeats) {
        vibrations.add(new int[] {onDuration, offDuration, repeats});
    }

    protected void setScreenState(int state) {
        screenState = state;
    }

    protected void stop() {
        stopped = true;
    }

    /** The last screen shown on the watch. */
    public Bitmap getScreen() {
        return screen;
    }

    public int getScreenState() {
        return screenState;
    }

    /** Each vibration as {onDuration, offDuration, repeats}, oldest first. */
    public List<int[]> getVibrations() {
        return vibrations;
    }

    public boolean isStopped() {
        return stopped;
    }
}
