package com.calbelio.app.ui.fragment;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.UMSocialServiceHelper;
import com.calbelio.app.base.BaseFragment;
import com.calbelio.app.dao.DatabaseHelper;
import com.calbelio.app.dao.entity.Message;
import com.calbelio.app.dao.entity.Session;
import com.calbelio.app.event.LogoutEvent;
import com.calbelio.app.event.MessageCountEvent;
import com.calbelio.app.model.MemberResponse;
import com.calbelio.app.model.MemberServiceResponse;
import com.calbelio.app.model.MemberServiceTrackType;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.prefs.MemberPrefs_;
import com.calbelio.app.ui.AboutUsActivity_;
import com.calbelio.app.ui.MemberCouponActivity_;
import com.calbelio.app.ui.MemberOrderActivity_;
import com.calbelio.app.ui.MemberPointActivity_;
import com.calbelio.app.ui.MemberRelationActivity_;
import com.calbelio.app.ui.MemberWalletActivity_;
import com.calbelio.app.ui.MessageActivity_;
import com.calbelio.app.ui.ServiceSelActivity_;
import com.calbelio.app.ui.ShareListActivity_;
import com.calbelio.app.ui.view.MyOfferService_Detail_Activity_;
import com.calbelio.app.ui.view.Server2FloorList_Activity_;
import com.calbelio.app.ui.widget.BadgeView;
import com.calbelio.app.util.AppUtils;
import com.calbelio.app.util.BadgeUtil;
import com.calbelio.app.util.Image;
import com.umeng.message.UmengRegistrar;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

/**
 * Profile screen: shows member details, the service label, store entries, and unread-message
 * badges counted from the local database.
 */
@EFragment(R.layout.fragment_my)
public class MyFragment extends BaseFragment {
    @ViewById
    BadgeView orderCount, walletCount, messageCount, updateCount;
    @ViewById
    TextView memberScore, memberDown, logout;
    @ViewById
    ImageView userHead, invite_code;
    @ViewById
    TextView userName;
    @ViewById(R.id.offerservice)
    TextView offerservice;
    @ViewById
    View store2, store2img, storeOrder, storeOrderImg;
    @OrmLiteDao(helper = DatabaseHelper.class)
    RuntimeExceptionDao<Message, Long> messageDao;
    @OrmLiteDao(helper = DatabaseHelper.class)
    RuntimeExceptionDao<Session, Long> sessionDao;

    @Pref
    MemberPrefs_ prefs;
    @SystemService
    NotificationManager notificationManager;
    private MemberServiceTrackType service = null;
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    private JSONObject json;
    private String serviceid;

    public MyFragment() {
        // Required empty public constructor
    }

    public static MyFragment newInstance() {
        MyFragment fragment = new MyFragment_();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @AfterViews
    void setupViews() {
        rebuildViews();
    }

    public void rebuildViews() {

        // Service details are fetched at most once per fragment instance, since the request stores
        // them in service. The label is set again just below and once more when the response
        // arrives.
        if (JyApplication.uid > 0 && JyApplication.serviceid > 0 && service == null) {
            loadServiceData();

        } else {
            offerservice.setText("我要提供服务");
        }


        if (AppUtils.isLogin(getActivity(), false)) {
            JyApplication.restoreUserData(getActivity());
            if (getActivity() != null)
                ((JyApplication) getActivity().getApplication()).sendBind();
            logout.setText("退出登录");
        } else {
            logout.setText("登录");
        }
        // Until service is known, a user with a service id sees the plain service label. The store
        // label appears only once the cached service has applyStore == 1.
        if (JyApplication.serviceid > 0) {
            if (service != null && service.applyStore == 1) {
                offerservice.setText("我的零售店");
            } else {
                offerservice.setText("我的服务");
            }
        } else {
            offerservice.setText("我要提供服务");
        }
        // INVISIBLE rather than GONE keeps the layout space reserved when the entries are hidden.
        storeOrder.setVisibility(JyApplication.serviceid > 0 ? View.VISIBLE : View.INVISIBLE);
        storeOrderImg.setVisibility(JyApplication.serviceid > 0 ? View.VISIBLE : View.INVISIBLE);


        store2.setVisibility(JyApplication.serviceType == 1 ? View.VISIBLE : View.INVISIBLE);
        store2img.setVisibility(JyApplication.serviceType == 1 ? View.VISIBLE : View.INVISIBLE);

        // The QR image is keyed by uid. Without a user, both images fall back to placeholders.
        if (JyApplication.uid > 0) {
            Glide.with(invite_code.getContext()).load(Image.toUri("http://www.app-host.example/img/qr/" + JyApplication.uid + ".png")).into(invite_code);
        } else {
            userHead.setImageResource(R.mipmap.ren);
            invite_code.setImageResource(R.mipmap.qrcode1);
        }
        // The checks above used the value from before this refresh. An unset preference yields 0.
        JyApplication.serviceid = prefs.serviceid().getOr(0L);
         /*UM 分享 */
        UMSocialServiceHelper.init(mController, getActivity());
        loadData();
    }

    void loadData() {
        // With no user id, no request is made and the member views keep whatever text they already
        // show.
        if (JyApplication.uid != 0) {
            Request request = new Request("/api/member/info");
            request.setShowProgressDialog(getActivity(), "正在查询资料，请稍候...");
            request.execute(new ResponseListener<MemberResponse>() {
                @Override
                public void onResponseEntity(int code, MemberResponse response) {
                    if (response.member != null) {
                        Glide.with(getActivity()).load(Image.toUri(response.member.head)).error(R.mipmap.ren).into(userHead);
                        userName.setText(response.member.name);
                        memberScore.setText("积分：" + String.valueOf(response.member.point));
                        memberDown.setText("圈子：" + String.valueOf(response.memberRelationCount));
                    }
                }
            });
        }
    }

    private void loadServiceData() {
        Request myofferservicequest = new Request("/api/member/memberservice/service");
        myofferservicequest.addParam("serviceId", (JyApplication.serviceid + ""));
        myofferservicequest.setShowProgressDialog(getActivity(), "正在读取数据，请稍候...");
        myofferservicequest.execute(new ResponseListener<MemberServiceResponse>() {
            @Override
            public void onResponseEntity(int code, MemberServiceResponse response) {
                // A null response leaves both service and the label unchanged.
                if (response != null) {
                    service = response.memberservice;
                    if (service != null && service.id > 0) {
                        if (service.applyStore == 1) {
                            offerservice.setText("我的零售店");
                        } else {
                            offerservice.setText("我的服务");
                        }
                    } else {
                        offerservice.setText("我要提供服务");
                    }
                }
            }
        });
    }

    @Click
    void memberScore(View view) {
        Intent intent = new Intent(getActivity(), MemberPointActivity_.class);
        startActivity(intent);
    }

    @Click
    void memberDown(View view) {
        Intent intent = new Intent(getActivity(), MemberRelationActivity_.class);
        intent.putExtra("id", JyApplication.uid);
        startActivity(intent);
    }


    @Click({R.id.invite_code, R.id.invite_code_title})
    void invite(View view) {
        if (getActivity() != null && AppUtils.isLogin(getActivity())) {
            Intent intent = new Intent(getActivity(), ShareListActivity_.class);
            startActivity(intent);
        }

    }

    @Click
    void grid4(View view) {
        if (getActivity() == null || !AppUtils.isLogin(getActivity()))
            return;
        Intent intent = new Intent(getActivity(), MemberWalletActivity_.class);
        startActivity(intent);
        // Marks type 6 messages read and clears the wallet badge after the wallet screen is
        // opened.
        updateRead(walletCount, 6);
    }

    @Click
    void grid5(View view) {
        if (getActivity() == null || !AppUtils.isLogin(getActivity()))
            return;
        Intent intent = new Intent(getActivity(), MemberCouponActivity_.class);
        startActivity(intent);
    }

    @Click
    void grid3(View view) {
        if (getActivity() == null || !AppUtils.isLogin(getActivity()))
            return;
        Intent intent = new Intent(getActivity(), MessageActivity_.class);
        startActivity(intent);
    }

    @Click
    void grid6(View view) {
        if (getActivity() == null || !AppUtils.isLogin(getActivity()))
            return;
        Intent intent = new Intent(getActivity(), MemberOrderActivity_.class);
        startActivity(intent);
        // Type 4 messages are the ones cleared by this entry.
        updateRead(orderCount, 4);
    }

    @Click
    void grid8(View view) {
        // Only users with a service id reach the store order list. The "store" extra marks that
        // mode.
        if (getActivity() == null || !(JyApplication.serviceid > 0) || !AppUtils.isLogin(getActivity()))
            return;
        Intent intent = new Intent(getActivity(), MemberOrderActivity_.class);
        intent.putExtra("store", "store");
        startActivity(intent);
    }

    @Click
    void grid9(View view) {
        // Only available for serviceType 1, and it opens the floor list with serviceType 2.
        if (JyApplication.serviceType == 1) {
            Server2FloorList_Activity_.intent(this).extra("serviceType", 2).start();
        }
    }

    @Click
    void grid1(View view) {
        if (getActivity() == null || !AppUtils.isLogin(getActivity()))
            return;

        // A user with a service id goes to its detail screen. Otherwise the user is sent to choose
        // a service.
        if (0 != JyApplication.serviceid) {
            Intent intent = new Intent(getActivity(), MyOfferService_Detail_Activity_.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), ServiceSelActivity_.class);
            startActivity(intent);
        }
    }

    @Click
    void logout(View view) {
        if (getActivity() == null || !AppUtils.isLogin(getActivity()))
            return;
        // User data is reset first, so every check after this point sees a logged-out user. The
        // views, badges, notifications and counters are then reset to the logged-out state.
        JyApplication.resetPrefs(getActivity());
        JyApplication.resetUserData();
        logout.setText("登录");
        offerservice.setText("我要提供服务");
        store2.setVisibility(View.INVISIBLE);
        store2img.setVisibility(View.INVISIBLE);
        storeOrder.setVisibility(View.INVISIBLE);
        storeOrderImg.setVisibility(View.INVISIBLE);
        service = null;
        userHead.setImageResource(R.mipmap.ren);
        invite_code.setImageResource(R.mipmap.qrcode1);
        userName.setText("");
        memberScore.setText("积分：-");
        memberDown.setText("圈子：-");
        userHead.setImageBitmap(null);
        messageCount.setBadgeCount(0);
        walletCount.setBadgeCount(0);
        orderCount.setBadgeCount(0);
        // cancel notifications
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        // Listeners and the launcher badge are told the total is now 0 before the logout event is
        // posted.
        MessageCountEvent messageCountEvent = new MessageCountEvent();
        messageCountEvent.count = 0;
        EventBus.getDefault().post(messageCountEvent);
        BadgeUtil.setBadgeCount(getActivity(), (int) messageCountEvent.count);
        EventBus.getDefault().post(new LogoutEvent());

        // The device token is sent to /api/bind/push only when one is registered. No listener is
        // passed.
        String device_token = UmengRegistrar.getRegistrationId(getActivity());
        if (!TextUtils.isEmpty(device_token)) {
            Request request = new Request("/api/bind/push");
            request.addParam("deviceToken", device_token);
            request.execute(null);
        }

    }

    @Click
    void grid7(View view) {
        if (getActivity() == null)
            return;
        Intent intent = new Intent(getActivity(), AboutUsActivity_.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the member and service requests and the badge query repeat each
        // time the screen returns.
        rebuildViews();
        loadMessage();

    }

    /**
     * Type 5 sets the update badge to 1 instead of incrementing it. Type 6 bumps the wallet badge
     * without a query. Any other type reloads all counts, but only while the fragment's menu is
     * visible.
     */
    public void onEventMainThread(Message entity) {
        Log.e("myapp", "MyFragment.onEventMainThread(Message");
        if (entity.type == 5) {
            updateCount.setBadgeCount(1);
        } else if (entity.type == 6) {
            walletCount.setBadgeCount(walletCount.getBadgeCount() + 1);
        } else if (isMenuVisible()) {
            loadMessage();
        }
    }

    public void loadMessage() {
        if (JyApplication.uid != 0) {
            try {
                GenericRawResults<String[]> grResults = null;
                try {
                    // Each row is [unread count, type], covering only the current user's sessions.
                    // If the query fails, grResults stays null and every badge is set to 0.
                    grResults = messageDao.queryRaw(
                            "select count(m.id), m.type from message_message m join message_session s  " +
                                    "on s.id = m.session_id where is_read = ? and s.user_id = ? group by m.type",
                            "0",
                            String.valueOf(JyApplication.uid));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int orderBadgeCount = 0, walletBadgeCount = 0, messageBadgeCount = 0;
                if (grResults != null) {
                    List<String[]> results = grResults.getResults();
                    if (results != null && !results.isEmpty()) {
                        // Type 4 counts toward both the order and message badges. For example,
                        // rows (3,4), (2,6) and (1,1) give wallet 2, order 3, message 4, and a
                        // posted total of 9.
                        for (String[] r : results) {
                            int type = Integer.parseInt(r[1]);
                            int unread = Integer.parseInt(r[0]);
                            if (type == 6) {
                                walletBadgeCount += unread;
                            } else {
                                if (type == 4) {
                                    orderBadgeCount += unread;
                                }
                                messageBadgeCount += unread;
                            }
                        }
                    }
                }
                messageCount.setBadgeCount(messageBadgeCount);
                walletCount.setBadgeCount(walletBadgeCount);
                orderCount.setBadgeCount(orderBadgeCount);

                MessageCountEvent messageCountEvent = new MessageCountEvent();
                messageCountEvent.count = orderBadgeCount + walletBadgeCount + messageBadgeCount;
                EventBus.getDefault().post(messageCountEvent);
                BadgeUtil.setBadgeCount(getActivity(), (int) messageCountEvent.count);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The update badge is not part of this total.
     */
    public int getMessageCount() {
        return messageCount.getBadgeCount() + walletCount.getBadgeCount() + orderCount.getBadgeCount();
    }

    void updateRead(BadgeView badge, int type) {
        // On API 23 and up, without write-settings permission the system settings screen is opened
        // with request code 1. Nothing is marked read and the badge stays as it is.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.System.canWrite(getActivity())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, 1);
                return;
            }
        }

        List<Session> sessionList = null;
        try {
            // Covers only the current user's sessions, newest first. A failed query or an empty
            // list returns without clearing the badge.
            sessionList = sessionDao.queryBuilder().orderBy("update_time", false).where().eq("user_id", JyApplication.uid).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (sessionList == null || sessionList.isEmpty())
            return;

        // One update runs per session. If one session's update fails, it is logged and the
        // remaining sessions are still updated.
        for (Session session : sessionList) {
            try {
                UpdateBuilder<Message, Long> statementBuilder = messageDao.updateBuilder();
                statementBuilder.updateColumnValue("is_read", 1);
                statementBuilder.where().eq("type", type).and().eq("session_id", session.id);
                statementBuilder.update();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        badge.setBadgeCount(0);

        MessageCountEvent messageCountEvent = new MessageCountEvent();
        // The total is recomputed from the badges after this one is cleared, not from the
        // database.
        messageCountEvent.count = walletCount.getBadgeCount() + orderCount.getBadgeCount() + messageCount.getBadgeCount();
        EventBus.getDefault().post(messageCountEvent);
        BadgeUtil.setBadgeCount(getActivity(), (int) messageCountEvent.count);
    }
}
