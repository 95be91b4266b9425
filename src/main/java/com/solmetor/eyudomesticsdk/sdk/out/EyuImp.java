/*
 * The caller-facing IEyu implementation picks one delegate at construction: EyuRhManager when the
 * EyuRhImp class is present in the build, and the EyuPtImp singleton otherwise. Most calls first
 * do shared SDK work and then forward to that delegate. The shared work covers global state in
 * EyuHeader and SolmeTorApi, event reporting, and teardown of the float, ads and player monitor.
 * init should come before login and Pay, since it is the only place here that fills the EyuHeader
 * keys and SolmeTorApi.gameActivity.
 */
package com.solmetor.eyudomesticsdk.sdk.out;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.solmetor.eyudomesticsdk.SolmeTorApi;
import com.solmetor.eyudomesticsdk.EyuHeader;
import com.solmetor.eyudomesticsdk.EyuTool;
import com.solmetor.eyudomesticsdk.OpenUDID.OpenUDID_manager;
import com.solmetor.eyudomesticsdk.callbacks.EyuApiCallback;
import com.solmetor.eyudomesticsdk.callbacks.EyuBoolCallback;
import com.solmetor.eyudomesticsdk.core.base.ObjFactory;
import com.solmetor.eyudomesticsdk.core.base.util.EyuErrorUtil;
import com.solmetor.eyudomesticsdk.requests.EyuSignConfig;
import com.solmetor.eyudomesticsdk.requests.NetWorkConst;
import com.solmetor.eyudomesticsdk.sdk.controller.EyuPlayerHelp;
import com.solmetor.eyudomesticsdk.sdk.plugin.ads.AdsManager;
import com.solmetor.eyudomesticsdk.sdk.plugin.point.FloatManager;
import com.google.gson.GsonBuilder;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EyuImp implements IEyu {
    /**
     * Both delegates are built eagerly; eyuImpNow points at one of them and is never reassigned
     * after the constructor.
     */
    IEyu eyuPtImp, eyuRhImp, eyuImpNow;


    public EyuImp() {
        eyuPtImp = EyuPtImp.getInstance();
        eyuRhImp = new EyuRhManager();
        // The check uses a fully qualified class name, so the choice follows which classes are
        // packaged rather than any runtime setting.
        if (ObjFactory.isHaveClass("com.solmetor.eyudomesticsdk.sdk.out.EyuRhImp")) {

            eyuImpNow = eyuRhImp;
        } else {
            eyuImpNow = eyuPtImp;

        }

    }

    @Override
    public void init(Activity gameActivity, EyuApiCallback callback, String KDebugKey, String KProduceKey, String KProduceSecret) {

        //如果没配置签名key就给个默认的
        if (TextUtils.isEmpty(NetWorkConst.KSignKey)) {
            // A sign config derived from KProduceKey is applied only when no sign key has been
            // configured yet.
            EyuSignConfig.setDefaultConfig(KProduceKey);
        }


        Utils.init(gameActivity.getApplication());
        EyuTool.testSolmeTor(gameActivity);
        // KProduceKey goes to gameCode, KDebugKey to gameId and KProduceSecret to platform; the
        // delegate below still receives all three in their original parameter order.
        EyuHeader.gameCode = KProduceKey;
        EyuHeader.gameId = KDebugKey;
        EyuHeader.platform = KProduceSecret;
        OpenUDID_manager.sync(gameActivity);
        SolmeTorApi.gameActivity = gameActivity;

        // The delegate runs after the global state above is filled, so it can read those values.
        eyuImpNow.init(gameActivity, callback, KDebugKey, KProduceKey, KProduceSecret);


    }

    @Override
    public void login(Activity activity, EyuApiCallback eyuApiCallback, boolean isneedui, boolean isHorizontal) {
        // The callback is stored globally before branching, so the UI path and the no-UI path
        // report to the same callback.
        EyuHeader.isneedui = isneedui;
        SolmeTorApi.loginApiCallback = eyuApiCallback;
        // With UI, the SDK screen orientation is fixed to sensor landscape or sensor portrait from
        // isHorizontal before the delegate opens its login screens.
        if (isneedui) {
            if (isHorizontal) {
                EyuTool.setSdkScreen(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                EyuTool.setSdkScreen(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

            }

            eyuImpNow.login(activity, eyuApiCallback, isneedui, isHorizontal);
        } else {
            // Without UI, the last stored login type picks the path; any value other than the two
            // checked leads straight to customerLogin with the caller's callback.
            String lastType = SPUtils.getInstance().getString(NetWorkConst.KSharedPreferences_LASTLOGINTYPE);
            if (lastType.equals("GOGL") || lastType.equals("FCBK")) {
                // No Google or Facebook login is packaged: the caller is told so instead of waiting.
                eyuApiCallback.EyuApiFailCallBack(EyuErrorUtil.eyubuildError(-3, "不支持的登录方式", -3, lastType));
            } else {

                SolmeTorApi.loginApiCallback = eyuApiCallback;
                SolmeTorApi.customerLogin(activity, eyuApiCallback);
            }

        }

    }

    @Override
    public void Pay(Activity activity, EyuApiCallback eyuPayApiCallback) {
        // eyuImpNow is always one of the two fields, so this has the same effect as calling Pay on
        // the current delegate.
        if (eyuImpNow instanceof EyuPtImp) {
            eyuPtImp.Pay(activity, eyuPayApiCallback);
        } else {
            eyuRhImp.Pay(activity, eyuPayApiCallback);
        }
    }

    @Override
    public void exit(Activity activity, EyuBoolCallback eyuBoolCallback) {
        if (eyuImpNow != null)
            eyuImpNow.exit(activity, eyuBoolCallback);
    }

    @Override
    public void swithUser(EyuApiCallback eyuApiCallback) {
        if (eyuImpNow != null)
            eyuImpNow.swithUser(eyuApiCallback);
    }

    @Override
    public void logout(Activity activity, String errorInfo) {
        if (eyuImpNow != null) {
            eyuImpNow.logout(activity, errorInfo);
        }
    }

    @Override
    public void loginResult(JSONObject object) {

    }

    @Override
    public void startWelcomeAnim(Activity activity) {
        if (eyuImpNow != null)
            eyuImpNow.startWelcomeAnim(activity);

    }

    @Override
    public void payResult(JSONObject object) {

    }


    @Override
    public void reportToServer(Activity activity, String eventName, Map params) {
        //上报
        String json = new GsonBuilder().create().toJson(params);
        // The map goes through Gson to a JSON string and is parsed back into a JSONObject for the
        // ads event; a parse failure skips only the ads event, and the raw map is still forwarded
        // below.
        try {
            AdsManager.customEvent(activity, eventName, new JSONObject(json));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (eyuImpNow != null)
            eyuImpNow.reportToServer(activity, eventName, params);
    }

    @Override
    public void applicationInit(Activity activity) {

    }

    @Override
    public void onCreate(Activity activity) {
        if (eyuImpNow != null)
            eyuImpNow.onCreate(activity);
    }

    @Override
    public void onResume(Activity activity) {
        if (eyuImpNow != null)
            eyuImpNow.onResume(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        if (eyuImpNow != null)
            eyuImpNow.onRestart(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (eyuImpNow != null)
            eyuImpNow.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onPause(Activity activity) {
        if (eyuImpNow != null)
            eyuImpNow.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        if (eyuImpNow != null)
            eyuImpNow.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        // Shared modules are torn down first, so the delegate's onDestroy runs after the float,
        // ads and player monitoring have stopped.
        FloatManager.getInstance().onDestroy();
        AdsManager.onExitApp();
        EyuPlayerHelp.getInstance().stopMonitor();

        if (eyuImpNow != null)
            eyuImpNow.onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        if (eyuImpNow != null)
            eyuImpNow.onNewIntent(activity, intent);
    }
}
