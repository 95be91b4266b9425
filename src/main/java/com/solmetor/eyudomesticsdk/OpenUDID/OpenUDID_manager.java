/*
 * Keeps one device id per install. sync loads it from private preferences, or makes and saves it,
 * and the getters see it only after sync has run.
 */
package com.solmetor.eyudomesticsdk.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/** An open device id: made once (ANDROID_ID, else random) and kept in SharedPreferences. */
public class OpenUDID_manager {
    private static final String PREFS_NAME = "openudid_prefs";
    private static final String PREF_KEY = "openudid";
    private static String openUDID;

    public static void sync(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        openUDID = prefs.getString(PREF_KEY, null);
        if (TextUtils.isEmpty(openUDID)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // An empty ANDROID_ID, or that one fixed value, is replaced by a random UUID without
            // dashes, which is 32 hex characters.
            openUDID = TextUtils.isEmpty(androidId) || "9774d56d682e549c".equals(androidId)
                    ? UUID.randomUUID().toString().replace("-", "") : androidId;
            // apply writes in the background, and the static field already holds the value.
            prefs.edit().putString(PREF_KEY, openUDID).apply();
        }
    }

    public static String getOpenUDID() {
        return openUDID;
    }

    public static boolean isInitialized() {
        return openUDID != null;
    }
}
