/*
 * Writes info lines to logcat under the SDK's shared tag, EYUTAG.
 */
package com.solmetor.eyudomesticsdk.core.base.util;

import android.util.Log;

import com.solmetor.eyudomesticsdk.requests.NetWorkConst;

public class EyuLog {

    public static void i(String text) {
        Log.i(NetWorkConst.EYUTAG, text);
    }
}
