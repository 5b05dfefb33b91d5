// Stand-in for the Umeng social SDK 4.x (UMSocialService): not the real SDK. openShare lists the
// configured platforms; the one picked reports a completed share (status 200). Sign-in has no
// WeChat/QQ client to use and reports an error; nothing is sent anywhere.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.ShareContent;

import java.util.List;

public class UMSocialService {
    private final SocializeConfig config = new SocializeConfig();
    private final SocializeEntity entity;

    UMSocialService(String descriptor) {
        entity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return config;
    }

    /**
     * Drops the content in this stub; the SDK shares it on the picked platform.
     */
    public void setShareMedia(ShareContent content) {
    }

    public void openShare(Activity activity, final SocializeListeners.SnsPostListener listener) {
        final List<SHARE_MEDIA> platforms = config.getPlatforms();
        String[] names = new String[platforms.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = platforms.get(i).name();
        }
        new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onStart();
                    listener.onComplete(platforms.get(which), StatusCode.ST_CODE_SUCCESSED, entity);
                }
            }
        }).show();
    }

    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        listener.onError(new SocializeException("no " + platform + " client installed"), platform);
    }

    /**
     * Answers at once with -1 and no info here; the SDK fetches the user's profile from the
     * platform.
     */
    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        listener.onComplete(-1, null);
    }
}
