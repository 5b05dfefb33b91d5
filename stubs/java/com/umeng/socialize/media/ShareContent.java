// Stand-in for the Umeng social SDK 4.x (common part of the per-platform share contents): not the real SDK.
package com.umeng.socialize.media;

public class ShareContent {
    public String text;
    public String title;
    public String targetUrl;
    public UMImage image;

    public void setShareContent(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setShareMedia(UMImage image) {
        this.image = image;
    }
}
