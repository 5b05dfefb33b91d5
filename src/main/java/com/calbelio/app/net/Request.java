package com.calbelio.app.net;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calbelio.app.JyApplication;
import com.calbelio.app.base.AppConstant;

import me.k.lib.net.request.HttpRequest;
import me.k.lib.net.request.HttpResponseListener;

/**
 * A request to the app's server: path joined to AppConstant.server(). The logged-in member goes
 * along as "uid" unless the caller set one.
 */
public class Request extends HttpRequest {

    private Activity progressActivity;
    private String progressMessage;
    private ProgressDialog progressDialog;

    public Request(String path) {
        super(AppConstant.server() + path);
    }

    public Request(int method, String path) {
        super(method, AppConstant.server() + path);
    }

    /**
     * Shows a progress dialog with the message from onStart to onStop.
     */
    public void setShowProgressDialog(Activity activity, String message) {
        progressActivity = activity;
        progressMessage = message;
    }

    public void setShowProgressDialog(Activity activity, boolean show) {
        setShowProgressDialog(show ? activity : null, null);
    }

    @Override
    public void execute(HttpResponseListener responseListener) {
        if (JyApplication.uid > 0 && !getParams().containsKey("uid")) {
            addParam("uid", JyApplication.uid);
        }
        super.execute(responseListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (progressActivity != null && !progressActivity.isFinishing()) {
            progressDialog = ProgressDialog.show(progressActivity, null, progressMessage);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                // the activity's window is already gone
            }
            progressDialog = null;
        }
    }
}
