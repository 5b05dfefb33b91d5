// Stand-in for the Umeng social SDK 4.x (WeChat timeline share content): not the real SDK.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.ShareContent;
import com.umeng.socialize.media.UMImage;

public class CircleShareContent extends ShareContent {
    public CircleShareContent() {
    }

    public CircleShareContent(UMImage image) {
        setShareMedia(image);
    }
}
