/*
 * Forwards the ad and analytics interface to the ByteDance AppLog SDK. init reads the app id from
 * a string resource, registers an OAID observer before calling AppLog.init, and then sets fixed
 * custom header values. The observer copies each loaded OAID into the static EyuHeader.oaid field.
 * Every SDK call is wrapped to catch both Exception and NoClassDefFoundError, so if the SDK
 * classes are missing at runtime the result is only a log line. Several lifecycle hooks are left
 * empty.
 */
package com.solmetor.eyudomesticsdk.sdk.plugin.ads.channel;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.InitConfig;
import com.solmetor.eyudomesticsdk.EyuHeader;
import com.solmetor.eyudomesticsdk.activity.ResourceUtil;
import com.solmetor.eyudomesticsdk.requests.NetWorkConst;
import com.solmetor.eyudomesticsdk.sdk.plugin.ads.IBaseAds;

import java.util.HashMap;

import org.json.JSONObject;

public class EyuToutiaoApi implements IBaseAds {


    public static void setAppLogOAIDListener() {
        AppLog.setOaidObserver(new IOaidObserver() {
            @Override
            public void onOaidLoaded(IOaidObserver.Oaid oaid) {
                // The static field is overwritten each time the observer is called.
                Log.e(NetWorkConst.EYUTAG, "oaid " + oaid.id);

                EyuHeader.oaid = oaid.id;
            }
        });
    }

    @Override
    public void applicationInit(Application application) {

    }

    @Override
    public void onExitApp() {

    }

    /**
     * 设置用户唯一标识
     *
     * @param uid
     */
    @Override
    public void setUserUniqueID(String uid) {
        try {

            // Caught errors are only logged, so the caller is not told when setting the UID fails.
            AppLog.setUserUniqueID(uid);

            Log.i(NetWorkConst.EYUTAG, "✅====头条--设置UID" + uid);

        } catch (Exception e) {
            Log.e(NetWorkConst.EYUTAG, "❌====头条_toutiaoSetUniquID失败" + e.getMessage());
        } catch (NoClassDefFoundError e) {
            Log.e(NetWorkConst.EYUTAG, "❌====头条_toutiaoSetUniquID失败" + e.getMessage());
        }

    }

    @Override
    public void onLaunchApp() {

    }

    /**
     * 初始化头条
     */
    @Override
    public void init(Context context) {

        // This lookup sits outside the try, so an exception here is not caught by the handlers
        // below and reaches the caller.
        String appId = context.getString(ResourceUtil.getStringId(context, "EYU_TOUTIAO_APPID"));
        try {


            /**
             * @param appId    从资源中读取的头条 appId
             * @param channel  渠道名
             */
            InitConfig config = new InitConfig(appId, "toutiaochannel");
            /**
             * 切换上报域名
             */
            config.setUriConfig(0);
            config.setEnablePlay(true);
            // Registered before AppLog.init is called, so the observer is already set when the SDK
            // starts.
            setAppLogOAIDListener();
            AppLog.init(context, config);
            /**
             * 设置自定义 Header 信息
             */
            HashMap<String, Object> header = new HashMap<>();
            // Both values are constants in this code, so every init sends level 8 and gender
            // female whatever the game state.
            header.put("level", 8); // 游戏当前等级
            header.put("gender", "female"); // 游戏当前性别

            AppLog.setHeaderInfo(header);

            Log.i(NetWorkConst.EYUTAG, "✅====头条--初始化 " + appId);

        } catch (Exception e) {
            Log.e(NetWorkConst.EYUTAG, "❌====头条_init失败" + e.getMessage());
        } catch (NoClassDefFoundError e) {
            Log.e(NetWorkConst.EYUTAG, "❌====头条_init失败" + e.getMessage());
        }
    }

    /**
     * 统计注册
     *
     * @param method
     */
    @Override
    public void register(String method, boolean success) {
        try {
            GameReportHelper.onEventRegister(method, success);

            Log.i(NetWorkConst.EYUTAG, "✅====头条--register成功");
        } catch (Exception e) {
            Log.e(NetWorkConst.EYUTAG, "❌====头条_register失败" + e.getMessage());
        } catch (NoClassDefFoundError e) {
            Log.e(NetWorkConst.EYUTAG, "❌====头条_register失败" + e.getMessage());
        }

    }

    @Override
    public void purchase(String channel, String contentType, String contentName, int contentID, String currency, String orderID, boolean isVirtualCurrency, double currencyAmount) {
        try {
            // The double-to-int conversion truncates toward zero; for example, 6.99 becomes 6.
            // Values beyond the int range become Integer.MAX_VALUE or Integer.MIN_VALUE.
            int amount = (int) currencyAmount;
            GameReportHelper.onEventPurchase(
                    channel,
                    contentType,
                    contentName,
                    contentID,
                    currency,
                    orderID,
                    isVirtualCurrency,
                    amount);

            Log.i(NetWorkConst.EYUTAG, "✅====头条--purchase成功" + amount);
        } catch (Exception e) {
            Log.e(NetWorkConst.EYUTAG, "❌====头条_purchase失败" + e.getMessage());
        } catch (NoClassDefFoundError e) {
            Log.e(NetWorkConst.EYUTAG, "❌====头条_purchase失败" + e.getMessage());
        }
    }

    @Override
    public void customEvent(Context act, String eventName, JSONObject values) {

        try {
            // The values object is passed through unchanged, and the act parameter is not used.
            AppLog.onEventV3(
                    eventName,
                    values);

            Log.i(NetWorkConst.EYUTAG, "✅====头条--customEvent成功 " + eventName);
        } catch (Exception e) {
            Log.e(NetWorkConst.EYUTAG, "❌====头条_customEvent失败" + e.getMessage());
        } catch (NoClassDefFoundError e) {
            Log.e(NetWorkConst.EYUTAG, "❌====头条_customEvent失败" + e.getMessage());
        }

    }

}
