/*
 * Reports whether the app's own manifest meta-data sets DEBUG to true.
 */
package com.calbevex.controlcentre.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Debug {
    public static boolean isDebug(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getApplicationInfo().packageName, PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // No meta-data bundle, a missing key or a failed package lookup all give false;
            // getBoolean itself returns false when DEBUG is absent.
            if(bundle != null) {
                return bundle.getBoolean("DEBUG");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
