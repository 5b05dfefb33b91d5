/*
 * Shows url in a WebView with JavaScript and DOM storage turned on. launchActivity packs url and
 * title as extras, and AndroidAnnotations injects them into the fields before setupViews runs. The
 * toolbar shows the given title, or, when none is given, each page title the WebChromeClient
 * reports. Back steps through the WebView's history before leaving the screen.
 */
package com.calbelio.app.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows a web page in the app. Without a title the page's own title is shown.
 */
@EActivity(R.layout.activity_app_webview)
public class AppWebview_Activity extends BaseToolbarActivity {

    @Extra
    String url;
    @Extra
    String title;

    @ViewById
    WebView webview;

    public static void launchActivity(Activity activity, String url, String title) {
        // Starts the generated AppWebview_Activity_ so the extras get injected; the keys "url" and
        // "title" match the field names.
        Intent intent = new Intent(activity, AppWebview_Activity_.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    @AfterViews
    void setupViews() {
        if (!TextUtils.isEmpty(title)) {
            setTitleName(title);
        }
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        webview.setWebViewClient(new WebViewClient());
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // Checked on every callback, so a caller's title is never overwritten by page
                // titles.
                if (TextUtils.isEmpty(title)) {
                    setTitleName(pageTitle);
                }
            }
        });
        // A null url leaves a blank page.
        if (url != null) {
            webview.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webview != null && webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
