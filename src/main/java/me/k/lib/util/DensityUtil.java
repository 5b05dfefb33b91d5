/*
 * Caches the display's density and pixel size in static fields so dp and pixel conversions can run
 * without a Context. init must run before the conversions.
 */
package me.k.lib.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class DensityUtil {
    public static float densityDpi = 0.0f;
    public static float scale = 0.0f;
    public static int screenWidth;
    public static int screenHeight;

    public static void init(Context context) {
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                if (displayMetrics != null) {
                    densityDpi = displayMetrics.densityDpi;
                    // 160 dpi is the Android baseline density, so a 480 dpi screen gives scale
                    // 3.0.
                    scale = densityDpi / 160.0f;
                    screenWidth = displayMetrics.widthPixels;
                    screenHeight = displayMetrics.heightPixels;
                }
            }
        }
    }

    public static int dip2px(float dipValue) {
        // Adding 0.5 before the cast rounds positive results to nearest: at scale 3.0, 16 dp gives
        // 48.5 and returns 48. Before init, scale is 0 and every result is 0.
        int px = (int) (scale * dipValue + 0.5f);
        return px;
    }

    public static int px2dip(float pxValue) {
        // At scale 3.0, 50 px gives 16.67 + 0.5 and returns 17. Before init, the zero scale makes
        // a positive input infinite, and the cast turns that into Integer.MAX_VALUE.
        return (int) (pxValue / scale + 0.5f);
    }
}
