/*
 * The fusion route's requests: each bean goes to the server as JSON (Gson) in the "data"
 * parameter, and the server's answer, success or failure alike, reaches the matching method of
 * the EyuRhNetWorkCallBack set with setCallBack.
 */
package com.solmetor.eyudomesticsdk.sdk.rhplugin.http;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.solmetor.eyudomesticsdk.callbacks.EyuApiCallback;
import com.solmetor.eyudomesticsdk.callbacks.EyuRhNetWorkCallBack;
import com.solmetor.eyudomesticsdk.core.base.bean.RhInitBean;
import com.solmetor.eyudomesticsdk.core.base.bean.RhPayInitBean;
import com.solmetor.eyudomesticsdk.core.base.bean.RhReportBean;
import com.solmetor.eyudomesticsdk.requests.EyuNetWork;
import com.solmetor.eyudomesticsdk.requests.NetWorkConst;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one callback at a time; methods may run before setCallBack, and then the answers are only
 * logged.
 */
public class EyuRhNetWork {

    /**
     * The kind handed to send decides which callback method answer calls.
     */
    private static final int INIT = 0, LOGIN = 1, PAY = 2, REPORT = 3;
    private EyuRhNetWorkCallBack callBack;

    public void setCallBack(EyuRhNetWorkCallBack callBack) {
        this.callBack = callBack;
    }

    public void rhInit(Activity activity, RhInitBean bean) {
        send(activity, NetWorkConst.PATH_RH_INIT, new Gson().toJson(bean), INIT);
    }

    /** data: what the optional login implementation answered. */
    public void rhLogin(Activity activity, String data) {
        // Passed as it is, not through Gson, because it is already a string; Gson would wrap a
        // String in quotes and escape it.
        send(activity, NetWorkConst.PATH_RH_LOGIN, data, LOGIN);
    }

    public void rhPayInit(Activity activity, RhPayInitBean bean) {
        send(activity, NetWorkConst.PATH_RH_PAY_INIT, new Gson().toJson(bean), PAY);
    }

    public void rhReport(Activity activity, RhReportBean bean) {
        send(activity, NetWorkConst.PATH_RH_REPORT, new Gson().toJson(bean), REPORT);
    }

    /**
     * kind is final so the anonymous callback can carry it through to answer.
     */
    private void send(Activity activity, String path, String data, final int kind) {
        EyuNetWork.request(activity, path, Collections.singletonMap("data", data), new EyuApiCallback() {
            @Override
            public void EyuApiSuccessCallBack(JSONObject jsonObject) {
                answer(kind, jsonObject);
            }

            @Override
            public void EyuApiFailCallBack(Error error) {
                // A failure is expected to carry the server's JSON in its message, so {"code":1}
                // after an init reaches handleInit just like a success; a message that is not JSON
                // is only logged, and the callback is never called.
                try {
                    answer(kind, new JSONObject(error.getMessage()));
                } catch (JSONException e) {
                    Log.e(NetWorkConst.EYUTAG, "rh answer " + error.getMessage());
                }
            }
        });
    }

    private void answer(int kind, JSONObject data) {
        // Report answers never reach the callback, and every answer is only logged while no
        // callback is set.
        if (callBack == null || kind == REPORT) {
            Log.i(NetWorkConst.EYUTAG, "rh answer " + data);
        } else if (kind == INIT) {
            callBack.handleInit(data);
        } else if (kind == LOGIN) {
            callBack.handleLoginSuccess(data);
        } else {
            // Only PAY, the one kind left, reaches this branch.
            callBack.handlePay(data);
        }
    }
}
