// Stand-in for the Umeng social SDK 4.x (QQ SSO handler): not the real SDK.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
    }
}
