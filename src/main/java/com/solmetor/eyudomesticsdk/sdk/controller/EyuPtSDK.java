/*
 * Passes the SDK's internal message codes on to the game and shows the exit confirmation. send
 * picks by code: the login result goes to SolmeTorApi.loginApiCallback as a success, a closed
 * float page puts the float button back on the game activity when the UI is enabled, and any other
 * code is only logged. Both are reached through one shared instance.
 */
package com.solmetor.eyudomesticsdk.sdk.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.solmetor.eyudomesticsdk.EyuHeader;
import com.solmetor.eyudomesticsdk.SolmeTorApi;
import com.solmetor.eyudomesticsdk.callbacks.EyuBoolCallback;
import com.solmetor.eyudomesticsdk.requests.NetWorkConst;
import com.solmetor.eyudomesticsdk.sdk.plugin.point.FloatManager;

import org.json.JSONObject;

/** Messages from the SDK's screens to the game: 17002 login result, 17004 float page closed. */
public class EyuPtSDK {
    public static final int LOGIN_RESULT = 17002;
    public static final int FLOAT_PAGE_CLOSED = 17004;
    private static final EyuPtSDK INSTANCE = new EyuPtSDK();

    public static EyuPtSDK getInstance() {
        return INSTANCE;
    }

    public void send(int code) {
        // A login result sent this way hands the callback an empty object rather than null.
        send(code, new JSONObject());
    }

    public void send(int code, JSONObject json) {
        if (code == LOGIN_RESULT) {
            // With no login callback set, the login result is dropped without a log line.
            if (SolmeTorApi.loginApiCallback != null) {
                SolmeTorApi.loginApiCallback.EyuApiSuccessCallBack(json);
            }
        } else if (code == FLOAT_PAGE_CLOSED) {
            // When isneedui is false or no game activity has been recorded, the float button stays
            // hidden.
            if (EyuHeader.isneedui && SolmeTorApi.gameActivity != null) {
                FloatManager.getInstance().show(SolmeTorApi.gameActivity);
            }
        } else {
            Log.e(NetWorkConst.EYUTAG, "未定义的消息 " + code);
        }
    }

    /** The exit confirmation: yes reaches EyuBoolSuccessCallBack(true), no EyuBoolFailCallBack(false). */
    public void exit(Activity activity, final EyuBoolCallback callback) {
        // Since the dialog cannot be cancelled, the back key and outside taps do not close it; it
        // closes only through a button, so every close ends in exactly one callback.
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("确定退出游戏吗?")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.EyuBoolSuccessCallBack(true);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.EyuBoolFailCallBack(false);
                    }
                })
                .show();
    }
}
