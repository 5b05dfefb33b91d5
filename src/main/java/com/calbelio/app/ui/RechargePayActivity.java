/*
 * Lets a member choose or type a top-up amount and pay it with one of three plugins: "0", "2", or
 * null on the Alipay button path. The preset buttons fill the amount field, and submit posts the
 * amount and plugin id to the recharge endpoint. The response picks the next step: show the status
 * view, run the Alipay pay flow on a worker thread, or send a WeChat PayReq. Worker threads post
 * their results to mHandler, which runs on the main thread and so can show toasts, set the result
 * and finish. WeChat outcomes arrive separately through onEventMainThread.
 */
package com.calbelio.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.event.WxPayEvent;
import com.calbelio.app.model.MallOrderPaymentResponse;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.util.PayResult;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import me.k.lib.util.LogUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_recharge_pay)
public class RechargePayActivity extends BaseToolbarActivity {

    @ViewById EditText amount;
    @ViewById ViewGroup action_order_pay_layout;
    @ViewById TextView status;

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    private ProgressDialog progressDialog;
    /**
     * -1 and -2 show a cancel toast, and 0 shows success and sets RESULT_OK; any other code shows
     * nothing, but every code finishes the activity.
     */
    public void onEventMainThread(WxPayEvent event) {
        Log.d("OrderPayActivity", "WxPayEvent, event = " + event.code);
        switch (event.code) {
            case -2:
            case -1:
                Toast.makeText(getActivity(), "支付取消", Toast.LENGTH_SHORT).show();
                break;
            case 0:
                Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                setResult(Activity.RESULT_OK);
                break;
        }
        finish();
    }

    @AfterViews
    void setupViews() {

    }

    void updateState(float total) {
        // The payment section is hidden only when total is exactly 0.
        action_order_pay_layout.setVisibility(total == 0 ? View.GONE : View.VISIBLE);
    }
    @Click
    void money1(View view) {
        amount.setText("10");
    }
    @Click
    void money2(View view) {
        amount.setText("20");
    }
    @Click
    void money3(View view) {
        amount.setText("50");
    }
    @Click
    void money4(View view) {
        amount.setText("100");
    }
    @Click
    void actionOrderAlipay(View view) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("支付跳转中...");
        progressDialog.show();
        //检测支付宝账户是否存在
        Runnable checkRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask payTask = new PayTask(getActivity());
                // 调用查询接口，获取查询结果
                boolean isExist = payTask.checkAccountIfExist();
                Message msg = new Message();
                msg.what = SDK_CHECK_FLAG;
                msg.obj = isExist;
                mHandler.sendMessage(msg);
            }
        };
        // checkAccountIfExist runs on its own thread and posts SDK_CHECK_FLAG, with the boolean in
        // msg.obj, to mHandler.
        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();
    }
    @Click
    void actionOrderPoint(View view) {
        submit("0");
    }
    @Click
    void actionOrderWx(View view) {
        submit("2");
    }

    /**
     * Returns 0 for text Float cannot parse, so "abc" gives 0 and "12.5" gives 12.5; submit reads
     * 0 as no amount.
     */
    private static float parseAmount(String text) {
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    void submit(String paymentPluginId) {
        // An empty, unparsable or non-positive amount sends nothing and shows no message.
        if (amount.getText() != null && amount.getText().toString().length() > 0
                && parseAmount(amount.getText().toString()) > 0) {
            // The amount param is the field's raw text, not the parsed float, so "10" is sent as
            // typed.
            final Request request = new Request(1, "/api/member/recharge/submit");
            request.setShowProgressDialog(getActivity(), "资料处理中...");
            request.addParam("paymentPluginId", paymentPluginId);
            request.addParam("amount", amount.getText());
            request.execute(new ResponseListener<MallOrderPaymentResponse>() {
                @Override
                public void onResponseEntity(int code, final MallOrderPaymentResponse response) {
                    // A response with an empty state does nothing.
                    if (!TextUtils.isEmpty(response.state)) {
                        // Matches the literal "complate"; this path only shows the status view and
                        // leaves the screen open.
                        if (response.state.equals("complate")) {//余额支付成功
                            status.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty(response.payInfo)) {//返回支付宝签名字符串，进行支付
                            // PayTask.pay blocks until the Alipay flow returns, so it runs off the
                            // main thread and posts its result string to mHandler as SDK_PAY_FLAG.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // 构造PayTask 对象
                                    PayTask alipay = new PayTask(getActivity());
                                    // 调用支付接口，获取支付结果
                                    String result = alipay.pay(response.payInfo);

                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else if (response.platformData != null) {
                            // Registers the returned app id, then copies platformData into a
                            // PayReq, mapping paySign to sign; the payment outcome is handled
                            // later in onEventMainThread.
                            IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), null);
                            boolean result = api.registerApp(response.platformData.appId);
                            LogUtils.d("IWXAPI registerApp: " + result);
                            PayReq req = new PayReq();
                            req.appId = response.platformData.appId;
                            req.partnerId = response.platformData.partnerId;
                            req.prepayId = response.platformData.prepayId;
                            req.packageValue = response.platformData.packageValue;
                            req.nonceStr = response.platformData.nonceStr;
                            req.timeStamp = response.platformData.timeStamp;
                            req.sign = response.platformData.paySign;
                            result = api.sendReq(req);
                            LogUtils.d("IWXAPI sendReq: " + result);
                        }
                    }
                }
            });
        }
    }

    /**
     * Created while the activity is being built on the main thread, so it is bound to the main
     * looper and handleMessage can touch views.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);

                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                        setResult(Activity.RESULT_OK);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(getActivity(), "支付结果确认中", Toast.LENGTH_SHORT).show();
                        setResult(Activity.RESULT_OK);
                    } else {
                        Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    finish();
                    break;
                }
                // Dismisses the dialog from actionOrderAlipay, then calls submit with a null
                // plugin id.
                case SDK_CHECK_FLAG: {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    submit(null);
                    break;
                }
                default:
                    break;
            }
        }
    };
}
