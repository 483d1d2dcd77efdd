/*
 * Shared app settings: a preferences file, a fixed notification id and a folder path on external
 * storage.
 */
package com.calbevex.controlcentre.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

public class Config {
    public static final int NOTIFICATION_ID_HIDE_CONTROL_CENTER = 88888;
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        // MODE_MULTI_PROCESS makes each call reload the DATA file if another process has changed
        // it.
        return context.getSharedPreferences("DATA", Context.MODE_MULTI_PROCESS);
    }
    public static String getExternalStorageDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/EASY_CONTROLLER";
    }
}
