/*
 * Reads this app's own PackageInfo through the PackageManager and gives its version code or name,
 * with 0 or "" when the lookup fails.
 */
package me.k.lib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtils {

    /**
     * 0 when the package cannot be found.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The version name, "" when the package cannot be found.
     */
    public static String getVersion(Context context) {
        PackageInfo info = getInfo(context);
        // A package may declare no versionName, so null is also turned into "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
