/*
 * Prepares the share panel for WeChat, WeChat Moments, QQ and QZone, opens it with per-platform
 * content, and reports successful shares to the server. init registers platform handlers on the
 * controller, adding each one only when its client app is installed. share sets content for all
 * four: WeChat targets wrap the URL in JyApplication.WeChat_URL, while QQ targets link to it
 * directly with a marker appended. Every completed share passes through reportSpread, which posts
 * only successes.
 */
package com.calbelio.app;

import android.app.Activity;

import com.calbelio.app.mymodel.MyFileUtils;
import com.calbelio.app.net.Request;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class UMSocialServiceHelper {

    public static void init(UMSocialService mController, Activity activity) {
        // Sets the panel order and removes the SINA and TENCENT entries.
        mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
        mController.getConfig().removePlatform(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);

        UMWXHandler wxHandler = new UMWXHandler(activity, JyApplication.WX_APP_ID, JyApplication.WX_APP_SECRET);
        // A handler is added to the SDK only when its client is installed.
        if (wxHandler.isClientInstalled()){
            wxHandler.addToSocialSDK();
        }
        // Moments uses a second WeChat handler with the same credentials, switched over by
        // setToCircle(true).
        UMWXHandler wxCircleHandler = new UMWXHandler(activity, JyApplication.WX_APP_ID, JyApplication.WX_APP_SECRET);
        if (wxCircleHandler.isClientInstalled()){
            wxCircleHandler.setToCircle(true);
            wxCircleHandler.addToSocialSDK();
        }

        // QQ and QZone both use the QQ credentials.
        UMQQSsoHandler qqHandler = new UMQQSsoHandler(activity, JyApplication.QQ_APP_ID, JyApplication.QQ_APP_SECRET);
        if (qqHandler.isClientInstalled()){
            qqHandler.addToSocialSDK();
        }
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity, JyApplication.QQ_APP_ID, JyApplication.QQ_APP_SECRET);
        if (qZoneSsoHandler.isClientInstalled()){
            qZoneSsoHandler.addToSocialSDK();
        }
    }

    public static void share(final Activity activity, final UMSocialService mController, final String title, final String intro, String img, String url) {
        // Passing a null listener is allowed; the wrapping callback checks for it.
        share(activity, mController, title, intro, img, url, null);
    }

    public static void share(final Activity activity, final UMSocialService mController, final String title, final String intro, String img, String url, final SocializeListeners.SnsPostListener listener) {
        // One image built from img is shared by all four contents.
        UMImage urlImage = new UMImage(activity, img);

        WeiXinShareContent wxShareContent = new WeiXinShareContent(urlImage);
        wxShareContent.setShareContent(intro);
        wxShareContent.setTitle(title);
        wxShareContent.setTargetUrl(JyApplication.WeChat_URL.replace("REDIRECT_URL", MyFileUtils.urlEncode(url+"&wx")));
        mController.setShareMedia(wxShareContent);

        CircleShareContent circleShareContent = new CircleShareContent(urlImage);
        // Moments gets title and intro joined by a comma as its title, e.g. "Sale, 50% off".
        circleShareContent.setTitle(title+", "+intro);
        circleShareContent.setShareContent(intro);
        circleShareContent.setTargetUrl(JyApplication.WeChat_URL.replace("REDIRECT_URL", MyFileUtils.urlEncode(url+"&wx")));
        mController.setShareMedia(circleShareContent);

        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(intro);
        qqShareContent.setTitle(title);
        // QQ and QZone link to the plain url with "&qq" appended, without the WeChat authorize
        // wrapper.
        qqShareContent.setTargetUrl(url+"&qq");
        qqShareContent.setShareMedia(urlImage);
        mController.setShareMedia(qqShareContent);

        QZoneShareContent qzoneShareContent = new QZoneShareContent();
        qzoneShareContent.setShareContent(intro);
        qzoneShareContent.setTitle(title);
        qzoneShareContent.setTargetUrl(url+"&qq");
        qzoneShareContent.setShareMedia(urlImage);
        mController.setShareMedia(qzoneShareContent);


        mController.openShare(activity, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
                if(listener!=null) {
                    listener.onStart();
                }
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, SocializeEntity socializeEntity) {

                // Reported before the caller's listener runs.
                reportSpread(share_media, i);

                // The caller's listener receives the same platform, status and entity.
                if(listener!=null) {
                    listener.onComplete(share_media, i, socializeEntity);
                }
            }
        });

    }

    /**
     * Reports a share that succeeded to the server as a spread event, with the platform's enum
     * name. Any other status reports nothing, and the response is not handled.
     */
    public static void reportSpread(SHARE_MEDIA platform, int status) {
        if (status != StatusCode.ST_CODE_SUCCESSED) {
            return;
        }
        Request request = new Request("/api/member/spread/add");
        // The event value is fixed; for Moments the platform sent is WEIXIN_CIRCLE.
        request.addParam("event", "fabao");
        request.addParam("platform", platform.name());
        request.execute(null);
    }
}
