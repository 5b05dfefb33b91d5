/*
 * Static helpers that query Android system services and the package manager about the running app.
 * They cover whether it is in front, location availability, emulator hints, version data and
 * manifest meta-data. When a service or package lookup fails they return fallback values such as
 * false, "0" or null.
 */
package me.k.lib.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public class ApplicationUtils {

    public static boolean isRunningOnForeground(Context context) {
        boolean isRunningOnForeground = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without the activity service the method reports false.
        if (activityManager != null) {
            String packageName = context.getPackageName();
            // First checks whether the top activity of the most recent task belongs to this
            // package. If reading tasks throws SecurityException, it instead looks for a process
            // named after the package with foreground importance.
            try {
                List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
                if (tasksInfo.size() > 0) {
                    if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName())) {
                        isRunningOnForeground = true;
                    }
                }
            } catch (SecurityException ignored) {
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (appProcess.processName.equals(context.getPackageName())) {
                        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            isRunningOnForeground = true;
                            break;
                        }
                    }
                }
            }
        }
        return isRunningOnForeground;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false, network_enabled = false;

        // Each provider is queried separately, so a failing check leaves only its own flag
        // false.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Either provider is enough: with GPS off and network location on, the result is true.
        return gps_enabled || network_enabled;
    }

    // An all-zero device ID or an SDK model name counts as an emulator. If the device ID
    // cannot be read, only the model name is checked.
    public static boolean isEmulator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();

            if (imei != null && imei.equals("000000000000000")) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return (Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk"));
    }

    public static String getVersionCode(Context context) {
        String versionCode = "0";
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Concatenation turns the integer into text, so code 42 becomes "42"; "0" stays when
            // the package is not found.
            versionCode = "" + packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return versionCode;
    }

    public static String getVersionName(Context context) {
        String versionName = "1.0.0";
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Concatenation turns a null versionName into the text "null" rather than keeping the
            // default.
            versionName = "" + packInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return versionName;
    }

    public static String getMetaValue(Context context, String metaKey) {
        String apiKey = null;
        if (context != null && metaKey != null) {
            try {
                // The result stays null for a null argument, a missing package, an absent
                // meta-data bundle, or a key with no string value.
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = null;
                if (ai != null) {
                    bundle = ai.metaData;
                }
                if (bundle != null) {
                    apiKey = bundle.getString(metaKey);
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return apiKey;
    }
}
