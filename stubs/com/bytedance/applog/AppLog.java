/*
 * Stand-in for ByteDance AppLog (analytics), which is not served here: it sends nothing anywhere,
 * it only logs each call under the tag "AppLog" so the SDK's reports can be seen.
 */
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

public class AppLog {
    static final String TAG = "AppLog";
    private static IOaidObserver oaidObserver;

    public static void setOaidObserver(IOaidObserver observer) {
        oaidObserver = observer;
    }

    public static void init(Context context, InitConfig config) {
        Log.i(TAG, "init " + config.appId + " " + config.channel + " observer " + (oaidObserver != null));
    }

    public static void setUserUniqueID(String uid) {
        Log.i(TAG, "setUserUniqueID " + uid);
    }

    public static void setHeaderInfo(HashMap<String, Object> header) {
        Log.i(TAG, "setHeaderInfo " + header);
    }

    public static void onEventV3(String event, JSONObject params) {
        Log.i(TAG, "onEventV3 " + event + " " + params);
    }
}
