/*
 * Shows a URL in a full-screen WebView under a title, both read from the launching Intent's
 * extras. The close button finishes the activity, finish() adds a fade transition, and onDestroy
 * releases the WebView before the superclass runs.
 */
package com.velvibex.overseas.micasdk.ui.privacy;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BasicNormalActivity;

/**
 * Full-screen page with a title and a WebView. Extras: "key_title_name", "key_webview_url".
 */
public class FullScreenWebViewAct extends BasicNormalActivity {

    /**
     * The launching code must use these exact extra names; a missing extra reads as null.
     */
    private static final String KEY_TITLE_NAME = "key_title_name";
    private static final String KEY_WEBVIEW_URL = "key_webview_url";

    private WebView wv_mts_full_screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mts_full_screen_webview_act);

        ((TextView) findViewById(R.id.tv_mts_title_name)).setText(getIntent().getStringExtra(KEY_TITLE_NAME));
        View fl_mts_title_close = findViewById(R.id.fl_mts_title_close);
        fl_mts_title_close.setVisibility(View.VISIBLE);
        fl_mts_title_close.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                finish();
            }
        });

        wv_mts_full_screen = findViewById(R.id.wv_mts_full_screen);
        // Links open inside this page.
        wv_mts_full_screen.setWebViewClient(new WebViewClient());
        wv_mts_full_screen.loadUrl(getIntent().getStringExtra(KEY_WEBVIEW_URL));
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, while the activity that holds it still
        // exists.
        wv_mts_full_screen.destroy();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish, so every call to finish, including the close button, ends with a
        // fade in place of the default exit animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
