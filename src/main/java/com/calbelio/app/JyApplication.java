/*
 * Starts app-wide libraries, keeps the signed-in member's state in static fields, and turns pushed
 * or event-bus messages into stored chat sessions and notifications. onCreate loads the version
 * and stored uid, initializes density, Volley and EventBus, wires the push handlers and binds the
 * device token. A custom push whose JSON type is 1 goes to handelMessage, which parses the nested
 * message and calls saveMessage; onEvent does the same for a MessageEvent. saveMessage finds or
 * creates the Session for the peer and current uid, stores the message, posts it on EventBus and
 * calls notify.
 */
package com.calbelio.app;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyLog;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.calbelio.app.dao.DatabaseHelper;
import com.calbelio.app.dao.entity.Message;
import com.calbelio.app.dao.entity.Session;
import com.calbelio.app.event.MessageEvent;
import com.calbelio.app.model.MessageUser;
import com.calbelio.app.net.Request;
import com.calbelio.app.prefs.MemberPrefs_;
import com.calbelio.app.ui.MemberCouponActivity_;
import com.calbelio.app.ui.MemberWalletActivity_;
import com.calbelio.app.ui.MessageListActivity_;
import com.calbelio.app.ui.OrderViewActivity_;
import com.calbelio.app.ui.SplashActivity;
import com.calbelio.app.util.AppUtils;
import com.tencent.bugly.Bugly;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.entity.UMessage;

import de.greenrobot.event.EventBus;

import java.util.List;

import me.k.lib.Application;
import me.k.lib.net.VolleyClient;
import me.k.lib.util.DensityUtil;
import me.k.lib.util.LogUtils;
import me.k.lib.util.PackageUtils;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.json.JSONException;
import org.json.JSONObject;

@EApplication
public class JyApplication extends Application {
    public static boolean offerservice = false;
    public static String username = "";
    public static String head = "";
    /**
     * Process-wide member state. onCreate sets uid from preferences, restoreUserData reloads these
     * fields and resetUserData clears them; a uid of 0 means nobody is signed in for sendBind and
     * saveMessage.
     */
    public static long uid;
    public static long serviceid;
    public static int serviceType;
    public static long myStoreid;
    public static long sessionId;
    public static String cityname = "广州";
    public static String cityname_sel = "";
    public static long provinceid_sel = 0;
    public static long cityid_sel = 0;
    public static double lat;
    public static double lng;
    public static int ver;
    /**
     * Set by JyApplication_.init_ before this onCreate runs; if DAO creation failed the field
     * stays null and saveMessage's calls fail inside its catch.
     */
    @OrmLiteDao(helper = DatabaseHelper.class)
    RuntimeExceptionDao<Message, Long> messageDao;
    @OrmLiteDao(helper = DatabaseHelper.class)
    RuntimeExceptionDao<Session, Long> sessionDao;

    public static String WX_APP_ID = "YOUR_WX_APP_ID";
    public static String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

    public static String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static String QQ_APP_SECRET = "YOUR_QQ_APP_SECRET";

    public static String WeChat_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Built once at class initialization from WeChat_APP_ID, so later changes to that field are
     * not reflected; share replaces the REDIRECT_URL token with an encoded target on each call.
     */
    public static String WeChat_URL = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=" +WeChat_APP_ID+"&redirect_uri=REDIRECT_URL&response_type=code&scope=snsapi_userinfo&state=123#wechat_redirect";

    @Override
    public void onCreate() {
        super.onCreate();

        debug = false;

        ver = PackageUtils.getVersionCode(this);
        MemberPrefs_ prefs = new MemberPrefs_(this);
        // uid has to be loaded before sendBind at the end of this method, which binds only when
        // uid is positive.
        uid = prefs.id().get();

        DensityUtil.init(this);
        VolleyClient.init(this);
        // Registration makes onEvent(MessageEvent) receive posted MessageEvents on the posting
        // thread, by EventBus's onEvent naming convention.
        EventBus.getDefault().register(this);

        VolleyLog.DEBUG = debug;

        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(false);
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
            }
        };
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, UMessage uMessage) {

                // Only custom payloads whose JSON has type 1 are handled, e.g.
                // {"type":1,"json":{...}}. A missing type reads as 0 and is ignored, and malformed
                // JSON is printed and dropped.
                if (!TextUtils.isEmpty(uMessage.custom)) {
                    try {
                        JSONObject jsonObject = new JSONObject(uMessage.custom);
                        int messageType = jsonObject.optInt("type", 0);
                        if (messageType == 1) {
                            handelMessage(getApplicationContext(), jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
        mPushAgent.setMessageHandler(messageHandler);
        // The token is sent both when registration reports a device token and once directly at the
        // end of onCreate.
        mPushAgent.setRegisterCallback(new IUmengRegisterCallback() {
            @Override
            public void onRegistered(String deviceToken) {
                sendBind();
            }
        });
        mPushAgent.enable();
        sendBind();

        /** 收集崩溃日志   */
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }


    /**
     * Reloads the static member fields only when AppUtils.isLogin(activity, false) is true, and
     * absent keys fall back to 0 or "". lat and lng are stored as text, so a non-numeric value
     * makes Double.parseDouble throw NumberFormatException.
     */
    public static void restoreUserData(final Activity activity) {
        if (AppUtils.isLogin(activity, false)) {
            MemberPrefs_ prefs = new MemberPrefs_(activity);

            uid = prefs.id().getOr(0l);
            username = prefs.username().getOr("");
            serviceid = prefs.serviceid().getOr(0l);
            serviceType = prefs.serviceType().getOr(0);
            myStoreid = prefs.myStoreid().getOr(0l);
            head = prefs.head().getOr("");
            cityname = prefs.cityname().getOr("");
            lat = Double.parseDouble(prefs.lat().getOr("0"));
            lng = Double.parseDouble(prefs.lng().getOr("0"));
        }
    }

    /**
     * Clears only the in-memory fields, leaving cityname empty rather than at its initial value;
     * resetPrefs clears the stored copy.
     */
    public static void resetUserData() {
        uid = 0;
        username = "";
        serviceid = 0;
        myStoreid = 0;
        serviceType = 0;
        head = "";
        cityname = "";
        lat = 0;
        lng = 0;
    }

    /**
     * Removes the stored member keys, including data, which restoreUserData does not read;
     * cityname, lat and lng stay stored.
     */
    public static void resetPrefs(final Activity activity){
        MemberPrefs_ prefs = new MemberPrefs_(activity);
        prefs.id().remove();
        prefs.serviceid().remove();
        prefs.head().remove();
        prefs.data().remove();
        prefs.myStoreid().remove();
        prefs.serviceType().remove();
        prefs.username().remove();

    }

    /**
     * The registration id is logged whatever the login state, but it is posted to /api/bind/push
     * only when uid > 0, uncached, and no response is handled here.
     */
    public void sendBind(){
        String device_token = UmengRegistrar.getRegistrationId(getApplicationContext());
        LogUtils.d("deviceToken: " + device_token);

        if(uid>0) {
            Request request = new Request("/api/bind/push");
            request.setCacheable(false);
            request.addParam("deviceToken", device_token);
            request.execute(null);
        }
    }

    /**
     * Payloads without a json key are ignored. The nested object is re-serialized and parsed by
     * fastjson into a Message, and any failure is printed rather than thrown.
     */
    @Background
    void handelMessage(Context context, JSONObject jsonObject) {
        try {
            if (jsonObject.has("json")) {
                JSONObject messageData = jsonObject.getJSONObject("json");
                Message message = JSON.parseObject(messageData.toString(), Message.class);
                saveMessage(context, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the application, so saves from the background push path and from onEvent run
     * one at a time and cannot both create the same session.
     */
    private synchronized void saveMessage(Context context, Message message) {
        try {
            MessageUser sender = message.sender;
            MessageUser receiver = message.receiver;

            if (sender == null || receiver == null) {
                return;
            }

            // uid is read once so the whole save uses one value; 0 means no signed-in user and the
            // message is dropped.
            long userId = uid;
            if (userId == 0) {
                return;
            }
            long sessionId;
            int mtype;
            // Direction decides the session key. With uid 10, sender 5 and receiver 10 the message
            // is incoming (mType 3, session 5); with sender 10 and receiver 7 it is outgoing
            // (mType 2, session 7).
            if (receiver.id == userId) {
                mtype = 3;
                sessionId = sender.id;
            } else {
                mtype = 2;
                sessionId = receiver.id;
            }

            // Finds the session by peer id and user id and uses the first match, or a new Session
            // when none exists.
            List list = sessionDao.queryBuilder().where().eq("session_id", sessionId).and().eq("user_id", userId).query();
            Session session = null;
            if (list == null || list.isEmpty()) {
                session = new Session();
            } else {
                session = (Session) list.get(0);
            }
            session.uId = userId;
            session.sId = sessionId;
            if (receiver.id == userId) {
                session.name = sender.name;
                session.head = sender.head;
            } else {
                session.name = receiver.name;
                session.head = receiver.head;
            }
            // The session is stored before the message so that the message's session reference
            // points at a saved row.
            sessionDao.createOrUpdate(session);

            message.mType = mtype;
            // Messages of type 2 are saved as already read, and the check below does not notify
            // for them.
            message.isRead = message.type==2 ? 1 : 0;
            message.session = session;
            messageDao.createOrUpdate(message);

            // last_view_id is set only while it is still 0, so it holds the id of the first
            // message saved after that.
            if (session.last_view_id == 0l) {
                session.last_view_id = message.id;
            }
            session.message = message;
            session.updateTime = System.currentTimeMillis();
            // A second update records the latest message and time, now that the message has been
            // stored.
            sessionDao.update(session);

            EventBus.getDefault().post(message);

            // JyApplication.sessionId is qualified because the local sessionId shadows it. It is
            // compared with the stored session's own id, not with the peer id, and a match
            // suppresses the notification.
            if( message.type!=2 && session.id!=JyApplication.sessionId ) {
                notify(context, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UiThread
    public void notify(Context context, Message message) {
        NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentTitle(
                !TextUtils.isEmpty(message.title)? message.title : String.format("%s", context.getApplicationInfo()
                        .loadLabel(context.getPackageManager())))
                .setTicker(message.content)
                .setContentText(message.content)
                .setSmallIcon(R.mipmap.calbelio)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.calbelio));
        int defaults = 0;
        defaults |= Notification.DEFAULT_SOUND;
        mBuilder.setDefaults(defaults);

        Intent resultIntent = null;
        try {
            switch (message.type){
                case 4:/** 消费提醒,跳转订单*/
                    resultIntent = new Intent(context, OrderViewActivity_.class);
                    // A time-based data URI makes each Intent distinct for PendingIntent matching,
                    // so request code 0 with FLAG_UPDATE_CURRENT doesn't overwrite another
                    // notification's extras.
                    resultIntent.setData(Uri.parse("ouj_push://"+System.currentTimeMillis()));
                    // Type 4 needs message.json to hold a decimal order id; anything else throws
                    // NumberFormatException and falls back to SplashActivity.
                    long id = Long.parseLong(message.json);
                    resultIntent.putExtra("id", id);
                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                case 6:/** 我的钱包*/
                    resultIntent = new Intent(context, MemberWalletActivity_.class);
                    resultIntent.setData(Uri.parse("ouj_push://"+System.currentTimeMillis()));
                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                case 7:/** 优惠券*/
                    resultIntent = new Intent(context, MemberCouponActivity_.class);
                    resultIntent.setData(Uri.parse("ouj_push://"+System.currentTimeMillis()));
                    resultIntent.putExtra("tab", 1);
                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                default:
                    resultIntent = new Intent(context, MessageListActivity_.class);
                    resultIntent.setData(Uri.parse("ouj_push://"+System.currentTimeMillis()));
                    // A null message.session throws here and also falls back to SplashActivity.
                    resultIntent.putExtra("sessionId", message.session.id);
                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultIntent = new Intent(context, SplashActivity.class);
            resultIntent.setData(Uri.parse("ouj_push://"+System.currentTimeMillis()));
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);
        Notification noti = mBuilder.build();
        try {
            // The session id cast to int is the notification id, so a newer message in the same
            // session replaces the previous notification.
            nm.notify((int) message.session.id, noti);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs saveMessage on the thread that posted the MessageEvent, giving it the same storage and
     * notification handling as pushed messages.
     */
    public void onEvent(MessageEvent event) {
        saveMessage(getApplicationContext(), event.message);
    }
}
