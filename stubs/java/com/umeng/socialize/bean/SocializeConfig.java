// Stand-in for the Umeng social SDK 4.x (share panel config): not the real SDK. No WeChat/QQ client is
// ever installed here, so no SSO handler is registered.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {
    private final List<SHARE_MEDIA> platforms = new ArrayList<>(Arrays.asList(SHARE_MEDIA.values()));

    public void setPlatformOrder(SHARE_MEDIA... order) {
        for (int i = order.length - 1; i >= 0; i--) {
            platforms.remove(order[i]);
            platforms.add(0, order[i]);
        }
    }

    public void removePlatform(SHARE_MEDIA... removed) {
        platforms.removeAll(Arrays.asList(removed));
    }

    public List<SHARE_MEDIA> getPlatforms() {
        return platforms;
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
