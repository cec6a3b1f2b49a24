/*
 * Shows the page named by the "url" intent extra in a WebView under a white title bar; without
 * that extra only the empty layout appears. Image loading is held back until a page finishes.
 * Links stay in the same WebView, except mailto links, which go to an email app. The WebView's
 * timers and lifetime follow the activity's resume, pause and destroy.
 */
package com.qihoo.browser.launcher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.qh.mse.R;
import com.qihoo.browser.util.IntentExtras;

import launcher.WindowUtils;

public class DetailAgreementActivity extends Activity{

    private WebView webView;
    private TextView titleView = null;
    private ViewGroup rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_agreement);
        WindowUtils.setTranslucentStatus(this, true);
        titleView = findViewById(R.id.title);
        titleView.setTextColor(Color.parseColor("#222222"));
        this.findViewById(R.id.title_bar).setBackgroundResource(R.color.white);
        webView = findViewById(R.id.webview);
        rootView = findViewById(R.id.root);
        titleView.setText("");

        // A missing or empty extra leaves the WebView unloaded, and also skips wiring the back
        // arrow further down.
        if (TextUtils.isEmpty(IntentExtras.getStringExtra(getIntent(), "url"))) {
            return;
        }

        // Init webView
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Blocking network images and turning off automatic image loading together defer image
        // fetches, so text renders first; onPageFinished lifts both.
        webView.getSettings().setBlockNetworkImage(true);
        webView.getSettings().setLoadsImagesAutomatically(false);

        webView.loadUrl(IntentExtras.getStringExtra(getIntent(), "url"));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A mailto link opens a send-to intent with an empty subject and body, and only if
                // some app can handle it; otherwise the tap does nothing. Every other URL loads in
                // this WebView. Returning true tells the WebView the app has handled the
                // navigation.
                if (url.startsWith("mailto:")) {
                    final Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse(url));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "");
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished page. The check keeps the setter from being called
                // again once an earlier page has already enabled images.
                webView.getSettings().setBlockNetworkImage(false);
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            }
        });

        // The back arrow closes the activity.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        if (webView != null) {
            // pauseTimers and resumeTimers act on layout, parsing and JavaScript timers of all
            // WebViews in the process, not only this one.
            webView.resumeTimers();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (webView != null) {
            webView.pauseTimers();
        }
        super.onPause();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // The back key always closes the activity; it never steps back through the WebView's
            // history.
            finish();
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != webView) {
            // Detaches the WebView from the layout and clears its children before destroy releases
            // its resources.
            rootView.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        } 
    }
}
