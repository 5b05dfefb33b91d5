// Stand-in for the Umeng push SDK 2.x message entity: not the real SDK.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    public String custom;

    public UMessage(JSONObject json) {
        custom = json.optString("custom");
    }
}
