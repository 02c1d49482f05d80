/*
 * Runs the extension service and hands out its controls, and shows a status notification while a
 * watch is in use. onCreate stores the running service in a static field and onDestroy clears it.
 * createControlExtension builds a SampleSensorControl bound to the host package and to this
 * service. The static startNotification and endNotification work only between those two calls.
 * startNotification posts an ongoing, low-importance notification under NOTIFICATION_ID, first
 * creating its channel on Android O and later, and endNotification cancels that same id.
 */
package com.sonyericsson.extras.liveware.extension.sensorsample;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.renvenex.watchMotionHeadsetControl.R;
import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

/**
 * The service that the host starts; it hands each watch its SampleSensorControl.
 */
public class SampleExtensionService extends ExtensionService {

    /**
     * Used for both posting and cancelling, so endNotification removes exactly what
     * startNotification showed; the tests also look the notification up by this id.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * On Android O and later the channel and the builder must name the same id, or the
     * notification is not shown.
     */
    private static final String CHANNEL_ID = "status";

    // The control calls the static notification methods, so the running instance is kept here.
    private static SampleExtensionService instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy so that static calls arriving later return early instead
        // of reaching a destroyed service.
        instance = null;
        super.onDestroy();
    }

    @Override
    public ControlExtension createControlExtension(String hostAppPackageName) {
        return new SampleSensorControl(hostAppPackageName, this);
    }

    /**
     * Shows an ongoing notification while the extension runs.
     */
    public static void startNotification() {
        // Before onCreate or after onDestroy there is no context to post from, so the call does
        // nothing.
        if (instance == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) instance.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not fail, so every call may repeat
            // this step.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    instance.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(instance, CHANNEL_ID);
        } else {
            // Versions before Android O build the notification without a channel.
            builder = new Notification.Builder(instance);
        }
        builder.setSmallIcon(R.drawable.radio_button_green_icon)
                .setContentTitle(instance.getString(R.string.app_name))
                .setContentText(instance.getString(R.string.notification_text))
                .setOngoing(true);
        // Posting again under the same id replaces the shown notification instead of adding a
        // second one.
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public static void endNotification() {
        // Same guard as startNotification: with no running service, nothing is cancelled.
        if (instance != null) {
            ((NotificationManager) instance.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        }
    }
}
