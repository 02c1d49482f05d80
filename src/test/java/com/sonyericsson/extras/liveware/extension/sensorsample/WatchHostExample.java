/*
 * Runs the sample extension end to end from a JUnit entry point, printing what each step changes.
 * It installs two launchable players, starts the control for the host package, then drives it in
 * order with a now-playing broadcast, a tap, a swipe, a long press and accelerometer readings,
 * with looper time between readings. After every step, report prints only the broadcasts and
 * vibrations added since the previous report, tracked by two counters, then the music volume and
 * screen state. The last screen is written as a PNG before the control is destroyed.
 */
package com.sonyericsson.extras.liveware.extension.sensorsample;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;

import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The start, not a test: plays the phone and the watch manager, starts the extension for a watch
 * (-Dwatch.host picks the host package, by default the 220x176 watch), sends it a few steps and
 * prints what the phone and the watch got. The last watch screen is saved as target/watch-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchHostExample {

    /**
     * Set in run before the first report, which reads its vibrations and screen state.
     */
    private SampleSensorControl control;
    /**
     * Start index into the cumulative broadcast list: if 3 were seen and there are now 5, report
     * prints entries 3 and 4, then sets this to 5.
     */
    private int broadcastsSeen = 0;
    /**
     * Same offset scheme for the control's vibration list.
     */
    private int vibrationsSeen = 0;

    @Test
    public void run() throws IOException {
        // Without the property the 220x176 watch's host package is used.
        String host = System.getProperty("watch.host", WatchHost.SMART_WATCH_2);
        WatchHost.installPlayer("com.example.player.one", Color.rgb(230, 120, 0), true);
        WatchHost.installPlayer("com.example.player.two", Color.rgb(0, 140, 230), true);

        control = WatchHost.start(host);
        report("started for " + host + " (" + SampleSensorControl.WIDTH + "x" + SampleSensorControl.HEIGHT + ")");

        Intent nowPlaying = new Intent("com.android.music.playstatechanged");
        nowPlaying.putExtra("track", "Sunday Morning Walk");
        nowPlaying.putExtra("artist", "The Example Band");
        WatchHost.phone().sendBroadcast(nowPlaying);
        // Lets the main looper deliver the queued broadcast before report reads the results.
        WatchHost.run(0);
        report("now playing broadcast");

        // Taps are placed for the screen size the control reports, e.g. (100,40) on the larger
        // screen and (50,20) otherwise.
        boolean bigWatch = SampleSensorControl.WIDTH == SampleSensorControl.smw2Width;
        control.onTouch(new ControlTouchEvent(0, bigWatch ? 100 : 50, bigWatch ? 40 : 20));
        report("tap on the listening circle");

        control.onSwipe(0);
        report("swipe 0 (volume up)");

        // The same point is sent with action 0 and then action 1.
        control.onTouch(new ControlTouchEvent(0, 20, bigWatch ? 100 : 70));
        control.onTouch(new ControlTouchEvent(1, 20, bigWatch ? 100 : 70));
        report("long press");

        // Each call returns the one shared sensor, so readings reach the control's registered
        // listener, or are dropped if none is registered.
        WatchHost.accelerometer().sendReading(0, 0, -5);
        WatchHost.accelerometer().sendReading(7, 0, -5);
        WatchHost.accelerometer().sendReading(0, 0, 9);
        report("arm raised: readings (0,0,-5), (7,0,-5), (0,0,9)");
        // Advances the looper clock 2000 ms so tasks delayed within that span run before the next
        // reading.
        WatchHost.run(2000);
        WatchHost.accelerometer().sendReading(0, 0, 0);
        report("2 s later, reading (0,0,0)");

        File png = new File("target/watch-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument is ignored for lossless PNG; a missing target directory makes
            // the stream fail with an IOException.
            control.getScreen().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("watch screen saved as " + png.getAbsolutePath());
        control.onDestroy();
        report("destroyed");
    }

    private void report(String step) {
        System.out.println("== " + step);
        List<Intent> broadcasts = WatchHost.broadcasts();
        for (Intent sent : broadcasts.subList(broadcastsSeen, broadcasts.size())) {
            // Key events are named for next, previous and play/pause, other codes print as
            // numbers; broadcasts with neither a key nor a command are skipped.
            KeyEvent key = sent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            String command = sent.getStringExtra("command");
            if (key != null) {
                int code = key.getKeyCode();
                System.out.println("   phone got " + sent.getAction() + " key " + (code == KeyEvent.KEYCODE_MEDIA_NEXT ? "next"
                        : code == KeyEvent.KEYCODE_MEDIA_PREVIOUS ? "previous" : code == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ? "play/pause" : code));
            } else if (command != null) {
                System.out.println("   phone got " + sent.getAction() + " command " + command);
            }
        }
        broadcastsSeen = broadcasts.size();
        System.out.println("   music volume " + WatchHost.musicVolume());
        List<int[]> vibrations = control.getVibrations();
        for (int[] vibration : vibrations.subList(vibrationsSeen, vibrations.size())) {
            System.out.println("   watch vibrated " + vibration[2] + " time(s)");
        }
        vibrationsSeen = vibrations.size();
        // Stays -1 while the control has never set a state.
        System.out.println("   watch screen state " + control.getScreenState());
    }
}
