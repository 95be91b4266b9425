/*
 * Declares the SDK's work in three groups: account and payment flows (init, login, pay, exit, user
 * switch, logout), hooks for login and payment results and event reports, and the game activity's
 * lifecycle events. Most calls take the current Activity. Results come back through
 * EyuApiCallback, except exit, which answers through EyuBoolCallback.
 */
package com.solmetor.eyudomesticsdk.sdk.out;

import android.app.Activity;
import android.content.Intent;

import com.solmetor.eyudomesticsdk.callbacks.EyuApiCallback;
import com.solmetor.eyudomesticsdk.callbacks.EyuBoolCallback;

import java.util.Map;

import org.json.JSONObject;

/** What SolmeTorApi asks of the SDK; EyuImp does shared work and forwards to a route's IEyu. */
public interface IEyu {
    void init(Activity activity, EyuApiCallback callback, String KDebugKey, String KProduceKey, String KProduceSecret);

    void login(Activity activity, EyuApiCallback callback, boolean isneedui, boolean isHorizontal);

    void Pay(Activity activity, EyuApiCallback callback);

    void exit(Activity activity, EyuBoolCallback callback);

    void swithUser(EyuApiCallback callback);

    void logout(Activity activity, String errorInfo);

    void loginResult(JSONObject object);

    void startWelcomeAnim(Activity activity);

    void payResult(JSONObject object);

    void reportToServer(Activity activity, String eventName, Map params);

    void applicationInit(Activity activity);

    void onCreate(Activity activity);

    void onResume(Activity activity);

    void onRestart(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);
}
