/*
 * Builds the addresses of the SDK's server pages from the server URL, the page path and the
 * URL-encoded game id. It starts EyuFaqActivity with the address as its ACTIONURL extra.
 * screenSetting is shared state: openFAQPage and EyuTool.setSdkScreen set it, and the login
 * activities apply it when it is not null.
 */
package com.solmetor.eyudomesticsdk.FAQ;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyudomesticsdk.EyuHeader;
import com.solmetor.eyudomesticsdk.requests.EyuNetWork;
import com.solmetor.eyudomesticsdk.requests.NetWorkConst;

/** The SDK's web pages: URLs on the server named by EYU_SERVER_URL, opened in EyuFaqActivity. */
public class EyuFAQUtil {
    /**
     * Page names for the page argument of pageUrl.
     */
    public static final String KF_URL = "kf";
    public static final String MSG_URL = "msg";
    public static final String GIFT_URL = "gift";
    /** The orientation of the SDK screens: ActivityInfo 0, 1, 6 or 7. */
    public static Integer screenSetting;

    /** The page's address with the game id: server/page/NAME.html?gameId=... */
    public static String pageUrl(Context context, String page) {
        // For page kf and game id a b, the address ends in kf.html?gameId=a%20b, after the server
        // URL and PATH_PAGE.
        return EyuNetWork.serverUrl(context) + NetWorkConst.PATH_PAGE + page + ".html?gameId=" + Uri.encode(EyuHeader.gameId);
    }

    public static String getUrl(Context context, String uid, String account, String page) {
        // uid and account are encoded and appended after the game id.
        return pageUrl(context, page) + "&uid=" + Uri.encode(uid) + "&account=" + Uri.encode(account);
    }

    public static void open(Activity activity, String url, boolean isFullScreen) {
        Intent intent = new Intent(activity, EyuFaqActivity.class);
        intent.putExtra(EyuFaqActivity.ACTIONURL, url);
        activity.startActivity(intent);
    }

    public static void openbyUrl(Activity activity, String uid, String name, String page) {
        open(activity, getUrl(activity, uid, name, page), true);
    }

    /** type "faq" or "custom": that page with the role fields, in landscape when isOpenVerticalHorizontal. */
    public static void openFAQPage(Context context, String title, String roleId, String serverId, String roleName,
                                   boolean isOpenVerticalHorizontal, String type) {
        // Set before the page opens, so this orientation also applies to later SDK screens that
        // read screenSetting.
        screenSetting = isOpenVerticalHorizontal ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        String url = pageUrl(context, type) + "&uid=" + Uri.encode(SPUtils.getInstance().getString(NetWorkConst.kEYU_USER_ID))
                + "&title=" + Uri.encode(title) + "&roleId=" + Uri.encode(roleId) + "&serverId=" + Uri.encode(serverId)
                + "&roleName=" + Uri.encode(roleName);
        Intent intent = new Intent(context, EyuFaqActivity.class);
        intent.putExtra(EyuFaqActivity.ACTIONURL, url);
        // Needed because the context may not be an activity, and starting an activity from a
        // context that is not an activity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
