/*
 * Sends each SDK event to every ad channel named in EyuHeader.ReportPlatform. Call applicationInit
 * first: it rebuilds the shared static channel list. Every other method just loops over that list,
 * so calls made before it, or when no known channel is named, do nothing.
 */
package com.solmetor.eyudomesticsdk.sdk.plugin.ads;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.solmetor.eyudomesticsdk.EyuHeader;
import com.solmetor.eyudomesticsdk.requests.NetWorkConst;
import com.solmetor.eyudomesticsdk.sdk.plugin.ads.channel.EyuToutiaoApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** The ad channels named in EyuHeader.ReportPlatform (comma separated; "toutiao"), each told every event. */
public class AdsManager {
    /**
     * Shared by all the static methods; only applicationInit clears or fills it.
     */
    private static final List<IBaseAds> ADS = new ArrayList<>();

    public static void applicationInit(Application application) {
        // Clearing lets a second call replace the channels instead of adding duplicates; with
        // ReportPlatform "other" the list ends up empty.
        ADS.clear();
        String platforms = EyuHeader.ReportPlatform == null ? "" : EyuHeader.ReportPlatform;
        // For " toutiao, ,x" the trimmed "toutiao" adds one channel, the blank entry is skipped
        // and "x" is logged as unknown.
        for (String channel : platforms.split(",")) {
            if ("toutiao".equals(channel.trim())) {
                ADS.add(new EyuToutiaoApi());
            } else if (!channel.trim().isEmpty()) {
                Log.e(NetWorkConst.EYUTAG, "未知的广告渠道 " + channel);
            }
        }
        // Each channel gets applicationInit and then init with the same Application, in list
        // order.
        for (IBaseAds ads : ADS) {
            ads.applicationInit(application);
            ads.init(application);
        }
    }

    public static void setUserUniqueID(String uid) {
        for (IBaseAds ads : ADS) {
            ads.setUserUniqueID(uid);
        }
    }

    public static void customEvent(Context context, String eventName, JSONObject values) {
        for (IBaseAds ads : ADS) {
            ads.customEvent(context, eventName, values);
        }
    }

    /** A purchase: type, id, name, quantity, pay way, currency, success, amount. */
    public static void purchase(String contentType, String contentId, String contentName, int quantity,
                                String payChannel, String currency, boolean success, double amount) {
        for (IBaseAds ads : ADS) {
            ads.purchase(contentType, contentName, contentId, quantity, payChannel, currency, success, amount);
        }
    }

    /** A purchase paid in a pay app; the same report as purchase. */
    public static void purchaseApp(String contentType, String contentId, String contentName, int quantity,
                                   String payChannel, String currency, boolean success, double amount) {
        purchase(contentType, contentId, contentName, quantity, payChannel, currency, success, amount);
    }

    public static void register(String method, boolean success) {
        for (IBaseAds ads : ADS) {
            ads.register(method, success);
        }
    }

    public static void onExitApp() {
        for (IBaseAds ads : ADS) {
            ads.onExitApp();
        }
    }
}
