// Stand-in for the Umeng social SDK 4.x (WeChat share content): not the real SDK.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.ShareContent;
import com.umeng.socialize.media.UMImage;

public class WeiXinShareContent extends ShareContent {
    public WeiXinShareContent() {
    }

    public WeiXinShareContent(UMImage image) {
        setShareMedia(image);
    }
}
