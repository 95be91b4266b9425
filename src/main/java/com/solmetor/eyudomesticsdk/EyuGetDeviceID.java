/*
 * Handles the answer to the phone-state permission request. When the permission was granted,
 * ANDROID_ID is stored under the UUID preference key.
 */
package com.solmetor.eyudomesticsdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyudomesticsdk.requests.NetWorkConst;

public class EyuGetDeviceID {

    /** The phone-state answer: when granted, the device id becomes the stored UUID. */
    public void readPhoneStatesOnResponse(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // A different request code, an empty result array or a denial only logs an error, and any
        // stored UUID stays.
        if (requestCode != NetWorkConst.PERMISSION_CODE_OF_READ_PHONE_STATES || grantResults.length == 0
                || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Log.e(NetWorkConst.EYUTAG, "读取设备信息权限被拒绝");
            return;
        }
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty ANDROID_ID is not stored.
        if (!TextUtils.isEmpty(deviceId)) {
            SPUtils.getInstance().put(NetWorkConst.KSharedPreferences_UUID, deviceId);
        }
    }
}
