/*
 * Activity the WeChat SDK opens with a pay answer. It hands the launching intent, and any later
 * one, to an IWXAPI built for the app's WeChat id, then posts the answer's errCode as a WxPayEvent
 * on the default EventBus and closes itself.
 */
package com.calbelio.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calbelio.app.JyApplication;
import com.calbelio.app.event.WxPayEvent;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * Receives WeChat's pay answer and hands its errCode on as a WxPayEvent.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, JyApplication.WX_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest answer for any later reads.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat are ignored; only responses are acted on.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WxPayEvent event = new WxPayEvent();
        event.code = resp.errCode;
        EventBus.getDefault().post(event);
        finish();
    }
}
