package com.solmetor.eyudomesticsdk.sdk.out;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/** The SDK's Application: the start, forwarding to EyuAppImp (and through it to the game's proxy listener). */
public class EyuApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        EyuAppImp.getInstance().onProxyAttachBaseContext(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        EyuAppImp.getInstance().onProxyConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EyuAppImp.getInstance().onProxyCreate(this);
    }
}
