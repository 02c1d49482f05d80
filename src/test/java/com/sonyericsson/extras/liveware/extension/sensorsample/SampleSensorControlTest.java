/*
 * Tests SampleSensorControl under Robolectric through WatchHost. Each test starts a control for a
 * watch model, then feeds it taps, swipes and accelerometer readings, and moves the clock forward
 * with WatchHost.run. It then checks the rendered screen, the vibrations and the broadcasts.
 * Before each test two fake players are installed, one with a yellow icon and one with a blue
 * icon. After each test the control is destroyed. The screen checks compare pixels by RGB
 * thresholds or against text drawn alone. The timing tests show the control working in ticks of
 * 100 ms.
 */
package com.sonyericsson.extras.liveware.extension.sensorsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.renvenex.imaging.canvasItems;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.util.sensor.AccessorySensor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SampleSensorControlTest {

    private static final String PLAYER_ONE = "com.example.player.one";
    private static final String PLAYER_TWO = "com.example.player.two";

    private SampleSensorControl control;
    private SharedPreferences preferences;
    /**
     * One simulated accelerometer shared by the readings of every test in this class.
     */
    private final AccessorySensor watch = WatchHost.accelerometer();

    @Before
    public void phoneWithTwoPlayers() {
        // The last argument decides whether the player can start: PLAYER_TWO later fails with a
        // toast.
        WatchHost.installPlayer(PLAYER_ONE, Color.YELLOW, true);
        WatchHost.installPlayer(PLAYER_TWO, Color.BLUE, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(WatchHost.phone());
    }

    @After
    public void destroy() {
        if (control != null) {
            control.onDestroy();
        }
    }

    @Test
    public void startShowsTheScreenOnEachWatch() {
        preferences.edit().putString("defaultMusicPlayerPackage", PLAYER_ONE).commit();
        // The SMART_WATCH_2 screen is 220 by 176, and the screen state reads 2 right after the
        // start.
        control = WatchHost.start(WatchHost.SMART_WATCH_2);
        Bitmap screen = control.getScreen();
        assertEquals(220, screen.getWidth());
        assertEquals(176, screen.getHeight());
        assertEquals(2, control.getScreenState());
        // The upper area holds light text, the circle at (73, 35) is green and the pixel at (52,
        // 85) is orange.
        assertTrue(light(screen, 90, 30, 200, 62) > 50);
        assertTrue(isGreen(screen.getPixel(73, 35)));
        assertTrue(Color.blue(screen.getPixel(60, 14)) > 200 && Color.red(screen.getPixel(60, 14)) < 100);
        assertTrue(isOrange(screen.getPixel(52, 85)));
        // A fresh trial shows 14 days remaining in bold at size 16.
        assertTrue(shows(screen, "14 days remaining", 42, 170, 16, true));
        // The default player's yellow icon sits in the top-left corner, with a light pixel beside
        // it at (0, 15); the blue icon of the other player sits top right.
        assertEquals(Color.YELLOW, screen.getPixel(20, 20));
        assertTrue(isLight(screen.getPixel(0, 15)));
        assertEquals(Color.BLUE, screen.getPixel(200, 20));
        control.onDestroy();

        // The smaller watch model gets a 128 by 128 screen.
        control = WatchHost.start("com.sonyericsson.extras.smartwatch");
        assertEquals(128, control.getScreen().getWidth());
        assertEquals(128, control.getScreen().getHeight());
    }

    @Test
    public void trialExpiresAfterFourteenDays() {
        control = WatchHost.start(WatchHost.SMART_WATCH_2);
        // The key is the trial app name followed by FirstUse, as timeFuncs.getTrialTime builds it,
        // and the first start stores the current time under it.
        long firstUse = preferences.getLong("smartWatchHeadsetControlFirstUse", 0);
        assertTrue(System.currentTimeMillis() - firstUse < TimeUnit.MINUTES.toMillis(1));
        assertTrue(shows(control.getScreen(), "14 days remaining", 42, 170, 16, true));
        control.onDestroy();

        // Moving the first use back 15 days pushes the whole-day count past the 14-day trial.
        preferences.edit().putLong("smartWatchHeadsetControlFirstUse", firstUse - TimeUnit.DAYS.toMillis(15)).commit();
        control = WatchHost.start(WatchHost.SMART_WATCH_2);
        Bitmap screen = control.getScreen();
        assertTrue(shows(screen, "Trial Expired!", 65, 50, 14, true));
        assertTrue(isOrange(screen.getPixel(52, 85)));
        assertTrue(shows(screen, "Upgrade for track information", 25, 125, 14, false));
        // No light pixel remains in the bottom band where the trial days were, and the circle is
        // neither green nor red.
        assertEquals(0, light(screen, 0, 130, 220, 176));
        assertFalse(isGreen(screen.getPixel(73, 35)) || isRed(screen.getPixel(73, 35)));
        // These readings raise the arm in the next test, but after expiry they cause no vibration.
        watch.sendReading(0, 0, -5);
        watch.sendReading(7, 0, -5);
        assertEquals(0, control.getVibrations().size());
    }

    @Test
    public void tapOnTheListeningCircleTurnsListeningOffAndOn() {
        control = WatchHost.start(WatchHost.SMART_WATCH_2);
        // A first tap on the circle turns it red without vibrating.
        control.onTouch(new ControlTouchEvent(0, 100, 40));
        assertTrue(isRed(control.getScreen().getPixel(73, 35)));
        assertEquals(0, control.getVibrations().size());

        control.onTouch(new ControlTouchEvent(0, 100, 40));
        // A second tap vibrates once, with 1 as the third value.
        assertEquals(1, control.getVibrations().size());
        assertEquals(1, control.getVibrations().get(0)[2]);
        watch.sendReading(0, 0, 9);
        assertTrue(isGreen(control.getScreen().getPixel(73, 35)));
    }

    @Test
    public void longPressPlaysOrPausesAndKeepsTheListeningState() {
        control = WatchHost.start(WatchHost.SMART_WATCH_2);
        control.onTouch(new ControlTouchEvent(0, 100, 40));
        // Press then long press sends play/pause; like every key in these tests it arrives as two
        // media-button broadcasts.
        control.onTouch(new ControlTouchEvent(1, 100, 40));
        assertKeys(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(isGreen(control.getScreen().getPixel(73, 35)));
    }

    @Test
    public void swipesChangeTheVolumeAndTheTrack() {
        control = WatchHost.start(WatchHost.SMART_WATCH_2);
        // The music volume starts at 0 here: swipe 0 raises it to 1, swipe 1 lowers it back, swipe
        // 2 sends previous and swipe 3 sends next.
        control.onSwipe(0);
        assertEquals(1, WatchHost.musicVolume());
        control.onSwipe(1);
        assertEquals(0, WatchHost.musicVolume());
        control.onSwipe(2);
        control.onSwipe(3);
        assertKeys(KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PREVIOUS,
                KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    @Test
    public void volumeStaysWithinItsRangeAndOnlyARealStepUpBuzzes() {
        AudioManager audio = (AudioManager) WatchHost.phone().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        control = WatchHost.start(WatchHost.SMART_WATCH_2);
        control.onSwipe(0);
        // At the maximum, an up swipe leaves the volume unchanged and does not vibrate.
        assertEquals(max, WatchHost.musicVolume());
        assertEquals(0, control.getVibrations().size());
        for (int i = 0; i <= max; i++) {
            control.onSwipe(1);
        }
        assertEquals(0, WatchHost.musicVolume());
        // Each of the max + 1 down swipes vibrates, including the last one made at volume 0.
        assertEquals(max + 1, control.getVibrations().size());
    }

    @Test
    public void withoutHeadsetControlsOrWithTheGooglePlayerCommandsGoToTheMusicService() {
        preferences.edit().putBoolean("useHeadSetControls", false).commit();
        control = WatchHost.start(WatchHost.SMART_WATCH_2);
        control.onSwipe(3);
        control.onSwipe(2);
        // A tap then a long press at (20, 100), done twice, gives play and then pause.
        control.onTouch(new ControlTouchEvent(0, 20, 100));
        control.onTouch(new ControlTouchEvent(1, 20, 100));
        control.onTouch(new ControlTouchEvent(0, 20, 100));
        control.onTouch(new ControlTouchEvent(1, 20, 100));
        assertCommands("next", "previous", "play", "pause");
        control.onDestroy();

        // The recorded broadcasts include those from the destroyed first control, so the list
        // keeps growing.
        preferences.edit().putBoolean("useHeadSetControls", true)
                .putString("defaultMusicPlayerPackage", "com.google.android.music").commit();
        control = WatchHost.start(WatchHost.SMART_WATCH_2);
        control.onSwipe(3);
        // With the Google music package as the default player, the commands still go to the music
        // service even though headset controls are on.
        assertCommands("next", "previous", "play", "pause", "next");
    }

    @Test
    public void cornerTapPicksTheDefaultPlayerAndATapOnTheDefaultLaunchesIt() {
        control = WatchHost.start(WatchHost.SMART_WATCH_2);
        // The first corner tap only makes PLAYER_ONE the default; it starts no activity.
        control.onTouch(new ControlTouchEvent(2, 10, 10));
        assertEquals(PLAYER_ONE, preferences.getString("defaultMusicPlayerPackage", ""));
        assertTrue(isLight(control.getScreen().getPixel(0, 15)));
        assertNull(shadowOf(WatchHost.phone()).getNextStartedActivity());

        // A tap on the corner of the current default player starts that player.
        control.onTouch(new ControlTouchEvent(2, 10, 10));
        assertEquals(PLAYER_ONE, shadowOf(WatchHost.phone()).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void aPlayerThatCannotStartToastsAndACornerWithoutAPlayerDoesNothing() {
        control = WatchHost.start(WatchHost.SMART_WATCH_2);
        // The first top-right tap makes PLAYER_TWO the default, and the second tries to start it
        // and shows the toast.
        control.onTouch(new ControlTouchEvent(2, 210, 10));
        control.onTouch(new ControlTouchEvent(2, 210, 10));
        assertEquals("Could not Start Music Player!", ShadowToast.getTextOfLatestToast());

        // The bottom-left corner has no player, so the default stays PLAYER_TWO.
        control.onTouch(new ControlTouchEvent(2, 10, 166));
        assertEquals(PLAYER_TWO, preferences.getString("defaultMusicPlayerPackage", ""));
    }

    @Test
    public void armRaisedListensThenGesturesControlThePlayer() {
        control = WatchHost.start(WatchHost.SMART_WATCH_2);
        // The tap turns listening off; these three readings turn it back on, so three vibrations
        // have happened by now.
        control.onTouch(new ControlTouchEvent(0, 100, 40));
        watch.sendReading(0, 0, -5);
        watch.sendReading(7, 0, -5);
        watch.sendReading(0, 0, 9);
        assertTrue(isGreen(control.getScreen().getPixel(73, 35)));
        assertEquals(3, control.getVibrations().size());

        // Each gesture follows 1600 ms of waiting; these four give next, previous and play/pause.
        float[][] gestures = {{0, 0, 0}, {9, 0, 5}, {-6, 0, 5}, {0, 6, 5}};
        for (float[] gesture : gestures) {
            WatchHost.run(1600);
            watch.sendReading(gesture);
        }
        assertKeys(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // After the gestures the circle is red, and the last vibration has 2 as its third value.
        assertTrue(isRed(control.getScreen().getPixel(73, 35)));
        List<int[]> vibrations = control.getVibrations();
        assertEquals(2, vibrations.get(vibrations.size() - 1)[2]);
    }

    @Test
    public void gesturesWaitFifteenTicksKeepTheirOrderAndThresholds() {
        control = WatchHost.start(WatchHost.SMART_WATCH_2);
        // After 1400 ms (14 ticks) a reading is still ignored; 200 ms later, past 15 ticks,
        // readings count.
        WatchHost.run(1400);
        watch.sendReading(0, 0, 0);
        assertKeys();
        WatchHost.run(200);
        // x 8 with y 5 and x -5 both stay below the thresholds met by x 9 and x -6.
        watch.sendReading(8, 5, 5);
        watch.sendReading(-5, 0, 5);
        assertKeys();
        // x 9 and y 6 both pass, and next wins, so x is checked before y.
        watch.sendReading(9, 6, 0);
        assertKeys(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    @Test
    public void rightArmMirrorsX() {
        preferences.edit().putBoolean("leftArm", false).commit();
        control = WatchHost.start(WatchHost.SMART_WATCH_2);
        WatchHost.run(1600);
        // On the right arm, a reading of x -9 sends previous.
        watch.sendReading(-9, 0, 5);
        assertKeys(KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    @Test
    public void tiltingGivesMoreTime() {
        preferences.edit().putBoolean("enableTimeout", true).commit();
        control = WatchHost.start(WatchHost.SMART_WATCH_2);
        WatchHost.run(5000);
        // Rows 64 to 66 from x 120 to 200 have no light pixel at 5000 ms.
        assertEquals(0, light(control.getScreen(), 120, 64, 200, 67));
        // A tilt to x 4 vibrates once, and a second later that strip shows light pixels.
        watch.sendReading(4, 0, 5);
        assertEquals(1, control.getVibrations().size());
        watch.sendReading(0, 0, 5);
        WatchHost.run(1000);
        assertTrue(light(control.getScreen(), 120, 64, 200, 67) > 0);
    }

    @Test
    public void listeningTimesOutAfterOneHundredTicksAndTheClockRedraws() {
        preferences.edit().putBoolean("enableTimeout", true).commit();
        control = WatchHost.start(WatchHost.SMART_WATCH_2);
        Bitmap first = control.getScreen();
        WatchHost.run(1000);
        // The clock redraw after 1000 ms replaces the screen bitmap with a new object.
        assertNotSame(first, control.getScreen());
        WatchHost.run(8900);
        // Listening is still on at 9900 ms and ends at 10000 ms, which is 100 ticks, with 2 as the
        // first vibration's third value.
        assertTrue(isGreen(control.getScreen().getPixel(73, 35)));
        WatchHost.run(100);
        assertTrue(isRed(control.getScreen().getPixel(73, 35)));
        assertEquals(2, control.getVibrations().get(0)[2]);
    }

    @Test
    public void nowPlayingBroadcastsUpdateTrackAndArtist() {
        control = WatchHost.start(WatchHost.SMART_WATCH_2);
        Intent playing = new Intent("com.android.music.playstatechanged");
        playing.putExtra("track", "Sunday Morning Walk");
        playing.putExtra("artist", "The Example Band");
        WatchHost.phone().sendBroadcast(playing);
        // Running for 0 ms lets the queued broadcast reach the control.
        WatchHost.run(0);
        assertTrue(shows(control.getScreen(), "Sunday Morning Walk", 25, 125, 14, false));
        // The artist is shown below the track, prefixed with " -- ".
        assertTrue(shows(control.getScreen(), " -- The Example Band", 25, 140, 14, false));

        WatchHost.phone().sendBroadcast(new Intent("com.android.music.playbackcomplete"));
        WatchHost.run(0);
        // playbackcomplete clears the track area.
        assertEquals(0, light(control.getScreen(), 40, 110, 220, 128));
    }

    @Test
    public void pauseStopsTheSmallWatchOnlyAndDestroyStopsBoth() {
        control = WatchHost.start("com.sonyericsson.extras.smartwatch");
        // Pausing the small watch sets the screen state to 0, stops the control, kills the
        // process, removes the notification and ignores later readings.
        control.onPause();
        assertEquals(0, control.getScreenState());
        assertTrue(control.isStopped());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(0, shadowOf(notifications()).size());
        watch.sendReading(0, 0, -5);
        assertEquals(0, control.getVibrations().size());

        control = WatchHost.start(WatchHost.SMART_WATCH_2);
        control.onPause();
        // Pausing SMART_WATCH_2 keeps its screen state at 2; only destroying the control sets it
        // to 0.
        assertEquals(2, control.getScreenState());
        control.onDestroy();
        assertEquals(0, control.getScreenState());
    }

    @Test
    public void notificationShowsWhileTheExtensionRuns() {
        control = WatchHost.start(WatchHost.SMART_WATCH_2);
        // The notification is ongoing with the running text while the control lives, and it is
        // gone after onDestroy.
        Notification shown = shadowOf(notifications()).getNotification(SampleExtensionService.NOTIFICATION_ID);
        assertTrue(shadowOf(shown).isOngoing());
        assertEquals("The watch extension is running", shadowOf(shown).getContentText());
        control.onDestroy();
        assertEquals(0, shadowOf(notifications()).size());
    }

    private static NotificationManager notifications() {
        return (NotificationManager) WatchHost.phone().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Every key code is listed once per broadcast, so one media key appears twice in a row.
     */
    private static void assertKeys(int... keyCodes) {
        List<Intent> sent = WatchHost.broadcasts();
        assertEquals(keyCodes.length, sent.size());
        for (int i = 0; i < keyCodes.length; i++) {
            assertEquals(Intent.ACTION_MEDIA_BUTTON, sent.get(i).getAction());
            KeyEvent key = sent.get(i).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            assertEquals(keyCodes[i], key.getKeyCode());
        }
    }

    /**
     * Checks each music service broadcast in order against the expected command names.
     */
    private static void assertCommands(String... commands) {
        List<Intent> sent = WatchHost.broadcasts();
        assertEquals(commands.length, sent.size());
        for (int i = 0; i < commands.length; i++) {
            assertEquals("com.android.music.musicservicecommand", sent.get(i).getAction());
            assertEquals(commands[i], sent.get(i).getStringExtra("command"));
        }
    }

    /** Whether the screen has every white pixel of the text drawn alone at the same place. */
    private static boolean shows(Bitmap screen, String text, int x, int y, int size, boolean bold) {
        // RGB_565 has no alpha, so the blank bitmap reads as black and only the text's bright
        // pixels pass isWhite; faint antialiased edges are not compared.
        Bitmap expected = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.RGB_565);
        new canvasItems().addTextItem(new Canvas(expected), text, x, y, size, false, Color.WHITE, bold, 255, false);
        int matched = 0;
        for (int i = 0; i < screen.getWidth(); i++) {
            for (int j = 0; j < screen.getHeight(); j++) {
                if (isWhite(expected.getPixel(i, j))) {
                    if (!isWhite(screen.getPixel(i, j))) {
                        return false;
                    }
                    matched++;
                }
            }
        }
        // Text that draws no white pixel at all does not count as shown.
        return matched > 0;
    }

    /**
     * Counts light pixels in the half-open box from left to right and from top to bottom.
     */
    private static int light(Bitmap screen, int left, int top, int right, int bottom) {
        int count = 0;
        for (int i = left; i < right; i++) {
            for (int j = top; j < bottom; j++) {
                count += isLight(screen.getPixel(i, j)) ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * All three channels must be above 200.
     */
    private static boolean isWhite(int color) {
        return Color.red(color) > 200 && Color.green(color) > 200 && Color.blue(color) > 200;
    }

    /**
     * A looser test than isWhite: all three channels above 120.
     */
    private static boolean isLight(int color) {
        return Color.red(color) > 120 && Color.green(color) > 120 && Color.blue(color) > 120;
    }

    /**
     * Green above 150 with little red, which is how the listening circle shows when on.
     */
    private static boolean isGreen(int color) {
        return Color.green(color) > 150 && Color.red(color) < 100;
    }

    /**
     * Red above 180 with little green, which is how the listening circle shows when off.
     */
    private static boolean isRed(int color) {
        return Color.red(color) > 180 && Color.green(color) < 80;
    }

    /**
     * Strong red, middling green and little blue, the color used for the purchase button.
     */
    private static boolean isOrange(int color) {
        return Color.red(color) > 200 && Color.green(color) > 120 && Color.green(color) < 200 && Color.blue(color) < 80;
    }
}
