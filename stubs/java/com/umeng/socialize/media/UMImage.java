// Stand-in for the Umeng social SDK 4.x (share image): not the real SDK.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
