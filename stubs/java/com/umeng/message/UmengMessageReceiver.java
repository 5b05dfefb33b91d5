// Stand-in for the Umeng push SDK 2.x message delivery: not the real SDK. A broadcast with action
// "com.umeng.message.MESSAGE" and extra "body" = {"custom": "..."} goes to the PushAgent's message handler.
package com.umeng.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class UmengMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.umeng.message.MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String body = intent.getStringExtra("body");
        if (body == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(body);
            if (json.has("custom")) {
                PushAgent.getInstance(context).getMessageHandler().dealWithCustomMessage(context, new UMessage(json));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
