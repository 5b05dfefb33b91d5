// Stand-in for the Umeng social SDK 4.x (QZone SSO handler): not the real SDK.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
    }
}
