/*
 * Opens a location in an installed map app by firing an intent URI for Gaode or Baidu. Each opener
 * reports false when the launch throws, which openMap uses to fall back from Gaode to Baidu.
 */
package com.calbelio.app.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.io.File;

public class MapUtils {

    /**
     * Tries Gaode, then Baidu; a launch fails when its app is not installed. Returns false when
     * neither launch succeeded.
     */
    public static boolean openMap(Activity activity, String name, double lat, double lng) {
        boolean r = false;

        r = openGaoDeMap(activity, name, lat, lng);

        if (!r) {
            r = openBaiduMap(activity, name, lat, lng);
        }

        return r;
    }

    // 百度地图
    public static boolean openBaiduMap(Activity activity, String name, double lat, double lng) {
        // Success is assumed unless parsing the intent or starting the activity throws.
        // startActivity throws when no app handles the intent, which is how a missing map app is
        // detected.
        boolean r = true;
        try {
            // Intent.getIntent parses an "intent:" URI whose trailing part names the scheme and
            // the package that should receive it.
            Intent intent = Intent.getIntent(
                    "intent://map/marker?location="
                            + lat + "," + lng
                            + "&title=位置信息&content="
                            + name + "&coord_type=gcj02&referer=demoapp|GasStation#Intent;"
                            + "scheme=bdapp;package=com.baidu.BaiduMap" + ";end");
            activity.startActivity(intent);
        } catch (Exception e) {
            r = false;
            Log.e("GasStation", "百度地图" + e.toString());
        }

        return r;
    }

    // 高德地图
    public static boolean openGaoDeMap(Activity activity, String name, double lat, double lng) {
        boolean r = true;

        try {
            // The coordinates and the name are concatenated into the URI as they are, without
            // encoding.
            Intent intent = Intent.getIntent(
                    "androidamap://viewMap?sourceApplication=demoapp&poiname="
                            + name + "&lat=" + lat + "&lon="
                            + lng + "&dev=0");

            activity.startActivity(intent);
        } catch (Exception e) {
            r = false;
            Log.e("GasStation", "高德地图" + e.toString());
        }

        return r;
    }

    public static boolean isMapInstalled(final String pck) {
        // Treats an app as installed when its data directory exists under /data/data.
        File file = new File("/data/data/" + pck);
        return file.exists();
    }
}
