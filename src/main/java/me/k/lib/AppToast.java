/*
 * Shows short toasts through the static Application instance, dropping any that arrive within 400
 * ms of the last one shown.
 */
package me.k.lib;

import android.widget.Toast;

public class AppToast {

    private static long toastTime = 0;

    public static void showToast(String msg) {
        if (!isTooFast()) {
            Toast.makeText(Application.app, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isTooFast() {
        return isTooFast(400);
    }

    public static boolean isTooFast(int time) {
        long curTime = System.currentTimeMillis();
        // The timestamp only resets when a call passes: shown at 1000, a call at 1300 is dropped,
        // one at 1400 is shown.
        boolean fast = (curTime - toastTime) < time; ////////在范围内
        if (!fast)
            toastTime = curTime;
        return fast;
    }
}
