// Stand-in for the Umeng push SDK 2.x (notification click handler): not the real SDK. This stand-in
// shows no push notifications, so nothing calls it; the default does nothing.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
