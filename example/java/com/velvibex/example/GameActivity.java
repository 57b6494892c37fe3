/*
 * Each callback calls super first and then passes the same arguments to the MicaSDK singleton, so
 * the SDK sees the lifecycle in the order Android delivers it. Its content is an empty
 * FrameLayout, so every view on screen comes from the SDK.
 */
package com.velvibex.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.velvibex.overseas.micasdk.sdk.MicaSDK;

/** Stands where the Unity game's Activity stands: it forwards its lifecycle to the SDK and nothing more. */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before the SDK gets the Activity, so the window already has a
        // decor view when the SDK's onCreate runs.
        setContentView(new FrameLayout(this));
        MicaSDK.getInstance().onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MicaSDK.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MicaSDK.getInstance().onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MicaSDK.getInstance().onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MicaSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MicaSDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MicaSDK.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that ScreenDriver hands back through receiveResult, after a followed SDK
        // Activity finishes, arrive here and go on to the SDK.
        MicaSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MicaSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Touch mode is read from the decor view at the moment focus changes and is passed along
        // with the focus flag.
        MicaSDK.getInstance().onWindowFocusChanged(hasFocus, getWindow().getDecorView().isInTouchMode());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MicaSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MicaSDK.getInstance().onConfigurationChanged(newConfig);
    }
}
