package com.velvibex.example;

import android.app.Application;
import android.content.Context;

import com.velvibex.overseas.micasdk.sdk.MicaSDK;

/** The game's Application: hands its two hooks to the SDK. */
public class ExampleApp extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MicaSDK.getInstance().appAttachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MicaSDK.getInstance().appOnCreate(this);
    }
}
