package com.renvenex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.concurrent.TimeUnit;

public class timeFuncs {

    /**
     * Whole days since appName was first used. The first call stores the first-use time in the
     * app's preferences under appName + "FirstUse"; later calls count from it.
     */
    public long getTrialTime(Context context, String appName){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String key = appName + "FirstUse";
        long now = System.currentTimeMillis();
        long firstUse = preferences.getLong(key, 0);
        if(firstUse == 0){
            firstUse = now;
            preferences.edit().putLong(key, firstUse).commit();
        }
        return TimeUnit.MILLISECONDS.toDays(now - firstUse);
    }
}
