/*
 * Stand-in for AppsFlyer's library (attribution, not served here): the attribution listener and
 * the two helpers DeepLinkCallback calls, under the names that callback uses. Data is kept in the
 * "appsflyer-data" SharedPreferences on this device; nothing is sent anywhere.
 */
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {
    /** The game's attribution listener. */
    static AppsFlyerConversionListener ॱˊ;

    /** Hands the attribution data on to the listener. */
    static void access$6100(Map data) {
        if (ॱˊ != null) {
            ॱˊ.onAppOpenAttribution(data);
        }
    }

    /** Saves a value under key in the "appsflyer-data" preferences. */
    static void access$3700(Context context, String key, String value) {
        context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
