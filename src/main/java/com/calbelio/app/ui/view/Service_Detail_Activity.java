/*
 * Shows the detail page for one listing passed in as the chid extra and lets the signed-in user
 * act on it. setupViews fills every view from chid, picks store-style or service-style labels from
 * applyStore, and fires up to three background requests: one logs the view, one loads the owner's
 * moment images into a grid, and one loads the owner's products to set up the booking button.
 * onClick handles every tap through one switch on the view id. The follow, approval and tread
 * flags are read from comma-separated id lists and flipped only after a successful request.
 * onRestart refetches the listing and runs setupViews again, so the whole page is rebuilt from the
 * new data.
 */
package com.calbelio.app.ui.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.UMSocialServiceHelper;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.dao.entity.Message;
import com.calbelio.app.event.MessageEvent;
import com.calbelio.app.model.CustomCallDialogType;
import com.calbelio.app.model.CustomCallDialogTypeResponse;
import com.calbelio.app.model.MemberServiceResponse;
import com.calbelio.app.model.MemberServiceTrackType;
import com.calbelio.app.model.MessageResponse;
import com.calbelio.app.model.MyCustomCallDialog;
import com.calbelio.app.model.ServerTrack;
import com.calbelio.app.model.ServiceNewsType;
import com.calbelio.app.model.ServiceNewsTypeResponse;
import com.calbelio.app.model.ServiceUpDownTypeResponse;
import com.calbelio.app.model.Service_dIconShowPopUpWindow;
import com.calbelio.app.mymodel.Distance;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.prefs.MemberPrefs_;
import com.calbelio.app.ui.MessageListActivity_;
import com.calbelio.app.ui.OrderActivity_;
import com.calbelio.app.ui.StoreActivity_;
import com.calbelio.app.util.AppUtils;
import com.calbelio.app.util.Image;
import com.calbelio.app.util.MapUtils;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * AndroidAnnotations generates the Service_Detail_Activity_ subclass from this class. That
 * subclass inflates activity_servicedetail, injects the extras, views and prefs, and then calls
 * setupViews.
 */
@EActivity(R.layout.activity_servicedetail)
public class Service_Detail_Activity extends BaseToolbarActivity implements View.OnClickListener {

    /**
     * Shared scratch Intent for several onClick cases; each case builds a new one before using it,
     * so no extras carry over between taps.
     */
    private Intent intent;
    /**
     * The listing being shown. setupViews and onClick use it without a null check, so the caller
     * must always supply it. loadData later replaces it with a fresh copy from the server.
     */
    @Extra
    MemberServiceTrackType chid;
    /**
     * Call and message buttons, plus two badges: service_detail_sm follows chid.isDoor and
     * service_detail_v follows chid.isAudit.
     */
    @ViewById
    ImageView service_detail_call,service_detail_msg,service_detail_sm,service_detail_v;
    @ViewById
    CircleImageView service_detail_icon;
    @ViewById
    FrameLayout service_detail_news_layout,service_detail_content_layout;
    @ViewById
    TextView service_detail_name,service_detail_ower,service_detail_type,comment_score1,comment_score2,comment_score3,
            newslab,service_checkin,service_detail_recommend,service_detail_hits,
            service_detail_up,service_detail_down,service_detail_follow,service_detail_newscount,
            service_detail_distance,service_detail_address,service_detail_address_send,service_detail_date,
            service_detail_content,service_detail_content_s,comment_lab1,comment_lab2,comment_lab3,
            service_detail_pricedesc,service_detail_pdimg1,service_detail_notaudit;
    /**
     * service_detail_pricelayout is shown only in the service branch when a price description
     * exists. service_detail_pd_layout holds the booking or store button set up by the product
     * request.
     */
    @ViewById LinearLayout service_detail_pricelayout,service_detail_pd_layout,service_detail_divide,service_detail_recommend_bt;
    @ViewById View service_detail_pricediv,service_detail_pd_div,service_detail_news_div,service_detail_content_div;
    @ViewById RelativeLayout service_detail_recommend_lay;
    @ViewById ImageView service_detail_content_u;
    @ViewById(R.id.myofferservice_workingDate_1)
    TextView workingDate_1;
    @ViewById(R.id.myofferservice_workingDate_2)
    TextView workingDate_2;
    @ViewById(R.id.myofferservice_workingDate_3)
    TextView workingDate_3;
    @ViewById(R.id.myofferservice_workingDate_4)
    TextView workingDate_4;
    @ViewById(R.id.myofferservice_workingDate_5)
    TextView workingDate_5;
    @ViewById(R.id.myofferservice_workingDate_6)
    TextView workingDate_6;
    @ViewById(R.id.myofferservice_workingDate_7)
    TextView workingDate_7;
    /**
     * workingDatelay1 holds a single free-text working-date line for the store branch.
     * workingDatelay2 holds the seven colour cells used by the service branch.
     */
    @ViewById(R.id.service_workingDatelay1)
    LinearLayout workingDatelay1;
    @ViewById
    LinearLayout service_detail_news;
    @ViewById(R.id.service_workingDate1)
    TextView workingDate1;
    @ViewById(R.id.service_workingDatelay2)
    LinearLayout workingDatelay2;
    @ViewById(R.id.service_workingDatediv1)
    View workingDatediv1;
    @ViewById(R.id.service_workingDatediv2)
    View workingDatediv2;
    /**
     * Copy of chid.workingDate, read one character per weekday cell in the service branch.
     */
    private String workingDatestr;
    /**
     * Passed to Distance.GetDistance together with the listing's coordinates to build the distance
     * text.
     */
    @Pref
    MemberPrefs_ prefs;
    /**
     * Whether the current uid appears in chid.hitsIds, approvalIds and treadIds. They decide the
     * button labels and whether a tap sends a request. setupViews sets them; successful responses
     * flip them locally.
     */
    private boolean follow,approval,tread;
    /**
     * service_id comes from chid.id and member_id from chid.member.id, each falling back to 0. A
     * member_id of 0 skips the moment and product requests and blocks messaging and sending a
     * location.
     */
    private long service_id,member_id;
    private StringBuilder bf;
    /**
     * Moments returned by /api/membermoment/list. They are forwarded to the news screen, whose
     * click listener is only attached after this field has been set.
     */
    private ArrayList<ServiceNewsType> membermoment;
    private String largeurl;
    private Date datastr;
    /**
     * The row that grid cells are currently being added to; a new one is started at every third
     * image.
     */
    private LinearLayout newlayout;
    /**
     * Full image URLs of the first moment, at most three, padded with empty strings to fill the
     * row.
     */
    private ArrayList<String> largeurllist;
    /**
     * Whether the full description is expanded. It survives reruns of setupViews, so a reload
     * keeps the user's choice.
     */
    private boolean showContent=false;
    /**
     * "1" selects the store-style layout and anything else the service-style layout. It also picks
     * the company field and dialog wording in onClick.
     */
    private String store="";
    /**
     * Always overwritten in setupViews with the title for the chosen branch, whatever the caller
     * passed.
     */
    @Extra
    String title;

    @Override
    public int getToolbarInflateMenu() {
        return R.menu.menu_service_detail;
    }
    /**
     * Shares only when the user is logged in, the item is the share action and chid is set. The
     * title joins name and ower, and the link carries JyApplication.uid so the share can be traced
     * back to the sharer. Every menu item, shared or not, still reaches super.onMenuItemClick.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (AppUtils.isLogin(getActivity())) {
            if (menuItem.getItemId() == R.id.action_share) {
                if (chid != null) {
                    String targetUrl = String.format("http://www.app.example/invite/u?uid=%d&type=%s", JyApplication.uid, "1");
                    UMSocialServiceHelper.share(getActivity(), mController, chid.name + " " + chid.ower, chid.info, Image.toUri(chid.icon), targetUrl);
                }
            }
        }
        return super.onMenuItemClick(menuItem);
    }

    /**
     * Passes activity results on to the share SDK's single sign-on handler for that request code.
     * Without this, a share that needs a platform login would never finish its authorization.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * One share controller for this screen. setupViews initializes it, and both the share menu and
     * the sign-on callback use it.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    /**
     * Runs after injection and again after every loadData. Each run refills all views and resets
     * every listener, so it must stay safe to call repeatedly.
     */
    @AfterViews
    void setupViews() {
        UMSocialServiceHelper.init(mController,getActivity());
        toolbar.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        // Logs the view on the server first; view() does nothing when no user is logged in.
        view();
        // Concatenation turns applyStore into a string. An empty value or "0" falls back to "1",
        // so applyStore 0 gives the store layout and applyStore 2 gives the service layout.
        store=""+chid.applyStore;
        if (store.length()==0 || store.equals("0")){
            store="1";
        }
        // Store branch: the company name goes in the owner line and product-style score labels are
        // used. The price block is hidden, and working hours appear as one text line instead of
        // weekday cells.
        if (store.equals("1")){
            title="零售店";
            setTitleName(title);
            service_detail_ower.setText(chid.company);
            comment_lab1.setText("商品质量");
            comment_lab2.setText("商品价格");
            comment_lab3.setText("送货响应");
            newslab.setText("商品动态");
            service_detail_pricelayout.setVisibility(View.GONE);
            service_detail_pricediv.setVisibility(View.GONE);
            service_detail_pdimg1.setText("预定我的商品");
            workingDatelay1.setVisibility(View.VISIBLE);
            workingDatelay2.setVisibility(View.GONE);

            workingDatediv1.setVisibility(View.VISIBLE);
            workingDatediv2.setVisibility(View.GONE);
            // The text is replaced only when workingDate is non-empty; otherwise the layout's
            // default text stays.
            if (chid.workingDate != null && chid.workingDate.length()>0) {
                workingDate1.setText(chid.workingDate);
            }
        }else {
            title="服务详情";
            setTitleName(title);
            service_detail_ower.setText(chid.ower);
            comment_lab1.setText("服务质量");
            comment_lab2.setText("服务价格");
            comment_lab3.setText("服务响应");
            newslab.setText("服务动态");
            // A non-null priceDesc shows the price block even when it is an empty string; only
            // null hides it.
            if (chid.priceDesc!=null){
                service_detail_pricedesc.setText(chid.priceDesc);
                service_detail_pricelayout.setVisibility(View.VISIBLE);
                service_detail_pricediv.setVisibility(View.VISIBLE);
            }else {
                service_detail_pricedesc.setText("");
                service_detail_pricelayout.setVisibility(View.GONE);
                service_detail_pricediv.setVisibility(View.GONE);
            }
            service_detail_pdimg1.setText("预定我的服务");
            workingDatelay1.setVisibility(View.GONE);
            workingDatelay2.setVisibility(View.VISIBLE);
            workingDatediv1.setVisibility(View.GONE);
            workingDatediv2.setVisibility(View.VISIBLE);
            if (chid.workingDate != null){
                // each character colours one of the seven working-date cells: "1" on, "0" off
                workingDatestr=chid.workingDate;
                // Only indexes 0 to 6 map to cells, so any extra characters are ignored. A shorter
                // string leaves the remaining cells in their layout colour, and any character
                // other than 1 or 0 leaves its cell unchanged. For example, "1100000" colours
                // cells 1 and 2 with primary_color and the other five with the off colour.
                for (int i=0;i<workingDatestr.length();i++){
                    // The one-character string is compared with the yes and no fields. Their
                    // initializers have run by now, because field initializers run when the
                    // activity is constructed.
                    String is=""+workingDatestr.charAt(i);
                    if (i==0){
                        if (is.equals(yes)){
                            workingDate_1.setBackgroundColor(getResources().getColor(R.color.primary_color));
                        }else if (is.equals(no)){
                            workingDate_1.setBackgroundColor(getResources().getColor(R.color.offerservice_workingdatestrcolor));
                        }
                    }
                    if (i==1){
                        if (is.equals(yes)){
                            workingDate_2.setBackgroundColor(getResources().getColor(R.color.primary_color));
                        }else if (is.equals(no)){
                            workingDate_2.setBackgroundColor(getResources().getColor(R.color.offerservice_workingdatestrcolor));
                        }
                    }
                    if (i==2){
                        if (is.equals(yes)){
                            workingDate_3.setBackgroundColor(getResources().getColor(R.color.primary_color));
                        }else if (is.equals(no)){
                            workingDate_3.setBackgroundColor(getResources().getColor(R.color.offerservice_workingdatestrcolor));
                        }
                    }
                    if (i==3){
                        if (is.equals(yes)){
                            workingDate_4.setBackgroundColor(getResources().getColor(R.color.primary_color));
                        }else if (is.equals(no)){
                            workingDate_4.setBackgroundColor(getResources().getColor(R.color.offerservice_workingdatestrcolor));
                        }
                    }
                    if (i==4){
                        if (is.equals(yes)){
                            workingDate_5.setBackgroundColor(getResources().getColor(R.color.primary_color));
                        }else if (is.equals(no)){
                            workingDate_5.setBackgroundColor(getResources().getColor(R.color.offerservice_workingdatestrcolor));
                        }
                    }
                    if (i==5){
                        if (is.equals(yes)){
                            workingDate_6.setBackgroundColor(getResources().getColor(R.color.primary_color));
                        }else if (is.equals(no)){
                            workingDate_6.setBackgroundColor(getResources().getColor(R.color.offerservice_workingdatestrcolor));
                        }
                    }
                    if (i==6){
                        if (is.equals(yes)){
                            workingDate_7.setBackgroundColor(getResources().getColor(R.color.primary_color));
                        }else if (is.equals(no)){
                            workingDate_7.setBackgroundColor(getResources().getColor(R.color.offerservice_workingdatestrcolor));
                        }
                    }
                }
            }
        }
        service_detail_name.setText(chid.name);
        // Average scores are shown only when at least one comment exists; otherwise each score
        // shows a dash.
        if(chid.commentCount>0){
            comment_score1.setText(""+chid.commentScore1);
            comment_score2.setText(""+chid.commentScore2);
            comment_score3.setText(""+chid.commentScore3);
        }else {
            comment_score1.setText("-");
            comment_score2.setText("-");
            comment_score3.setText("-");
        }
        service_detail_address.setText(chid.address);
        service_detail_address_send.setVisibility(View.VISIBLE);
        service_detail_divide.setVisibility(View.VISIBLE);
        // Uses the default locale, and only for the year-month-day publish date below.
        DateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
        // The trimmed info is parsed as HTML into both the short view and the full view.
        // showContent then decides which of the two is visible and which arrow icon to show.
        if (chid.info!=null && chid.info.length()>0){
            service_detail_content.setText(Html.fromHtml(chid.info.trim()));
            service_detail_content_s.setText(Html.fromHtml(chid.info.trim()));
            service_detail_content_layout.setVisibility(View.VISIBLE);
            service_detail_content_div.setVisibility(View.VISIBLE);
            if (showContent) {
                service_detail_content_s.setVisibility(View.GONE);
                service_detail_content.setVisibility(View.VISIBLE);
                service_detail_content_u.setImageResource(R.mipmap.up);
            } else {
                service_detail_content_s.setVisibility(View.VISIBLE);
                service_detail_content.setVisibility(View.GONE);
                service_detail_content_u.setImageResource(R.mipmap.down);
            }
            // Tapping the description block toggles showContent in onClick.
            service_detail_content_layout.setOnClickListener(this);
        }else {
            // With no info the whole description block and its divider are hidden, and no toggle
            // listener is set.
            service_detail_content_layout.setVisibility(View.GONE);
            service_detail_content_div.setVisibility(View.GONE);
            service_detail_content.setVisibility(View.GONE);
            service_detail_content_s.setVisibility(View.GONE);
        }
        service_detail_distance.setText(Distance.GetDistance(chid.lat,chid.lng,prefs));
        // The recommend label is the comment count followed by a string resource, e.g. 12 comments
        // gives "12" plus that text.
        service_detail_recommend.setText(chid.commentCount+getResources().getString(R.string.service_detail_recommend));
        // Category names are joined with a trailing space each, so types A and B give "A B ". A
        // null list leaves the category text as it is.
        if (chid.serviceTypes != null){
            bf = new StringBuilder();
            for (int i=0;i<chid.serviceTypes.size();i++){
                bf.append(chid.serviceTypes.get(i).name);
                bf.append(" ");
            }
            service_detail_type.setText("类别："+bf.toString());
        }
        service_detail_hits.setText("已有"+chid.followCount+"人访问");
        // createDate is treated as epoch milliseconds and shown only as a day.
        Long createdatelong=chid.createDate;
        service_detail_date.setText("发布时间：" + sdf.format(new Date(createdatelong)));
        // signin 0 shows the never-signed-in label; any other value shows time since
        // lastSigninTime.
        if (chid.signin == 0){
            service_checkin.setText("未签到");
        }else {
            Calendar now= Calendar.getInstance();
            // hours since the last sign-in
            long hours = (now.getTimeInMillis() - chid.lastSigninTime) / 1000 / 60 / 60;
            // Integer division truncates. 5.5 hours shows 5 hours; 50 hours shows 2 days (50 /
            // 24). 720 hours, which is 30 days, and above falls to the one-month text.
            if (hours<24){
                service_checkin.setText(hours + "小时前签到");
            }else if (hours<720){
                service_checkin.setText((int) (hours / 24) + "天前签到");
            }else if(hours>=720) {
                service_checkin.setText("一个月前签到");
            }
        }

        // Each of these views is handled by the switch in onClick.
        service_detail_recommend_lay.setOnClickListener(this);
        service_detail_recommend_bt.setOnClickListener(this);
        service_detail_follow.setOnClickListener(this);
        service_detail_up.setOnClickListener(this);
        service_detail_down.setOnClickListener(this);
        service_detail_call.setOnClickListener(this);
        service_detail_msg.setOnClickListener(this);
        service_detail_address.setOnClickListener(this);
        service_detail_address_send.setOnClickListener(this);

        // A NullPointerException from reading the id becomes 0, which later disables the requests
        // and actions keyed on it.
        try {
            service_id = chid.id;
        } catch (NullPointerException e) {
            service_id = 0;
        }
        try {
            member_id = chid.member.id;
        } catch (NullPointerException e) {
            member_id = 0;
        }
        // Wrapping the uid in commas makes it match only a whole entry. For example, ",5,12,"
        // contains ",12," but not ",2,". The list therefore has to start and end with a comma for
        // its first and last ids to match.
        if (chid.hitsIds.indexOf("," + JyApplication.uid + ",") >= 0) {
            follow=true;
        }else {
            follow = false;
        }
        if (chid.approvalIds.indexOf("," + JyApplication.uid + ",") >= 0) {
            approval=true;
        }else {
            approval = false;
        }
        if (chid.treadIds.indexOf("," + JyApplication.uid + ",") >= 0) {
            tread=true;
        }else {
            tread = false;
        }
        // The label uses one string while approved and another while not, each followed by the
        // current count.
        if (approval==true){
            service_detail_up.setText(getResources().getString(R.string.service_detail_up1)+chid.approval);
        }else {
            service_detail_up.setText(getResources().getString(R.string.service_detail_up)+chid.approval);
        }
        if (tread==true){
            service_detail_down.setText(getResources().getString(R.string.service_detail_down1)+chid.tread);
        }else {
            service_detail_down.setText(getResources().getString(R.string.service_detail_down)+chid.tread);
        }
        if (follow==true){
            service_detail_follow.setText("已关注");
        }else {
            service_detail_follow.setText("+关注");
        }
        // Tapping the icon opens the icon popup through onClick.
        Glide.with(service_detail_icon.getContext()).load(Image.toUri(chid.icon)).into(service_detail_icon);
        service_detail_icon.setOnClickListener(this);

        // The moments section starts hidden and is shown only if the request below returns at
        // least one usable image.
        service_detail_news_layout.setVisibility(View.GONE);
        service_detail_news_div.setVisibility(View.GONE);
        service_detail_news.setVisibility(View.GONE);
        if (member_id>0) {
            final Request newsquest = new Request("/api/membermoment/list");
            newsquest.addParam("id", member_id + "");
            newsquest.execute(new ResponseListener<ServiceNewsTypeResponse>() {
                @Override
                public void onResponseEntity(int code, ServiceNewsTypeResponse response) {
                    if (response != null) {
                        // Clears rows from an earlier run so a reload does not stack a second
                        // grid.
                        service_detail_news.removeAllViews();
                        membermoment=response.membermoment;
                        largeurllist=new ArrayList<String>();
                        // Only the first moment's first three images are read. An empty or null
                        // moment list, or null images, throws and is caught here. That leaves
                        // largeurllist empty, and the section stays hidden.
                        try {
                            for (int i=0;i<membermoment.get(0).productImages.size();i++){
                                if (i<3){
                                    String largestr=membermoment.get(0).productImages.get(i).large;
                                    // Null and empty image paths are skipped. Paths not starting
                                    // with http get the server base from AppConstant.server() put
                                    // in front.
                                    if (!"".equals(largestr)&&largestr!=null){
                                        if (largestr.startsWith("http")) {
                                            largeurl = largestr;
                                        }else {
                                            largeurl = com.calbelio.app.base.AppConstant.server() + membermoment.get(0).productImages.get(i).large;
                                        }
                                        largeurllist.add(largeurl);
                                    }
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        int momentsize=largeurllist.size();
                        if (momentsize>0){
                            // pad to a multiple of three so every row is full
                            if (momentsize%3==2){
                                largeurllist.add("");
                            }else if (momentsize%3==1){
                                largeurllist.add("");
                                largeurllist.add("");
                            }
                            // At most three images exist, so the padded list always has three
                            // entries and forms one row. For example, one image plus two blank
                            // strings gives three equal-weight cells, one showing a picture and
                            // two empty.
                            for (int i=0; i<largeurllist.size();i++){
                                // Each index divisible by three starts a new horizontal row with
                                // weightSum 3, added to the moments container.
                                if ((i % 3) == 0 || i==0) {
                                    newlayout = new LinearLayout(Service_Detail_Activity.this);
                                    LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    newlayout.setOrientation(LinearLayout.HORIZONTAL);
                                    newlayout.setGravity(Gravity.CENTER_HORIZONTAL);
                                    newlayout.setLayoutParams(lp);
                                    newlayout.setWeightSum(3);
                                    service_detail_news.addView(newlayout);
                                }
                                // Inflated against the container for its layout params but not
                                // attached to it; the cell is added to the current row instead.
                                LinearLayout layout = (LinearLayout) LayoutInflater.from(Service_Detail_Activity.this).inflate(
                                        R.layout.service_news_item, service_detail_news, false);
                                ImageView icon = (ImageView) layout.findViewById(R.id.service_news_img);
                                Glide.with(icon.getContext()).load(largeurllist.get(i)).into(icon);
                                newlayout.addView(layout);
                            }
                            // The count is the number of moments, not the number of images shown.
                            service_detail_newscount.setText(membermoment.size() + "篇动态");
                            // Tapping the grid opens the full moments list in onClick.
                            service_detail_news.setOnClickListener(Service_Detail_Activity.this);
                            service_detail_news_layout.setVisibility(View.VISIBLE);
                            service_detail_news_div.setVisibility(View.VISIBLE);
                            service_detail_news.setVisibility(View.VISIBLE);
                        }else {
                            service_detail_news_layout.setVisibility(View.GONE);
                            service_detail_news_div.setVisibility(View.GONE);
                            service_detail_news.setVisibility(View.GONE);
                        }
                    }else {
                        service_detail_news_layout.setVisibility(View.GONE);
                        service_detail_news_div.setVisibility(View.GONE);
                        service_detail_news.setVisibility(View.GONE);
                    }
                }
            });
        }else {
            // Without an owner id no moments are requested and the section stays hidden.
            service_detail_news_layout.setVisibility(View.GONE);
            service_detail_news_div.setVisibility(View.GONE);
        }
        if (member_id>0) {
        // Loads the owner's products only to decide what the booking button does; only the first
        // product is used.
        final Request newsquest = new Request("/api/memberservice/listServiceProduct");
            newsquest.addParam("memberId", "" + member_id);
        newsquest.execute(new ResponseListener<CustomCallDialogTypeResponse>() {
            @Override
            public void onResponseEntity(int code, final CustomCallDialogTypeResponse response) {
                if (response != null) {
                    ArrayList<CustomCallDialogType> produtList = response.produtList;
                    if (produtList!=null && produtList.size()>0) {
                        CustomCallDialogType pd = produtList.get(0);
                            service_detail_pdimg1.setVisibility(View.VISIBLE);
                            service_detail_pd_layout.setVisibility(View.VISIBLE);
                            service_detail_pd_div.setVisibility(View.VISIBLE);
                            // When serviceType is 0, the first product's id is stored as the
                            // button's tag and the tap is handled by onClick, which opens an
                            // order. Otherwise the button text changes and a separate listener
                            // opens the store page with response.storeId.
                            if (response.serviceType==0) {
                                service_detail_pdimg1.setTag("" + pd.id);
                                service_detail_pdimg1.setOnClickListener(Service_Detail_Activity.this);
                            }else {
                                service_detail_pdimg1.setText("进入商铺铺页");
                                service_detail_pdimg1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        StoreActivity_.intent(Service_Detail_Activity.this.getActivity()).extra("id",response.storeId).start();
                                    }
                                });
                            }
                    } else {
                        // No products hides the booking button, its row and its divider.
                        service_detail_pdimg1.setVisibility(View.GONE);
                        service_detail_pd_layout.setVisibility(View.GONE);
                        service_detail_pd_div.setVisibility(View.GONE);
                    }
                }else {
                    service_detail_pd_layout.setVisibility(View.GONE);
                    service_detail_pd_div.setVisibility(View.GONE);
                }
            }
        });
        }else {
            service_detail_pd_layout.setVisibility(View.GONE);
            service_detail_pd_div.setVisibility(View.GONE);
        }

        // The isDoor and isAudit flags toggle their badges. An unaudited listing shows the
        // not-audited text instead of the badge.
        if (chid.isDoor!=false){
            service_detail_sm.setVisibility(View.VISIBLE);
        }else {
            service_detail_sm.setVisibility(View.GONE);
        }
        if (chid.isAudit!=false){
            service_detail_v.setVisibility(View.VISIBLE);
            service_detail_notaudit.setVisibility(View.GONE);
        }else {
            service_detail_v.setVisibility(View.GONE);
            service_detail_notaudit.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Records a view of this listing when a user is logged in (uid above 0); the response is
     * ignored.
     */
    private void view(){
        if (JyApplication.uid>0) {
            final Request quest = new Request("/api/member/memberservice/serviceview");
            quest.addParam("serviceId",""+chid.id);
            quest.execute(new ResponseListener<ServerTrack>() {
                @Override
                public void onResponseEntity(int code,ServerTrack response) {

                }
            });
        }
    }
    /**
     * Records a call to this listing, following the same rules as view(). onClick calls it right
     * after starting the dial.
     */
    private void call(){
        if (JyApplication.uid>0) {
            final Request quest = new Request("/api/member/memberservice/call");
            quest.addParam("serviceId",""+chid.id);
            quest.execute(new ResponseListener<ServerTrack>() {
                @Override
                public void onResponseEntity(int code,ServerTrack response) {

                }
            });
        }
    }
    /**
     * Markers compared with each working-date character: "1" colours a cell as active and "0" as
     * inactive.
     */
    private String yes="1";
    private String no="0";

    /**
     * One switch handles every registered view. Actions that change server state need a login, and
     * their local flags change only after a non-null response.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.service_detail_icon:
                // Shows the listing icon in a popup anchored to the bottom of the window, using
                // the moments container as the anchor view.
                Service_dIconShowPopUpWindow popupwindow=new Service_dIconShowPopUpWindow(Service_Detail_Activity.this,chid.icon,getActivity());
                popupwindow.showAtLocation((View) findViewById(R.id.service_detail_news), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.service_detail_follow:
                if (AppUtils.isLogin(getActivity())) {
                    if (AppUtils.isLogin(Service_Detail_Activity.this)) {
                        Log.d("关注login", chid.hitsIds + "--" + chid.hitsIds.indexOf(String.valueOf(member_id)));
                        // The same hit endpoint is called to unfollow and to follow; the local
                        // state is decided only by the follow flag. Unfollowing asks for
                        // confirmation first, while following is sent at once.
                        if (follow == true) {
                            AlertDialog.Builder build = new AlertDialog.Builder(Service_Detail_Activity.this);
                            build.setTitle("关注");
                            build.setMessage(getResources().getString(R.string.service_detail_attentioncancelconfirm));
                            build.setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, int which) {
                                            final Request newsquest = new Request("/api/member/memberservice/hit");
                                            newsquest.addParam("serviceId", "" + chid.id);
                                            newsquest.execute(new ResponseListener<ServiceUpDownTypeResponse>() {
                                                @Override
                                                public void onResponseEntity(int code, ServiceUpDownTypeResponse response) {
                                                    if (response != null) {
                                                        // The dialog is dismissed only after a successful
                                                        // response; a failed request leaves it open and
                                                        // follow unchanged.
                                                        dialog.dismiss();
                                                        follow = false;
                                                        service_detail_follow.setText("+关注");
                                                        // Result code 2 lets the launching screen know this
                                                        // listing changed.
                                                        Service_Detail_Activity.this.getActivity().setResult(2);
                                                    }
                                                }
                                            });
                                        }
                                    });
                            build.setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            build.create().show();
                        } else if (follow == false) {
                            final Request newsquest = new Request("/api/member/memberservice/hit");
                            newsquest.addParam("serviceId", "" + chid.id);
                            newsquest.execute(new ResponseListener<ServiceUpDownTypeResponse>() {
                                @Override
                                public void onResponseEntity(int code, ServiceUpDownTypeResponse response) {
                                    if (response != null) {
                                        Toast.makeText(Service_Detail_Activity.this, getResources().getString(R.string.service_detail_attentiongo), 0).show();
                                        follow = true;
                                        service_detail_follow.setText("已关注");
                                        Service_Detail_Activity.this.getActivity().setResult(2);
                                    }
                                }
                            });
                        }
                    }
                }
                break;
            // Opens the recommend screen with the service id as a string. The company extra holds
            // chid.company for stores and chid.ower for services, matching the owner line.
            case R.id.service_detail_recommend_bt:
                intent = new Intent();
                intent.putExtra("serviceId", "" + service_id);
                intent.putExtra("name", chid.name);
                if (store.equals("1")) {
                    intent.putExtra("company", chid.company);
                } else {
                    intent.putExtra("company", chid.ower);
                }
                intent.putExtra("icon", chid.icon);
                intent.setClass(Service_Detail_Activity.this, Service_Recomend_Activity_.class);
                startActivity(intent);
                break;
            // Approving is one-way: once approved, a tap only shows a toast. After success the
            // label shows chid.approval + 1 because chid itself is not refreshed; an approval of 7
            // shows 8.
            case R.id.service_detail_up:
                if (AppUtils.isLogin(Service_Detail_Activity.this)) {
                    Log.d("顶login", chid.approvalIds + "--" + chid.approvalIds.indexOf("," + JyApplication.uid + ","));
                    if (approval == true) {
                        Toast.makeText(Service_Detail_Activity.this, getResources().getString(R.string.service_detail_upyet), 0).show();
                    } else {
                        final Request newsquest = new Request("/api/member/memberservice/approval");
                        newsquest.addParam("serviceId", "" + chid.id);
                        newsquest.execute(new ResponseListener<ServiceUpDownTypeResponse>() {
                            @Override
                            public void onResponseEntity(int code, ServiceUpDownTypeResponse response) {
                                if (response != null) {
                                    String approvalstr = "" + (chid.approval + 1);
                                    service_detail_up.setText(getResources().getString(R.string.service_detail_up1) + approvalstr);
                                    Toast.makeText(Service_Detail_Activity.this, getResources().getString(R.string.service_detail_upgo), 0).show();
                                    approval = true;
                                    Service_Detail_Activity.this.getActivity().setResult(2);
                                }
                            }
                        });
                    }
                }
                break;
            // Works the same way as approval. A tread count of 3 shows 4 after a successful
            // request.
            case R.id.service_detail_down:
                if (AppUtils.isLogin(Service_Detail_Activity.this)) {
                    Log.d("踩login", chid.treadIds + "--" + chid.treadIds.indexOf(String.valueOf(member_id)));
                    if (tread == true) {
                        Toast.makeText(Service_Detail_Activity.this, getResources().getString(R.string.service_detail_downyet), 0).show();
                    } else {
                        final Request newsquest = new Request("/api/member/memberservice/tread");
                        newsquest.addParam("serviceId", "" + chid.id);
                        newsquest.execute(new ResponseListener<ServiceUpDownTypeResponse>() {
                            @Override
                            public void onResponseEntity(int code, ServiceUpDownTypeResponse response) {
                                if (response != null) {
                                    String treadstr = "" + (chid.tread + 1);
                                    service_detail_down.setText(getResources().getString(R.string.service_detail_down1) + treadstr);
                                    Toast.makeText(Service_Detail_Activity.this, getResources().getString(R.string.service_detail_downgo), 0).show();
                                    tread = true;
                                    Service_Detail_Activity.this.getActivity().setResult(2);
                                }
                            }
                        });
                    }
                }
                break;
            // Reachable only after the moments response attached this listener, so membermoment
            // has already been set. ismyoffer false opens the news screen for a listing that is
            // not the user's own.
            case R.id.service_detail_news:
                intent = new Intent();
                intent.putExtra("chid", chid);
                intent.putExtra("membermoment", membermoment);
                intent.putExtra("ismyoffer", false);
                intent.setClass(Service_Detail_Activity.this, Service_News_Activity_.class);
                startActivity(intent);
                break;
            // Needs a login and a known owner. After the user confirms, a message is sent to the
            // owner whose uri carries the user's current latitude and longitude.
            case R.id.service_detail_address_send:
                if (AppUtils.isLogin(getActivity())&&member_id>0){
                    new android.support.v7.app.AlertDialog.Builder(getActivity())
                            .setMessage("发送当前位置给" + (store.equals("1") ? "店主" : "服务人员"))
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Request request = new Request("/api/member/message/add");
                                    request.addParam("receiverId", member_id);
                                    // The text names the sender by username, or uses a generic
                                    // first-person word when the username is blank.
                                    request.addParam("content", String.format((JyApplication.username.equals("")?"我":JyApplication.username+"")+"的位置信息，请点击查看。"));
                                    // %f writes six decimals with a dot. For example, a lat of
                                    // 30.5 becomes 30.500000.
                                    request.addParam("uri", String.format(Locale.US, "http://www.app.example?action=map&lat=%f&lng=%f", JyApplication.lat, JyApplication.lng));
                                    request.setShowProgressDialog(getActivity(), "发送中...");
                                    request.execute(new ResponseListener<MessageResponse>() {
                                        @Override
                                        public void onResponseEntity(int code, MessageResponse response) {
                                            // The returned message is given send and create times
                                            // equal to createDate and type 2. It is then posted as
                                            // a MessageEvent so any EventBus subscriber receives
                                            // the sent message.
                                            Toast.makeText(getActivity(), "发送成功", Toast.LENGTH_SHORT).show();

                                            Message message=response.message;
                                            message.sendTime=message.createTime = message.createDate;
                                            message.type = 2;
                                            MessageEvent event = new MessageEvent();
                                            event.message = message;
                                            EventBus.getDefault().post(event);
                                        }
                                    });
                                }
                            }).setNegativeButton("取消", null).show();
                }
                break;
            case R.id.service_detail_address:
                // Only coordinates strictly inside 0 to 90 latitude and 0 to 180 longitude open a
                // map. For example, 30.5, 120.1 passes, but 0, 0 or a negative value does nothing.
                if (chid.lat > 0 && chid.lat < 90 && chid.lng > 0 && chid.lng < 180) {
                    // Tries the external map app first. When MapUtils reports false, the in-app
                    // map screen opens with the same title and coordinates.
                    if (!MapUtils.openGaoDeMap(getActivity(),chid.company,chid.lat,chid.lng)) {
                        intent = new Intent();
                        intent.putExtra("type", "");
                        intent.putExtra("title", chid.company);
                        intent.putExtra("lat", chid.lat);
                        intent.putExtra("lng", chid.lng);
                        intent.setClass(getActivity(), GaoMapViewActivity_.class);
                        startActivity(intent);
                    }
                }
                break;
            // Fetches this listing's products, shows them in a dialog, dials chid.telephone with
            // ACTION_CALL and logs the call through call(). All of this happens only when the
            // response is non-null, so a failed request never places the call. ACTION_CALL
            // requires the CALL_PHONE permission.
            case R.id.service_detail_call:
                final Request newsquest = new Request("/api/memberservice/listProduct");
                newsquest.addParam("serviceId", "" + chid.id);
                newsquest.execute(new ResponseListener<CustomCallDialogTypeResponse>() {
                    @Override
                    public void onResponseEntity(int code, CustomCallDialogTypeResponse response) {
                            if (response != null) {
                                ArrayList<CustomCallDialogType> produtList = response.produtList;
                                MyCustomCallDialog dialog = new MyCustomCallDialog(Service_Detail_Activity.this, "推荐商品", produtList, chid);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.show();
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri
                                        .parse("tel:" + chid.telephone));
                                startActivity(intent);
                                call();
                            }
                    }
                });
                break;
            case R.id.service_detail_msg:
                // Opens a chat session with the owner only when logged in, the owner is known and
                // the owner is not the current user.
                if (AppUtils.isLogin(getActivity())&&member_id!=0&&member_id!=JyApplication.uid){
                    Intent intent = new Intent(getActivity(), MessageListActivity_.class);
                    intent.putExtra("sessionSId", member_id);
                    startActivity(intent);
                }
                break;
            case R.id.service_detail_pdimg1:
                if (AppUtils.isLogin(getActivity())) {
                    // The tag exists only when the product request took the serviceType 0 branch.
                    // It holds a decimal product id, which is parsed to a long for the order
                    // screen.
                    String tag = (String) v.getTag();
                    if (tag != null) {
                        Intent intent = new Intent(getActivity(), OrderActivity_.class);
                        intent.putExtra("productId", Long.parseLong(tag));
                        getActivity().startActivity(intent);
                    }
                }
                break;
            // Flips showContent and swaps which of the two description views is visible, with the
            // arrow pointing up when expanded.
            case R.id.service_detail_content_layout:
                if (showContent) {
                    showContent = false;
                    service_detail_content_s.setVisibility(View.VISIBLE);
                    service_detail_content.setVisibility(View.GONE);
                    service_detail_content_u.setImageResource(R.mipmap.down);
                } else {
                    showContent = true;
                    service_detail_content_s.setVisibility(View.GONE);
                    service_detail_content.setVisibility(View.VISIBLE);
                    service_detail_content_u.setImageResource(R.mipmap.up);
                }
                break;
            // Opens the recommendation list. Unlike the recommend button, it always passes
            // chid.company.
            case R.id.service_detail_recommend_lay:
                intent = new Intent();
                intent.putExtra("serviceId", "" + service_id);
                intent.putExtra("name", chid.name);
                intent.putExtra("company", chid.company);
                intent.putExtra("icon", chid.icon);
                intent.setClass(Service_Detail_Activity.this, Service_RecomendList_Activity_.class);
                startActivity(intent);
                break;
        }
    }
    /**
     * Refetches the listing by service_id, replaces chid and reruns setupViews. That logs the view
     * again, repeats both owner requests and rebuilds every label and listener. A null response
     * leaves the page as it was.
     */
    private void loadData(){
        final Request myofferservicequest = new Request("/api/memberservice/service");
        myofferservicequest.addParam("serviceId", "" + service_id);
        myofferservicequest.execute(new ResponseListener<MemberServiceResponse>() {
            @Override
            public void onResponseEntity(int code, MemberServiceResponse response) {
                if (response!=null) {
                    chid = response.memberservice;
                    setupViews();
                }
            }
        });
    }
    /**
     * Returning to this activity from another screen reloads the listing, so counts and flags
     * reflect the server.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        loadData();
    }
}
