/*
 * Static helpers for the SDK screens: toasts, one shared loading dialog, input checks, the stored
 * device id, the list of stored logins and the account screenshot. When storage access is held,
 * the screenshot is saved at once. Otherwise it waits in pendingShot until the permission answer
 * reaches onPermissionStorage, which saves it or drops it. The remaining methods forward to
 * EyuFAQUtil, AdsManager, FloatManager and SolmeTorApi.
 */
package com.solmetor.eyudomesticsdk;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyudomesticsdk.FAQ.EyuFAQUtil;
import com.solmetor.eyudomesticsdk.OpenUDID.OpenUDID_manager;
import com.solmetor.eyudomesticsdk.callbacks.EyuApiCallback;
import com.solmetor.eyudomesticsdk.requests.EyuNetWork;
import com.solmetor.eyudomesticsdk.requests.NetWorkConst;
import com.solmetor.eyudomesticsdk.sdk.plugin.ads.AdsManager;
import com.solmetor.eyudomesticsdk.sdk.plugin.point.FloatManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EyuTool {

    /**
     * At most one loading dialog exists, because showLoading hides the current one before creating
     * another.
     */
    private static ProgressDialog loading;
    /** A screenshot waiting for the storage permission. */
    private static Bitmap pendingShot;

    /**
     * A null context shows nothing.
     */
    public static void toast(Context context, String text, boolean isLong) {
        if (context != null) {
            Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    /** A mainland mobile number: 11 digits starting 13 to 19. */
    public static boolean isMobile(String text) {
        // For example, 13812345678 passes, while 12812345678 (second digit 2) fails, as does any
        // 10-digit number.
        return text != null && text.matches("^1[3-9]\\d{9}$");
    }

    /** 6 to 20 letters and digits. */
    public static boolean isPassword(String text) {
        // abc123 passes, abc12 fails for being too short, and abc_123 fails on the underscore.
        return text != null && text.matches("^[A-Za-z0-9]{6,20}$");
    }

    /** Stores a device UUID (the open device id when there is one), then sends the init request. */
    public static void setUUID(Activity activity, EyuApiCallback callback) {
        // The open id exists only after OpenUDID_manager.sync has run. Otherwise a fresh random
        // UUID is stored, replacing the previous one on each call.
        String uuid = OpenUDID_manager.isInitialized() ? OpenUDID_manager.getOpenUDID() : UUID.randomUUID().toString();
        SPUtils.getInstance().put(NetWorkConst.KSharedPreferences_UUID, uuid);
        // The init request is sent only after the UUID has been stored.
        EyuNetWork.networkWithInit(activity, callback);
    }

    public static String getUUID(Context context) {
        return SPUtils.getInstance().getString(NetWorkConst.KSharedPreferences_UUID);
    }

    /** Keeps {uid, account, token, password} for each uid, newest first. */
    public static void addUserinfoInSP(String uid, String account, String token, String password) {
        // Builds a new array with this login first, then copies the old entries whose uid differs.
        // For example, stored [A, B] plus a new B gives [B, A].
        JSONArray users = new JSONArray();
        try {
            users.put(new JSONObject().put("uid", uid).put("account", account).put("token", token).put("password", password));
            JSONArray old = getUserinfoInSP();
            for (int i = 0; i < old.length(); i++) {
                if (!old.getJSONObject(i).optString("uid").equals(uid)) {
                    users.put(old.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SPUtils.getInstance().put(NetWorkConst.kEYU_USER_INFOS, users.toString());
    }

    public static JSONArray getUserinfoInSP() {
        try {
            // A missing key reads as an empty array, and so does a value that does not parse.
            return new JSONArray(SPUtils.getInstance().getString(NetWorkConst.kEYU_USER_INFOS, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** A registration: each ad channel's register, and the event to the server. */
    public static void reportRegister(Activity activity, String event, Map params) {
        // AdsManager.register gets the last login type with true before the event goes to the
        // server.
        AdsManager.register(SPUtils.getInstance().getString(NetWorkConst.KSharedPreferences_LASTLOGINTYPE), true);
        SolmeTorApi.reportToServer(activity, event, params);
    }

    /** Saves the screen (the new account and password) as an image; asks for storage first when missing. */
    public static void shotScreen(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Each side is at least 1 because Bitmap.createBitmap throws on a zero size, which a decor
        // view that is not yet laid out would have.
        int width = Math.max(decor.getWidth(), 1), height = Math.max(decor.getHeight(), 1);
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        // The permission is checked and requested on the game's activity when SolmeTorApi has one,
        // so the answer arrives through that activity's onRequestPermissionsResult.
        Activity asker = SolmeTorApi.gameActivity != null ? SolmeTorApi.gameActivity : activity;
        if (ContextCompat.checkSelfPermission(asker, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            saveShot(shot);
        } else {
            // Only one shot can wait. A second screenshot taken before the answer replaces the
            // first.
            pendingShot = shot;
            ActivityCompat.requestPermissions(asker, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    NetWorkConst.PERMISSION_CODE_OF_STORAGE);
        }
    }

    /** The storage answer: once granted, the pending screenshot is saved; after any answer it is dropped. */
    public static void onPermissionStorage(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // requestCode and permissions are not checked here. Only the first grant result decides.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (pendingShot != null) {
                saveShot(pendingShot);
            }
        } else {
            toast(activity, "未获得存储权限,账号密码截图未保存", false);
        }
        // Cleared after any answer, so a later grant never saves an old screenshot.
        pendingShot = null;
    }

    private static void saveShot(Bitmap shot) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The image goes to the public Pictures directory as a PNG named with the current time in
        // milliseconds. A failure is only logged.
        File file = new File(dir, "eyu_account_" + getTimeStamp() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            Log.i(NetWorkConst.EYUTAG, "账号截图已保存 " + file);
        } catch (Exception e) {
            Log.e(NetWorkConst.EYUTAG, "账号截图保存失败 " + e.getMessage());
        }
    }

    /** The orientation the SDK screens use (an ActivityInfo constant). */
    public static void setSdkScreen(int orientation) {
        EyuFAQUtil.screenSetting = orientation;
    }

    /** The user-centre page with the stored uid and token. */
    public static String getH5url(Activity activity) {
        return EyuFAQUtil.pageUrl(activity, "user") + "&uid=" + SPUtils.getInstance().getString(NetWorkConst.kEYU_USER_ID)
                + "&token=" + SPUtils.getInstance().getString(NetWorkConst.kEYU_USER_TOKEN);
    }

    public static String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static void showFloatingWindow(Activity activity) {
        FloatManager.getInstance().show(activity);
    }

    public static void hideFloatingWindow() {
        FloatManager.getInstance().hide();
    }

    /**
     * Creates and shows a dialog, so it needs a live activity on the UI thread.
     */
    public static void showLoading(Activity activity) {
        hideLoading(activity);
        loading = new ProgressDialog(activity);
        loading.setMessage("加载中...");
        loading.setCancelable(false);
        loading.show();
    }

    public static void hideLoading(Activity activity) {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        // The field is cleared even when the dialog was not showing.
        loading = null;
    }

    /** Logs the SDK's configuration when SolmeTorApi.isDebug. */
    public static void testSolmeTor(Activity activity) {
        if (SolmeTorApi.isDebug) {
            // Logs only whether the sign key is set, not its value.
            Log.i(NetWorkConst.EYUTAG, "server " + EyuNetWork.serverUrl(activity) + " gameId " + EyuHeader.gameId
                    + " gameCode " + EyuHeader.gameCode + " platform " + EyuHeader.platform
                    + " ad channel " + EyuHeader.ReportPlatform + " sign key set " + !TextUtils.isEmpty(NetWorkConst.KSignKey));
        }
    }
}
