/*
 * The default IEyu delegate, used when the alternate route class is not packaged. init either
 * creates a device UUID first or goes straight to the init request. login picks which screen to
 * open from the stored user token, while Pay and exit hand off to EyuNetWork and EyuPtSDK.
 * swithUser and logout work as a pair: swithUser stores a callback, and each later logout fires it
 * with an empty JSONObject.
 */
package com.solmetor.eyudomesticsdk.sdk.out;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyudomesticsdk.SolmeTorApi;
import com.solmetor.eyudomesticsdk.EyuHeader;
import com.solmetor.eyudomesticsdk.EyuReportEventName;
import com.solmetor.eyudomesticsdk.EyuTool;
import com.solmetor.eyudomesticsdk.activity.EyuAccountLoginActivity;
import com.solmetor.eyudomesticsdk.activity.EyuReLoginActivity;
import com.solmetor.eyudomesticsdk.callbacks.EyuApiCallback;
import com.solmetor.eyudomesticsdk.callbacks.EyuBoolCallback;
import com.solmetor.eyudomesticsdk.core.base.util.WelcomeUtil;
import com.solmetor.eyudomesticsdk.requests.EyuNetWork;
import com.solmetor.eyudomesticsdk.requests.NetWorkConst;
import com.solmetor.eyudomesticsdk.sdk.controller.EyuPtSDK;

import java.util.Map;

import org.json.JSONObject;

public class EyuPtImp implements IEyu {
    /**
     * Typed as IEyu so EyuImp can hold it in a delegate field; it is created lazily under the
     * class lock.
     */
    private static volatile IEyu ptImp;

    public static IEyu getInstance() {
        synchronized (EyuPtImp.class) {
            if (ptImp == null) {
                ptImp = new EyuPtImp();
            }
        }

        return ptImp;
    }


    /**
     * Set only by swithUser and read only by logout; it stays set after firing, so every later
     * logout calls it again.
     */
    private EyuApiCallback switchApiCallBack;


    @Override
    public void init(Activity activity, EyuApiCallback eyuApiCallback, String KDebugKey, String KProduceKey, String KProduceSecret) {

        // A null or empty stored UUID routes init through EyuTool.setUUID with the caller's
        // callback; otherwise the init request runs directly.
        if (SPUtils.getInstance().getString(NetWorkConst.KSharedPreferences_UUID) == null ||
                SPUtils.getInstance().getString(NetWorkConst.KSharedPreferences_UUID).equals("")) {
            EyuTool.setUUID(activity, eyuApiCallback);
        } else {
            EyuNetWork.networkWithInit(activity, eyuApiCallback);
        }

    }

    @Override
    public void loginResult(JSONObject object) {

    }

    @Override
    public void login(final Activity activity, final EyuApiCallback eyuApiCallback, final boolean isneedui, boolean isHorizontal) {
        // An empty stored token means no saved session; a non-empty one opens EyuReLoginActivity
        // instead of the account screen.
        if (SPUtils.getInstance().getString(NetWorkConst.kEYU_USER_TOKEN).equals("")) {
            Log.e(NetWorkConst.EYUTAG, "当前没有用户登录信息");

            // With direct login, a customer login request runs first; only its failure falls back
            // to the account login screen, and success passes the response to EyuPtSDK.send with
            // code 17002.
            if (EyuHeader.isDirectLogin) {

                EyuNetWork.networkWithCustomer(activity, new EyuApiCallback() {
                    @Override
                    public void EyuApiSuccessCallBack(JSONObject jsonObject) {

                        //回给CP登录信息
                        EyuPtSDK.getInstance().send(EyuPtSDK.LOGIN_RESULT, jsonObject);
                    }

                    @Override
                    public void EyuApiFailCallBack(Error error) {

                        Intent intent = new Intent(activity, EyuAccountLoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                });
            } else {
                Intent intent = new Intent(activity, EyuAccountLoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }

        } else {
            Log.e(NetWorkConst.EYUTAG, "当前有用户登录信息");
            Intent intent = new Intent(activity, EyuReLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);

        }

    }


    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        Log.i(NetWorkConst.EYUTAG, "pt onNewIntent");

    }


    @Override
    public void applicationInit(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void Pay(Activity activity, EyuApiCallback eyuPayApiCallback) {
        // The callback is published globally before the pay-way request starts.
        SolmeTorApi.mPayCallBack = eyuPayApiCallback;

        EyuNetWork.networkWithPayWay(activity, eyuPayApiCallback);
    }

    @Override
    public void payResult(JSONObject object) {

    }

    @Override
    public void exit(Activity activity, EyuBoolCallback eyuBoolCallback) {
        EyuPtSDK.getInstance().exit(activity, eyuBoolCallback);
    }

    @Override
    public void swithUser(EyuApiCallback eyuApiCallback) {
        // Only stores the callback; nothing is called until logout.
        switchApiCallBack = eyuApiCallback;
    }

    @Override
    public void logout(Activity activity, String errorInfo) {
        // errorInfo and activity are not used; when no callback has been stored, logout does
        // nothing.
        if (switchApiCallBack != null)

            switchApiCallBack.EyuApiSuccessCallBack(new JSONObject());


    }

    @Override
    public void startWelcomeAnim(Activity activity) {

        WelcomeUtil.addViewToDecorView(activity, 3);
    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void reportToServer(Activity activity, String eventName, Map params) {

        //上报
        if (eventName.equals(EyuReportEventName.EYU_CUSTOM_CREATE_ROLE) || eventName.equals(EyuReportEventName.EYU_LOGIN)) {

            // Only role-creation and login events reach the server from here; other event names
            // stop at this point, although EyuImp has already passed them to the ads module.
            EyuNetWork.networkWithUploadToServer(activity, eventName, params);

        }
    }
}
