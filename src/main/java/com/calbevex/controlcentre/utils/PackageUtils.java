/*
 * Returns the installed packages that lack the system flag, in the order the package manager lists
 * them.
 */
package com.calbevex.controlcentre.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

public class PackageUtils {
    public static List<PackageInfo> getInstalledPackages(Context context) {
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        List<PackageInfo> userPackageInfos = new ArrayList<PackageInfo>();
        for(PackageInfo pi : packageInfos) {
            // FLAG_SYSTEM is a single bit, so the masked value is either zero or the flag, and <=
            // 0 keeps only the packages where it is zero.
            if((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                userPackageInfos.add(pi);
            }
        }
        return userPackageInfos;
    }
}
