/*
 * The calls that one ad or analytics channel must accept; AdsManager builds the channels and
 * forwards each SDK event to every one of them.
 */
package com.solmetor.eyudomesticsdk.sdk.plugin.ads;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;

/** One ad/analytics channel. */
public interface IBaseAds {
    /**
     * AdsManager calls this and then init, with the same Application, each time its
     * applicationInit runs.
     */
    void applicationInit(Application application);

    void init(Context context);

    void onLaunchApp();

    void onExitApp();

    void setUserUniqueID(String uid);

    void register(String method, boolean success);

    void purchase(String channel, String contentType, String contentName, int contentID, String currency,
                  String orderID, boolean isVirtualCurrency, double currencyAmount);

    void customEvent(Context context, String eventName, JSONObject values);
}
