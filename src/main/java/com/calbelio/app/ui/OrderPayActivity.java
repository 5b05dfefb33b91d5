/*
 * Shows the payment page for the order named by the sn extra. loadData fetches totals and member
 * points, fillOrders lists the sub-orders, and a text watcher on the points field recomputes the
 * amount due as points are typed. Each pay button ends in submit, which branches on the reply into
 * a completed order, an Alipay order string run on a worker thread, or WeChat parameters handed to
 * the WeChat API. Alipay results return through mHandler and WeChat results through
 * onEventMainThread, and both finish the screen. orderResponse and usePoint, set by loadData, are
 * read by the watcher, useScore and setPrice, so those paths assume the order has loaded.
 */
package com.calbelio.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.event.WxPayEvent;
import com.calbelio.app.model.CustomCallDialogType;
import com.calbelio.app.model.CustomCallDialogTypeResponse;
import com.calbelio.app.model.ListModel;
import com.calbelio.app.model.MallOrder;
import com.calbelio.app.model.MallOrderPaymentResponse;
import com.calbelio.app.model.MallOrderResponse;
import com.calbelio.app.model.MallStore;
import com.calbelio.app.model.MyCustomCallDialog;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.util.AppUtils;
import com.calbelio.app.util.PayResult;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.ArrayList;

import me.k.lib.util.LogUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_order_pay)
public class OrderPayActivity extends BaseToolbarActivity {

    /**
     * Pay-by-points button, shown by updateState only when the remaining total is zero, in place
     * of the normal payment buttons layout.
     */
    @ViewById
    Button action_order_point;

    @InstanceState
    ArrayList<ListModel> items = new ArrayList<ListModel>();
    /**
     * Order totals from loadData, kept across recreation; the points watcher, useScore and
     * setPrice read it.
     */
    @InstanceState
    MallOrderResponse orderResponse;
    /**
     * Order serial sent as the sn parameter by both loadData and submit.
     */
    @Extra
    String sn;
    @ViewById
    ViewGroup action_order_pay_layout;
    @ViewById
    LinearLayout orders;
    @ViewById
    EditText score;
    @ViewById
    CheckBox useScore;
    @ViewById
    TextView currency;
    @ViewById
    Button actionOrderList;
    @ViewById
    TextView status;

    /**
     * Maximum points usable on this order, copied from the loaded response; the watcher clamps
     * typed values to it.
     */
    @InstanceState
    long usePoint;
    /**
     * Message codes for mHandler: 1 carries an Alipay result string, 2 signals that the account
     * check has returned.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    /**
     * Dialog shown while the Alipay account check runs; showPayProgressDialog replaces it rather
     * than stacking a second one, and SDK_CHECK_FLAG dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * 微信支付结果
     */
    public void onEventMainThread(WxPayEvent event) {
        Log.d("OrderPayActivity", "WxPayEvent, event = " + event.code);
        switch (event.code) {
            case 0:
                Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                break;
            case -1:
            case -2:
                Toast.makeText(getActivity(), "支付取消", Toast.LENGTH_SHORT).show();
                break;
        }
        finish();
    }

    /**
     * android 支付宝支付
     */

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String resultStatus;
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the raw string returned by PayTask.pay in submit's worker thread.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();
                    resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔交易是否真实成功为准。
                        // 请依赖于服务端的异步通知结果。
                        Toast.makeText(getActivity(),"支付成功",Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(getActivity(), "支付结果确认中", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        Toast.makeText(getActivity(),"支付失败",Toast.LENGTH_SHORT).show();

                    }
                    // Every Alipay outcome, failure included, closes this screen; only 9000 and
                    // 8000 set RESULT_OK.
                    finish();
                    break;
                }
                // The account check result in msg.obj is not read here; once the check returns,
                // the dialog closes and submit runs with a null plugin id.
                case SDK_CHECK_FLAG:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    submit(null);
                    break;
                default:
                    break;
            }
        }
    };

    @AfterViews
    void setupViews() {

        // Recomputes the amount due each time the points text changes, including changes made by
        // setText in this watcher and in useScore.
        score.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that does not parse, such as a cleared field, leaves point at 0, which
                // restores the full price and the normal pay buttons.
                long point = 0;
                try {
                    point = Long.parseLong(s.toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (point == 0) {
                    setPrice();
                    action_order_pay_layout.setVisibility(View.VISIBLE);
                    action_order_point.setVisibility(View.GONE);
                } else if (point > usePoint) {
                    point = usePoint;
                    score.setText(String.valueOf(point));
                } else {
                    // Points convert at 100 per currency unit: 250 points give 2.50, so a 100.00
                    // total becomes 97.5, and the label shows the new total followed by the
                    // original total and the deduction.
                    BigDecimal deductible = new BigDecimal(point).divide(new BigDecimal(100)).setScale(2);
                    float total = orderResponse.totalAmount - deductible.floatValue();
                    currency.setText(String.format("%s (%s - %s)", AppUtils.price(total),
                            AppUtils.price(orderResponse.totalAmount), AppUtils.price(deductible.floatValue())));
                    // A deduction equal to the whole total swaps in the pay-by-points button.
                    updateState(total);
                }
            }
        });
        loadData();

    }

    /**
     * Exact float comparison: only a total of exactly zero, such as 100.00 covered by 10000
     * points, switches to points payment.
     */
    void updateState(float total) {
        action_order_pay_layout.setVisibility(total == 0 ? View.GONE : View.VISIBLE);
        action_order_point.setVisibility(total == 0 ? View.VISIBLE : View.GONE);
    }

    void showPayProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("支付跳转中...");
        progressDialog.show();
    }

    /**
     * Leaves payment for the member order list and finishes this screen, so back does not return
     * to it.
     */
    @Click
    void actionOrderList(View v) {
        Intent intent = new Intent(getActivity(), MemberOrderActivity_.class);
        startActivity(intent);
        finish();
    }

    /**
     * PayTask calls block, so the account check runs on a worker thread and reports to mHandler as
     * SDK_CHECK_FLAG, which then calls submit.
     */
    @Click
    void actionOrderAlipay(View v) {
        showPayProgressDialog();
        // 后台检查支付宝账户，完成后提交支付
        Runnable checkRunnable = new Runnable() {
            @Override
            public void run() {

                PayTask payTask = new PayTask(getActivity());
                boolean isExist = payTask.checkAccountIfExist();
                Message msg = new Message();
                msg.what = SDK_CHECK_FLAG;
                msg.obj = isExist;
                mHandler.sendMessage(msg);
            }
        };
        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();
    }

    @Click(R.id.action_order_point)
    void actionOrderPoint(View v) {
        // Sends plugin id "0" when the points button, visible only at a zero total, is pressed.
        submit("0");
    }

    @Click
    void actionOrderWx(View v) {
        // Sends plugin id "2"; a reply carrying platformData takes the WeChat branch in submit.
        submit("2");
    }

    @CheckedChange
    void useScore(CompoundButton button, boolean isChecked) {
        // Checking preloads the field with the maximum usable points and unchecking clears it;
        // each setText fires the watcher, so price and buttons update at once. Before the order
        // loads the toggle does nothing.
        if (orderResponse != null) {
            score.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            score.setText(String.valueOf(orderResponse.usePoint));
            if (!isChecked) {
                score.setText("");
            }
        }
    }

    private void setPrice() {
        currency.setText(AppUtils.price(orderResponse.totalAmount));
    }

    /**
     * The reply takes the first matching case: an empty state is ignored, "complate" means nothing
     * is left to pay, a non-empty payInfo starts Alipay, otherwise a non-null platformData starts
     * WeChat.
     */
    void submit(String paymentPluginId) {
        Request request = new Request(1, "/api/member/payment/submit");
        request.setShowProgressDialog(getActivity(), "获取支付信息...");
        request.addParam("sn", sn);
        request.addParam("paymentPluginId", paymentPluginId);
        // usePoint here is the checkbox state, while point is the raw field text, which may be
        // empty.
        request.addParam("usePoint",useScore.isChecked());
        request.addParam("point", score.getText().toString());
        request.execute(new ResponseListener<MallOrderPaymentResponse>() {
            @Override
            public void onResponseEntity(int code, final MallOrderPaymentResponse response) {
                if (TextUtils.isEmpty(response.state))
                    return;
                // Nothing is left to pay, so the status label is shown and a product list is
                // fetched for a recommendation dialog instead of starting a payment.
                if(response.state.equals("complate")){//不需要在支付
                    status.setVisibility(View.VISIBLE);

                    final Request newsquest = new Request("/api/memberservice/listProduct");
                    newsquest.execute(new ResponseListener<CustomCallDialogTypeResponse>() {
                        @Override
                        public void onResponseEntity(int code, CustomCallDialogTypeResponse response) {
                            // A null reply skips the dialog.
                            if (response != null) {
                                ArrayList<CustomCallDialogType> produtList = response.produtList;

                                MyCustomCallDialog myCustomCallDialog=new MyCustomCallDialog(getActivity(),"下单成功！　　　推荐商品",produtList,null);
                                myCustomCallDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                myCustomCallDialog.show();
                            }
                        }
                    });

                }else if (!TextUtils.isEmpty(response.payInfo)) {
                    //支付宝
                    final String orderInfo = response.payInfo;   // 订单信息

                    // PayTask.pay blocks until the Alipay flow ends, so it runs off the main
                    // thread and posts its result string to mHandler.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(getActivity());
                            // 调用支付接口，获取支付结果
                            String result = alipay.pay(orderInfo);

                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else if (response.platformData != null) {
                    //微信支付
                    IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), null);
                    boolean ret = api.registerApp(response.platformData.appId);
                    LogUtils.d("IWXAPI registerApp: " + ret);

                    // Copies each server-supplied field into the request unchanged, with paySign
                    // going into sign.
                    PayReq req = new PayReq();
                    req.appId = response.platformData.appId;
                    req.partnerId = response.platformData.partnerId;
                    req.prepayId = response.platformData.prepayId;
                    req.packageValue = response.platformData.packageValue;
                    req.nonceStr = response.platformData.nonceStr;
                    req.timeStamp = response.platformData.timeStamp;
                    req.sign = response.platformData.paySign;
                    LogUtils.d("IWXAPI sendReq: " + api.sendReq(req));

                }
            }
        });
    }

    /**
     * Fetches the order's payment info; on a network error the screen finishes, since nothing can
     * be paid without it.
     */
    void loadData() {
        Request request = new Request("/api/member/order/payment");
        request.setShowProgressDialog(getActivity(), "获取订单信息...");
        request.addParam("sn", sn);
        request.execute(new ResponseListener<MallOrderResponse>() {

            @Override
            public void onResponseEntity(int code, MallOrderResponse response) {
                if (response == null)
                    return;

                // Stored before any view update so the watcher and useScore can read the totals.
                orderResponse = response;
                usePoint = response.usePoint;

                if (response.orders != null && !response.orders.isEmpty()) {
                    fillOrders(response.orders);

                    // The order-list button appears only if some sub-order belongs to store 11370;
                    // otherwise it is hidden.
                    boolean hit = false;
                    for (MallOrder item : response.orders) {
                        MallStore siteStore = item.store;

                        if (siteStore.id == 11370) {
                            hit = true;
                        }

                    }

                    if (hit) {
                        actionOrderList.setVisibility(View.VISIBLE);
                    } else
                        actionOrderList.setVisibility(View.GONE);

                }

                // The hint shows the usable points, while the checkbox label shows the member's
                // total points.
                score.setHint(String.format("%s", response.usePoint));
                useScore.setText(String.format("使用积分(总积分%d)", response.memberPoint));
                setPrice();

                // A zero total goes straight to points payment and hides the points toggle row
                // with INVISIBLE, so the layout keeps its space.
                updateState(response.totalAmount);
                if (response.totalAmount == 0)
                    ((View) useScore.getParent()).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                finish();
            }
        });
    }

    /**
     * Clears the container first so that repeated loads do not duplicate rows; each row is tagged
     * with its order so the click listener can read its id.
     */
    private void fillOrders(ArrayList<MallOrder> orderArrayList) {
        orders.removeAllViews();
        for (final MallOrder order : orderArrayList) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.item_order_pay_detail, null);
            TextView sn = (TextView) contentView.findViewById(R.id.sn);
            TextView price = (TextView) contentView.findViewById(R.id.price);
            contentView.setTag(order);
            sn.setText(order.sn);
            AppUtils.setPrice(price, order.amountPayable);
            orders.addView(contentView);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        Intent intent = new Intent(getActivity(), OrderViewActivity_.class);
                        intent.putExtra("id", ((MallOrder) v.getTag()).id);
                        intent.putExtra("state", 1);
                        intent.putExtra("state", 1);
                        // Opens the order detail with request code 1.
                        startActivityForResult(intent, 1);
                    }
                }
            });
        }
    }

}
