// Stand-in for the Umeng push SDK 2.x (message handler): not the real SDK. UmengMessageReceiver hands
// each custom message to the handler set with PushAgent.setMessageHandler; the default ignores it.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
