package com.sonyericsson.extras.liveware.extension.sensorsample;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;

import com.sonyericsson.extras.liveware.extension.util.sensor.AccessorySensor;
import com.sonyericsson.extras.liveware.extension.util.sensor.AccessorySensorManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.List;

/**
 * The host's part for the example and the tests: the phone with its music players, and the
 * watch manager that starts the extension and passes on the watch's touches and readings.
 */
final class WatchHost {

    static final String SMART_WATCH_2 = "com.sonymobile.smartconnect.smartwatch2";
    static final String SMART_WATCH = "com.sonyericsson.extras.smartwatch";

    private WatchHost() {
    }

    static Application phone() {
        return RuntimeEnvironment.getApplication();
    }

    /** A music player with a bitmap icon and an ACTION_VIEW audio/* activity. */
    static void installPlayer(String packageName, int iconColor, boolean launchable) {
        ShadowPackageManager packages = shadowOf(phone().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        packages.installPackage(info);
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(iconColor);
        packages.setApplicationIcon(packageName, new BitmapDrawable(phone().getResources(), icon));

        ComponentName player = new ComponentName(packageName, packageName + ".Player");
        packages.addActivityIfNotPresent(player);
        packages.addIntentFilterForActivity(player, IntentFilter.create(Intent.ACTION_VIEW, "audio/*"));
        if (launchable) {
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(player, launcher);
        }
    }

    /** Starts the service, asks it for the control of the watch and resumes the control. */
    static SampleSensorControl start(String hostAppPackageName) {
        SampleExtensionService service = Robolectric.setupService(SampleExtensionService.class);
        SampleSensorControl control = (SampleSensorControl) service.createControlExtension(hostAppPackageName);
        control.onResume();
        return control;
    }

    static AccessorySensor accelerometer() {
        return new AccessorySensorManager(phone(), SMART_WATCH_2).getSensor("Accelerometer");
    }

    /** Lets the phone's main looper run for the given time. */
    static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static List<Intent> broadcasts() {
        return shadowOf(phone()).getBroadcastIntents();
    }

    static int musicVolume() {
        return ((AudioManager) phone().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
    }
}
