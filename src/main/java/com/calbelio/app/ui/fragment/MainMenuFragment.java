package com.calbelio.app.ui.fragment;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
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
import com.calbelio.app.model.MemberServiceResponse;
import com.calbelio.app.model.MemberServiceTrackType;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.prefs.MemberPrefs_;
import com.calbelio.app.ui.AboutUsActivity_;
import com.calbelio.app.ui.MemberCouponActivity_;
import com.calbelio.app.ui.MemberOrderActivity_;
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

import me.k.lib.util.PackageUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

/**
 * Annotation processing generates MainMenuFragment_, which injects the views, prefs, DAOs and
 * click handlers, so instances must be created through newInstance rather than with new
 * MainMenuFragment().
 */
@EFragment(R.layout.fragment_main_menu)
public class MainMenuFragment extends BaseFragment {

    /**
     * get instance of the class.
     */
    public static MainMenuFragment newInstance() {
        // Returns the generated subclass so the annotated fields are filled in. The arguments
        // bundle is empty but still set.
        MainMenuFragment fragment = new MainMenuFragment_();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @ViewById
    BadgeView walletCount;
    @ViewById
    BadgeView orderCount;
    @ViewById
    BadgeView updateCount;
    @ViewById
    TextView currentVersion;
    @Pref
    MemberPrefs_ prefs;
    @SystemService
    NotificationManager notificationManager;
    @ViewById
    BadgeView messageCount;
    @ViewById(R.id.offerservice)
    TextView offerservice;

    private MemberServiceTrackType service = null;

    private JSONObject json;

    private String serviceid;

    @ViewById
    ImageView invite_code;

    @ViewById
    TextView logout;

    @ViewById
    View store2;

    @ViewById
    View storeOrder;

    @OrmLiteDao(helper = DatabaseHelper.class)
    RuntimeExceptionDao<Message, Long> messageDao;
    @OrmLiteDao(helper = DatabaseHelper.class)
    RuntimeExceptionDao<Session, Long> sessionDao;

    @Override
    public void onStart() {
        super.onStart();
        // The service record is fetched at most once while it stays non-null, and only for a
        // logged-in user who has a service id. Logging out clears it so the next user fetches
        // again.
        if(JyApplication.uid > 0 && JyApplication.serviceid > 0 && service == null) {
            loadServiceData();
        }

        if (AppUtils.isLogin(getActivity(), false)) {
            JyApplication.restoreUserData(getActivity());
            if (getActivity() != null)
                ((JyApplication) getActivity().getApplication()).sendBind();
            logout.setText("退出登录");
        } else {
            logout.setText("登录");
        }

        // The label depends on serviceid and, once loaded, on applyStore == 1. Until the request
        // returns, a service owner sees the general service label.
        if (JyApplication.serviceid > 0) {
            if (service != null && service.applyStore == 1) {
                offerservice.setText("我的零售店");
            } else {
                offerservice.setText("我的服务");
            }
        } else {
            offerservice.setText("我要提供服务");
        }

        storeOrder.setVisibility(JyApplication.serviceid > 0 ? View.VISIBLE : View.GONE);
        store2.setVisibility(JyApplication.serviceType == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs when the view is created, before onStart, so the serviceid read from prefs here is
     * already set when onStart checks it.
     */
    @AfterViews
    void setupViews() {
        if(JyApplication.uid > 0){
                // A logged-in user gets a QR image built from the uid. Everyone else gets the
                // bundled placeholder.
                Glide.with(invite_code.getContext())
                        .load(Image.toUri("http://www.qrhost.example/img/qr/"+JyApplication.uid+".png"))
                        .into(invite_code);

        }else{
            invite_code.setImageResource(R.mipmap.qrcode1);
        }

        // Defaults to 0 when nothing is stored, which every check here treats as "no service".
        JyApplication.serviceid = prefs.serviceid().getOr(0L);
        currentVersion.setText(String.format("当前版本v%s", PackageUtils.getVersion(getActivity())));
        //init share
        UMSocialServiceHelper.init(mController, getActivity());
    }

    private void loadServiceData() {
        Request myofferservicequest = new Request("/api/member/memberservice/service");

        myofferservicequest.addParam("serviceId", "" + JyApplication.serviceid);
        myofferservicequest.setShowProgressDialog(getActivity(), "正在读取数据，请稍候...");
        myofferservicequest.execute(new ResponseListener<MemberServiceResponse>() {
            @Override
            public void onResponseEntity(int tag, MemberServiceResponse response) {
                // A null response leaves the label unchanged. A null service or an id of 0 or less
                // falls back to the label for offering a service.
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

    @Click({R.id.invite, R.id.invite_code})
    void invite(View view) {
        if (getActivity() != null && AppUtils.isLogin(getActivity())) {
            Intent intent = new Intent(getActivity(), ShareListActivity_.class);
            startActivity(intent);
        };
    }

    @Click
    void store2(View view) {
        Server2FloorList_Activity_.intent(this).extra("serviceType", 2).start();
    }

    @Click
    void wallet(View view) {
        if (getActivity() != null && AppUtils.isLogin(getActivity())) {
            Intent intent = new Intent(getActivity(), MemberWalletActivity_.class);
            startActivity(intent);
            updateRead(walletCount,6);
        }
    }

    @Click
    void coupon(View view) {
        if (getActivity() != null && AppUtils.isLogin(getActivity())) {
            Intent intent = new Intent(getActivity(), MemberCouponActivity_.class);
            startActivity(intent);
        }
    }

    @Click
    void message(View view) {
        if (getActivity() != null && AppUtils.isLogin(getActivity())) {
            Intent intent = new Intent(getActivity(), MessageActivity_.class);
            startActivity(intent);
        }
    }

    @Click
    void myOrder(View view) {
        if (getActivity() != null && AppUtils.isLogin(getActivity())) {
            Intent intent = new Intent(getActivity(), MemberOrderActivity_.class);
            startActivity(intent);
            updateRead(orderCount,4);
        }
    }

    @Click
    void storeOrder(View view) {
        if (getActivity() != null && AppUtils.isLogin(getActivity())) {
            Intent intent = new Intent(getActivity(), MemberOrderActivity_.class);
            intent.putExtra("store", "store");
            startActivity(intent);
        }
    }

    @Click
    void offerservice(View view) {
        if (getActivity() != null && AppUtils.isLogin(getActivity())) {
            if (0L != JyApplication.serviceid) {
                Intent intent = new Intent(getActivity(), MyOfferService_Detail_Activity_.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), ServiceSelActivity_.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Clears every piece of per-user state this screen shows: login label, service label, store
     * entries, cached service, QR image, badges, notifications and the launcher badge. Other
     * screens are told through a zero count event and a LogoutEvent.
     */
    @Click
    void logout(View view) {
        if (getActivity() != null && AppUtils.isLogin(getActivity())) {
            JyApplication.resetPrefs(getActivity());
            JyApplication.resetUserData();
            logout.setText("登录");
            offerservice.setText("我要提供服务");
            store2.setVisibility(View.GONE);
            storeOrder.setVisibility(View.GONE);
            service = null;
            invite_code.setImageResource(R.mipmap.qrcode1);
            messageCount.setBadgeCount(0);
            walletCount.setBadgeCount(0);
            orderCount.setBadgeCount(0);
            if(notificationManager != null) {
                notificationManager.cancelAll();
            }
            MessageCountEvent event = new MessageCountEvent();
            event.count = 0;
            EventBus.getDefault().post(event);
            BadgeUtil.setBadgeCount(getActivity(), (int) event.count);

            EventBus.getDefault().post(new LogoutEvent());

            // The push device token is sent only when one is registered. The request has no
            // listener, so its result is ignored.
            String device_token = UmengRegistrar.getRegistrationId(getActivity());
            if(!TextUtils.isEmpty(device_token)) {
                Request request = new Request("/api/bind/push");
                request.addParam("deviceToken", device_token);
                request.execute(null);
            }
        }
    }

    @Click
    void update(View view) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), AboutUsActivity_.class);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadMessage();
        // Same guard as onStart, so a service that failed to load is retried on every resume.
        if(JyApplication.uid > 0 && JyApplication.serviceid > 0 && service == null) {
            loadServiceData();
        }
        if (JyApplication.serviceid > 0) {
            if (service != null && service.applyStore == 1) {
                offerservice.setText("我的零售店");
            } else {
                offerservice.setText("我的服务");
            }
        } else {
            offerservice.setText("我要提供服务");
        }

        storeOrder.setVisibility(JyApplication.serviceid > 0 ? View.VISIBLE : View.GONE);
        if(JyApplication.uid > 0){
            Glide.with(invite_code.getContext())
                    .load(Image.toUri("http://www.qrhost.example/img/qr/"+JyApplication.uid+".png"))
                    .into(invite_code);

        }else{
            invite_code.setImageResource(R.mipmap.qrcode1);
        }
    }

    /**
     * greenrobot EventBus calls methods with this name on the main thread for each posted Message.
     * Type 5 sets the update badge to 1 rather than counting. Type 6 bumps the wallet badge in
     * memory without reading the database. Any other type recounts from the database, and only
     * while this menu is visible.
     */
    public void onEventMainThread(Message message) {
        if (message.type == 5) {
            updateCount.setBadgeCount(1);
        } else if (message.type == 6) {
            walletCount.setBadgeCount(walletCount.getBadgeCount() + 1);
        } else if (this.isMenuVisible()) {
            loadMessage();
        }
    }

    public void loadMessage() {
        // With no logged-in user the badges keep their current values.
        if (JyApplication.uid == 0) return;
        try {
            GenericRawResults<String[]> rawResults = null;
            try {
                // Counts unread messages of the current user's sessions, one row per type, as
                // {count, type} strings.
                rawResults = messageDao.queryRaw("select count(m.id), m.type from message_message m " +
                                "join message_session s  on s.id = m.session_id where is_read = ? and s.user_id = ? group by m.type",
                        "0", String.valueOf(JyApplication.uid));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the query fails, rawResults stays null and all three badges are reset to 0.
            int walletNumber = 0;
            int orderNumber = 0;
            int messageNumber = 0;
            if (rawResults != null) {
                List<String[]> list = rawResults.getResults();
                if (list != null && !list.isEmpty()) {
                    // Type 6 counts only toward the wallet. Type 4 counts toward both order and
                    // message. Every other type counts toward message. Example: rows (3,6), (2,4),
                    // (5,1) give wallet 3, order 2, message 7, and a posted total of 12.
                    for (String[] strings : list) {
                        int type = Integer.parseInt(strings[1]);
                        int number = Integer.parseInt(strings[0]);
                        if(type == 6){
                            walletNumber += number;
                            continue;
                        }
                        if(type == 4){
                            orderNumber += number;
                        }
                        messageNumber += number;
                    }
                }
            }
            messageCount.setBadgeCount(messageNumber);
            walletCount.setBadgeCount(walletNumber);
            orderCount.setBadgeCount(orderNumber);
            MessageCountEvent event = new MessageCountEvent();
            event.count = messageNumber + walletNumber + orderNumber;
            EventBus.getDefault().post(event);
            BadgeUtil.setBadgeCount(getActivity(), (int) event.count);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums the same three badges as the posted total. The update badge is not included.
     */
    public int getMessageCount(){
        return messageCount.getBadgeCount() + walletCount.getBadgeCount() + orderCount.getBadgeCount();
    }

    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    /**
     * Marks the user's messages of the given type as read and clears the given badge.
     *
     * @param textView badge to clear
     * @param type     message type
     */
    void updateRead(BadgeView textView, int type) {
        // On Android 6.0 and later, without permission to write system settings, this opens that
        // settings screen and returns. Nothing is marked read and the badge is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getActivity())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, 1);
                return;
            }
        }
        List<Session> queryForAll = null;
        try {
            queryForAll = sessionDao.queryBuilder().orderBy("update_time", false).where().eq("user_id", JyApplication.uid).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // No sessions for this user means nothing is marked read and the badge is not cleared.
        if (queryForAll == null || queryForAll.isEmpty()) {
            return;
        }
        // Each session is updated on its own, so one failing update is logged and the rest still
        // run.
        for (Session session : queryForAll) {
            try {
                UpdateBuilder<Message, Long> updateBuilder = messageDao.updateBuilder();
                updateBuilder.updateColumnValue("is_read", 1);
                updateBuilder.where().eq("type", type).and().eq("session_id", session.id);
                updateBuilder.update();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // The total is recomputed from the in-memory badges after clearing this one, not re-read
        // from the database.
        textView.setBadgeCount(0);
        MessageCountEvent event = new MessageCountEvent();
        event.count = walletCount.getBadgeCount() + orderCount.getBadgeCount() + messageCount.getBadgeCount();
        EventBus.getDefault().post(event);
        BadgeUtil.setBadgeCount(getActivity(), (int) event.count);
    }
}
