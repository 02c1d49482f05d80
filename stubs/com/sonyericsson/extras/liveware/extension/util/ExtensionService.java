/*
 * Stand-in for the watch SDK's ExtensionService, which is not served by any registry here: the
 * Service that the host (the watch manager app) starts and asks for the control of a watch.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

public abstract class ExtensionService extends Service {

    /**
     * Called by the host for each watch that opens the extension.
     */
    public abstract ControlExtension createControlExtension(String hostAppPackageName);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
