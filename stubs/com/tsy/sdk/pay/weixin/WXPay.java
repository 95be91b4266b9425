/*
 * Stand-in for the WeChat pay wrapper (billing), which is not served here. No WeChat app exists on
 * this machine, so every payment answers error 1 (not installed), on the main thread. Only test
 * code may make it answer paid.
 */
package com.tsy.sdk.pay.weixin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class WXPay {
    private static WXPay instance;
    private static boolean paid;

    public interface WXPayResultCallBack {
        void onSuccess();

        void onError(int error_code);

        void onCancel();
    }

    public static void init(Context context, String wxAppId) {
        if (instance == null) {
            instance = new WXPay();
        }
    }

    public static WXPay getInstance() {
        return instance;
    }

    public void doPay(String payParam, final WXPayResultCallBack callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    callback.onSuccess();
                } else {
                    callback.onError(1);
                }
            }
        });
    }
}
