/*
 * Static helpers for the rest of the app. They check login state from member preferences and send
 * the user to the login screen, format prices as two-decimal strings, and turn a link into a
 * screen launch. They also test whether text contains a phone number.
 */
package com.calbelio.app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.widget.TextView;

import com.calbelio.app.model.MemberServiceResponse;
import com.calbelio.app.model.MemberServiceTrackType;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.prefs.MemberPrefs_;
import com.calbelio.app.ui.LoginActivity_;
import com.calbelio.app.ui.MemberCouponActivity_;
import com.calbelio.app.ui.MemberWalletActivity_;
import com.calbelio.app.ui.OrderViewActivity_;
import com.calbelio.app.ui.ProductActivity_;
import com.calbelio.app.ui.view.AppWebview_Activity;
import com.calbelio.app.ui.view.GaoMapViewActivity_;
import com.calbelio.app.ui.view.MemberOfferServiceActivity_;
import com.calbelio.app.ui.view.Service_Detail_Activity_;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    public static boolean isLogin(Context context) {
        return isLogin(context, true);
    }

    public static boolean isLogin(Context context, boolean jump) {
        MemberPrefs_ prefs = new MemberPrefs_(context);
        // A stored member id greater than 0 counts as logged in.
        boolean isLogin = prefs.id().get() > 0;
        if (!isLogin && jump) {
            Intent intent = new Intent(context, LoginActivity_.class);
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        return isLogin;
    }

    public static String price(float price) {
        // The "(" flag puts negative amounts in parentheses. For example, 12.5 becomes "¥ 12.50"
        // and -3.5 becomes "¥ (3.50)".
        String txt = String.format("¥ %(.2f", price);
        return txt;
    }

    public static String floatFormat(float price) {
        String txt = String.format("%(.2f", price);
        return txt;
    }

    public static void setPrice(TextView textView, float price) {
        String txt = price(price);
        SpannableStringBuilder ssb = new SpannableStringBuilder(txt);
        int dot = txt.indexOf(".");
        if (dot > -1) {
            // Enlarges the integer part to 20 dp. For "¥ 12.50", the dot is at index 4, so the
            // span covers " 12" from index 1 and leaves the symbol and the decimals at normal
            // size.
            ssb.setSpan(new AbsoluteSizeSpan(20, true), 1, dot, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(ssb);
    }

    public static void redirect(final Activity activity, final String uriString) {
        Uri uri = null;
        try {
            uri = Uri.parse(uriString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (uri != null) {
            try {
                // The action query parameter picks the screen. A missing action becomes "" and
                // falls through to the scheme check at the end.
                String action = uri.getQueryParameter("action");
                if (TextUtils.isEmpty(action)) {
                    action = "";
                }
                if (action.equals("product")) {
                    Intent intent = new Intent(activity, ProductActivity_.class);
                    // A missing or non-numeric id makes parseLong throw. The catch below then
                    // opens the whole uri with ACTION_VIEW instead.
                    intent.putExtra("id", Long.parseLong(uri.getQueryParameter("id")));
                    activity.startActivity(intent);
                } else if (action.equals("service")) {
                    Request request = new Request("/api/memberservice/detail");
                    request.addParam("id", uri.getQueryParameter("id"));
                    // The service screen opens only after the detail request answers, using the
                    // returned memberservice for both the extra and the title.
                    request.execute(new ResponseListener<MemberServiceResponse>() {
                        @Override
                        public void onResponseEntity(int code, MemberServiceResponse response) {
                            Intent intent = new Intent(activity, Service_Detail_Activity_.class);
                            MemberServiceTrackType trackType = response.memberservice;
                            intent.putExtra("chid", trackType);
                            intent.putExtra("title", trackType.name);
                            activity.startActivity(intent);
                        }
                    });
                } else if (action.equals("order")) {

                    Intent intent = new Intent(activity, OrderViewActivity_.class);
                    intent.putExtra("id", Long.parseLong(uri.getQueryParameter("id")));
                    intent.putExtra("store", uri.getQueryParameter("store"));
                    activity.startActivity(intent);
                } else if (action.equals("map")) {
                    Double lat = Double.parseDouble(uri.getQueryParameter("lat"));
                    Double lng = Double.parseDouble(uri.getQueryParameter("lng"));

                    // Only coordinates strictly between 0 and 90 (latitude) and 0 and 180
                    // (longitude) open a map. Anything else does nothing.
                    if (lat > 0 && lat < 90 && lng > 0 && lng < 180) {
                        // Tries the Gaode map app first. If it cannot be launched, the in-app map
                        // screen opens with the same coordinates.
                        if (!MapUtils.openGaoDeMap(activity, "位置信息", lat, lng)) {
                            Intent intent = new Intent();
                            intent.putExtra("type", "");
                            intent.putExtra("title", "位置信息");
                            intent.putExtra("lat", lat);
                            intent.putExtra("lng", lng);
                            intent.setClass(activity, GaoMapViewActivity_.class);
                            activity.startActivity(intent);
                        }
                    }
                } else if (action.equals("wallet")) {
                    Intent intent = new Intent(activity, MemberWalletActivity_.class);
                    activity.startActivity(intent);
                } else if (action.equals("coupon")) {
                    Intent intent = new Intent(activity, MemberCouponActivity_.class);
                    intent.putExtra("tab", 1);
                    activity.startActivity(intent);
                } else if (action.equals("offerService")){
                   Intent intent =new Intent(activity,MemberOfferServiceActivity_.class);
                    activity.startActivity(intent);
                } else if (action.equals("inner")) {
                    // Hands the whole link, including its query, to the in-app web view.
                    AppWebview_Activity.launchActivity(activity, uri.toString(), null);
                } else {
                    String scheme = uri.getScheme();
                    if (TextUtils.isEmpty(scheme)) {
                        scheme = "";
                    }

                    // Unknown actions only open in an external viewer when the scheme starts with
                    // "http". Any other scheme is ignored.
                    if (scheme.toLowerCase().startsWith("http")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        activity.startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    //判断是否是电话号码
    public static boolean isPhoneNumber(String pis) {
        String regex = "1([\\d]{10})|((\\+[0-9]{2,4})?\\(?[0-9]+\\)?-?)?[0-9]{7,8}";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(pis);
        // find accepts a match anywhere in the text, so "call 13812345678 now" returns true. The
        // pattern takes either 1 followed by 10 digits, or 7 to 8 digits with an optional country
        // code and area code.
        return m.find();
    }

}
