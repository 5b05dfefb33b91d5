// Stand-in for the Umeng social SDK 4.x (SSO handler): not the real SDK. No WeChat/QQ client is
// installed, so there is nothing to register or call back.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {
    public boolean isClientInstalled() {
        return false;
    }

    public void addToSocialSDK() {
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
