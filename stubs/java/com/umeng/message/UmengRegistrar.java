// Stand-in for the Umeng push SDK 2.x (UmengRegistrar): not the real SDK. Returns the device token that
// PushAgent.enable() stored, or "" before registration.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

public class UmengRegistrar {
    static final String KEY_TOKEN = "device_token";

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_TOKEN, "");
    }
}
