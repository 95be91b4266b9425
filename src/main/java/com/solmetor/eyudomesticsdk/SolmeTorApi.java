/*
 * Static entry point that a game calls for setup, login, payment, help pages, event reporting and
 * forwarding of activity lifecycle events. Most calls pass straight to EyuFactory.getInstance() or
 * EyuNetWork, while login state is read back from values stored through SPUtils. Payment runs in
 * stages: handlePayUI shows a method picker that creates an order through EyuNetWork, handleAlipay
 * and handleWechatpay run a payment for given order info and report it through reportPurchase, and
 * loopCheck polls an order's status. Results reach the game through the EyuApiCallback passed in,
 * and static fields hold state shared across calls, such as the last accepted Pay time and the
 * running poll timer.
 */
package com.solmetor.eyudomesticsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyudomesticsdk.FAQ.EyuFAQUtil;
import com.solmetor.eyudomesticsdk.callbacks.EyuApiCallback;
import com.solmetor.eyudomesticsdk.callbacks.EyuBoolCallback;
import com.solmetor.eyudomesticsdk.core.base.util.EyuErrorUtil;
import com.solmetor.eyudomesticsdk.requests.EyuNetWork;
import com.solmetor.eyudomesticsdk.requests.NetWorkConst;
import com.solmetor.eyudomesticsdk.sdk.out.EyuFactory;
import com.solmetor.eyudomesticsdk.sdk.plugin.ads.AdsManager;
import com.tsy.sdk.pay.alipay.Alipay;
import com.tsy.sdk.pay.weixin.WXPay;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SolmeTorApi {

    /**
     * Must hold the game's activity before eyuOnIntent or eyuOnActivityResult run, because both
     * pass it on in place of an activity argument.
     */
    public static Activity gameActivity;
    public static EyuApiCallback loginApiCallback;
    public static EyuApiCallback mPayCallBack;
    /**
     * Time in milliseconds of the last Pay call that went through; it starts at 0, so the first
     * call always passes.
     */
    private static long firstClickTime;
    /**
     * The order-status poll started by loopCheck; each call replaces it, and the poll callbacks
     * cancel whatever timer this field holds at that moment.
     */
    public static CountDownTimer timer;
    /**
     * In this class, both flags are only read to be logged by init, so set them before init for
     * the log to show the values in use.
     */
    public static boolean isNeedLoading;
    public static boolean isDebug;

    /**
     * Stores the sign key before checking it, so NetWorkConst.KSignKey holds the value even when
     * it is empty. An empty or null key logs an error and ends the process with System.exit(0);
     * any other key continues in the five-argument init.
     */
    public static void init(Activity activity, EyuApiCallback callback,String appID,
                            String channel, String gameSignKey, String appKey){
        NetWorkConst.K_AF_KEY = "YOUR_APPSFLYER_DEV_KEY";
        NetWorkConst.KSignKey = gameSignKey;

        if (TextUtils.isEmpty(gameSignKey)){
            Log.e(NetWorkConst.EYUTAG,"传入的游戏gameSign错误,主动断掉进程,请检查配置");
            System.exit(0);
            return;
        } else {
            init(activity,callback,appID,channel,appKey);
        }
    }

    /**
     * Logs the two flags, then hands all setup to EyuFactory; unlike the other overload, it does
     * not touch the sign key.
     */
    public static void init(Activity activity, EyuApiCallback callback,String appID,
                            String channel, String appKey){
        Log.e(NetWorkConst.EYUTAG,"------------- isDebug: " + isDebug);
        Log.e(NetWorkConst.EYUTAG,"------------- isNeedLoading: " + isNeedLoading);
        EyuFactory.getInstance().init(activity,callback,appID,channel,appKey);
    }
    /**
     * 自动登录
     *
     * @param activity
     * @param callback
     *
     */
    public static void inSideLogin(Activity activity, EyuApiCallback callback) {
        // Picks the silent login path from the last login type stored through SPUtils; account,
        // password and token are read up front, though each branch uses only some of them.
        String type = SPUtils.getInstance().getString(NetWorkConst.KSharedPreferences_LASTLOGINTYPE);
        String account = SPUtils.getInstance().getString(NetWorkConst.kEYU_ACCOUNT);
        String password = SPUtils.getInstance().getString(NetWorkConst.kEYU_PASSWORD);
        String userToken = SPUtils.getInstance().getString(NetWorkConst.kEYU_USER_TOKEN);
        Log.i(NetWorkConst.EYUTAG, "type is " + type);

        if (type.equals("ACPW")) { //本地静默登录

            // Passes the stored account, password and token with the literal "1" to account login.
            EyuNetWork.networkWithAccountLogin(activity, account, password, userToken, "1", callback);

        } else if (type.equals("MOBI")) {

            // A stored password selects password-based phone login; without one, the code-based
            // call runs with an empty code, the stored token and the literal "2".
            if (!TextUtils.isEmpty(password)) {
                EyuNetWork.networkWithPhoneLogin(activity, account, password, callback);
            } else {
                EyuNetWork.networkWithRegLoginByCode(activity, account,   "", userToken, "2", callback);
            }

        } else if (type.equals("GUSET")) { //游客登录
            // Same guest path as the final fallback branch.
            customerLogin(activity, callback);

        } else if (type.equals("TYQQ") || type.equals("TYWX")) { //YSDK本地静默登录
            // The YSDK info is a JSON string saved earlier; all six keys are required, since
            // JSONObject.getString throws on a missing key, and an unparsable or incomplete value
            // lands in the catch.
            String localYSDKInfo = SPUtils.getInstance().getString(NetWorkConst.kEYU_YSDK_USER_INFO);
            try {
                JSONObject ysdkInfo = new JSONObject(localYSDKInfo);
                String loginType = ysdkInfo.getString("type");
                String openId = ysdkInfo.getString("openId");
                String openKey = ysdkInfo.getString("openKey");
                String ysdkLoginToken = ysdkInfo.getString("ysdkuuId");
                String pf = ysdkInfo.getString("pf");
                String pf_key = ysdkInfo.getString("pf_key");
                EyuNetWork.networkWithYSDKLogin(activity, openId, openKey, loginType, ysdkLoginToken, pf, pf_key, callback);

            } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure is reported through the callback with code -2 instead of falling
                // back to another login path.
                callback.EyuApiFailCallBack(EyuErrorUtil.eyubuildError(-2, "数据解析失败", -2, String.valueOf(e.getMessage())));
            }

        } else {
            // Any stored type that matches none of the branches above falls back to guest login.
            customerLogin(activity, callback);
        }
    }
    /**
     * 手动登录
     *
     * @param activity
     * @param isGuestLogin
     * @param isDirectReturn
     */
    public static void login(Activity activity, EyuApiCallback callback, boolean isGuestLogin, boolean isDirectReturn) {

        // The guest and direct-return flags go unchanged to EyuFactory, which owns the manual
        // login flow.
        EyuFactory.getInstance().login(activity,callback,isGuestLogin,isDirectReturn);

    }
    /**
     * 游客登录
     *
     * @param activity
     */
    public static void customerLogin(Activity activity, EyuApiCallback callback) {

        // Guest login goes straight to the network layer, without EyuFactory.
        EyuNetWork.networkWithCustomer(activity, callback);

    }

    public static void Pay(final Activity activity, EyuApiCallback callback) {

        // Debounces payment: a call within 2000 ms of the last accepted one returns at once
        // without invoking the callback. For example, after a call accepted at t=10000, a call at
        // t=11500 is dropped and one at t=12100 proceeds.
        if (System.currentTimeMillis() - firstClickTime < 2000) {
            return;
        }
        // Only accepted calls update the timestamp, so rapid repeated taps cannot push the window
        // forward.
        firstClickTime = System.currentTimeMillis();

        EyuFactory.getInstance().Pay(activity,callback);

    }


    public static String getProtocolUrl() {
        // Both URL getters return whatever NetWorkConst holds at call time.
        return NetWorkConst.KProtocolURL;
    }

    public static String getPrivacyUrl() {
        return NetWorkConst.KPrivacyURL;
    }

    public static void openFAQPage(Activity activity, String titleStr, String roleIdStr, String serverIdStr, String roleNameStr, boolean isOpenVerticalHorizontal) {
        // Both help-page entry points share one utility and differ only in the final mode string,
        // "faq" here and "custom" in openCustomPage, which also accepts any Context.
        EyuFAQUtil.openFAQPage(activity, titleStr, roleIdStr, serverIdStr, roleNameStr, isOpenVerticalHorizontal, "faq");
    }

    public static void openCustomPage(Context context, String titleStr, String roleIdStr, String serverIdStr, String roleNameStr, boolean isOpenVerticalHorizontal) {
        EyuFAQUtil.openFAQPage(context, titleStr, roleIdStr, serverIdStr, roleNameStr, isOpenVerticalHorizontal, "custom");
    }

    public static void reportToServer(Activity activity, String eventName, Map params) {
        // params must be non-null, since its toString is logged before the report is forwarded.
        Log.i(NetWorkConst.EYUTAG, eventName);
        Log.i(NetWorkConst.EYUTAG, params.toString());

        EyuFactory.getInstance().reportToServer(activity,eventName,params);
    }

    public static String getUserUid() {
        // Returns the user id stored through SPUtils, so it reflects the last value saved there
        // without asking the server.
        return SPUtils.getInstance().getString(NetWorkConst.kEYU_USER_ID);
    }

    public static void openPurposeUrl(Activity activity, String url, boolean isFullScreen) {
        EyuFAQUtil.open(activity, url, isFullScreen);
    }

    public static void handlePayUI(Activity activity, final EyuApiCallback callback, String money) {
        // Hides any loading indicator first; Double.valueOf then throws NumberFormatException for
        // a non-numeric money string before the dialog appears, and the second setData value is
        // fixed at 0.00.
        EyuTool.hideLoading(activity);
        EyuPayDialog dialog = new EyuPayDialog(activity).setData(Double.valueOf(money), 0.00);
        // WeChat and Alipay are enabled and balance is disabled in the picker.
        dialog.haveWXPay(true).haveAliPay(true).haveBalance(false).setListener(new EyuPayDialog.OnPayClickListener() {
            @Override
            public void onPayClick(int id) {
                // 0: WeChat, 1: Alipay, 2: balance, 3: cancel
                switch (id) {
                    case 0:
                        Log.i(NetWorkConst.EYUTAG, "微信支付");
                        // Each pay choice creates an order through EyuNetWork with that method's
                        // code from EyuHeader, and the callback goes along for the order result.
                        EyuNetWork.networkWithCreateOrder(activity, callback,EyuHeader.wechatPayCode);
                        break;
                    case 1:
                        Log.i(NetWorkConst.EYUTAG, "支付宝支付");
                        EyuNetWork.networkWithCreateOrder(activity, callback,EyuHeader.aliPayCode);
                        break;
                    case 3:
                        // Closing the picker reports the same 11042 cancel error that the Alipay
                        // and WeChat cancel handlers use, so the game sees one cancel code for all
                        // three.
                        Error error = EyuErrorUtil.eyubuildError(11042, "支付取消", 11042, "支付取消");
                        callback.EyuApiFailCallBack(error);
                        break;
                    case 2:
                        // The balance choice only logs, and unknown ids do nothing, so in both
                        // cases the callback receives no result.
                        Log.i(NetWorkConst.EYUTAG, "余额支付");
                        break;
                    default:
                        break;
                }
            }
        }).show();
    }

    public static void handleAlipay(Activity activity,EyuApiCallback callback,String orderInfo,String order_id) {
        // The handlers below turn each Alipay outcome into a callback call; doPay at the end
        // starts the payment.
        new Alipay(activity, orderInfo, new Alipay.AlipayResultCallBack() {

            @Override
            public void onSuccess() {
                Log.e(NetWorkConst.EYUTAG, "订单正在处理中");

                // The purchase is reported before the success callback; reportPurchase catches its
                // own exceptions, so a reporting error cannot stop the callback.
                reportPurchase("al_app_pay");

                // The success payload is {"result":"1","msg":"支付成功"}; the catch is there only
                // because put declares JSONException.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result", "1");
                    jsonObject.put("msg", "支付成功");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.EyuApiSuccessCallBack(jsonObject);

                Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDealing() {
                // A pending payment only logs; the callback gets nothing at this stage.
                Log.e(NetWorkConst.EYUTAG, "订单正在处理中");
                Log.e(NetWorkConst.EYUTAG, "订单正在处理中");
                Log.e(NetWorkConst.EYUTAG, "订单正在处理中");
            }

            @Override
            public void onError(int error_code) {
                // The failure toast shows for every code before the mapping runs.
                Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();

                // Maps the Alipay code to an SDK error and keeps the raw code as the third
                // argument; for example, code 3 gives 11047 with 3, and any code other than 1, 2
                // or 3 gives 11049.
                switch (error_code) {
                    case 1:
                        callback.EyuApiFailCallBack(EyuErrorUtil.eyubuildError(11046, "支付失败:支付结果解析错误", error_code, "支付失败:支付结果解析错误"));
                        break;
                    case 2:
                        callback.EyuApiFailCallBack(EyuErrorUtil.eyubuildError(11048, "支付码支付失败", error_code, "支付码支付失败"));
                        break;
                    case 3:
                        callback.EyuApiFailCallBack(EyuErrorUtil.eyubuildError(11047, "支付失败:网络连接错误",  error_code, "支付失败:网络连接错误"));
                        break;
                    default:
                        callback.EyuApiFailCallBack(EyuErrorUtil.eyubuildError(11049, "支付错误", error_code, "支付错误"));
                        break;
                }
            }

            @Override
            public void onCancel() {
                Toast.makeText(activity, "支付取消", Toast.LENGTH_SHORT).show();
                Error error = EyuErrorUtil.eyubuildError(11042, "支付取消", 11042, "支付取消");
                callback.EyuApiFailCallBack(error);
            }
        }).doPay();
    }

    public static void handleWechatpay(Activity activity,EyuApiCallback callback,String orderInfo,String wxAppId,String data) {
        // WXPay is initialised with the given app id on every payment, before getInstance is used
        // to start it.
        WXPay.init(activity, wxAppId);
        WXPay.getInstance().doPay(orderInfo, new WXPay.WXPayResultCallBack() {
            @Override
            public void onSuccess() {
                // Unlike the Alipay path, the toast here comes before the purchase report and the
                // callback.
                Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();

                reportPurchase("wx_app_pay");

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result", "1");
                    jsonObject.put("msg", "支付成功");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.EyuApiSuccessCallBack(jsonObject);

            }

            @Override
            public void onError(int error_code) {
                // Maps 1, 2 and 3 to 11043, 11044 and 11045 and keeps the raw code as the third
                // argument; other codes reach default, where no callback is made.
                switch (error_code) {
                    case 1:
                        callback.EyuApiFailCallBack(EyuErrorUtil.eyubuildError(11043, "未安装微信或微信版本过低", error_code, "未安装微信或微信版本过低"));
                        break;
                    case 2:
                        callback.EyuApiFailCallBack(EyuErrorUtil.eyubuildError(11044, "参数错误", error_code, "参数错误"));
                        break;
                    case 3:
                        callback.EyuApiFailCallBack(EyuErrorUtil.eyubuildError(11045, "微信支付失败", error_code, "微信支付失败"));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCancel() {
                Toast.makeText(activity, "支付取消", Toast.LENGTH_SHORT).show();
                Error error = EyuErrorUtil.eyubuildError(11042, "支付取消", 11042, "支付取消");
                callback.EyuApiFailCallBack(error);
            }
        });
    }
    public static  void loopCheck(Activity activity,String order_id) {
        // Polls the order status roughly every 4 seconds for up to 60 seconds, each tick sending
        // its own request; a reply showing the order finished cancels the timer and reports the
        // purchase.
        timer = new CountDownTimer(60000, 4000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.e(NetWorkConst.EYUTAG, "loop======开始");
                // A new callback is built on each tick; it refers to the static timer, so it
                // cancels whichever timer loopCheck last stored.
                EyuApiCallback eyuApiCallback = new EyuApiCallback() {
                    @Override
                    public void EyuApiSuccessCallBack(JSONObject jsonObject) {
                        Log.e(NetWorkConst.EYUTAG, jsonObject.toString());

                        // Defaults stay in place for any field not read before a JSONException,
                        // and the exception is only printed.
                        String product_type = "";
                        String product_id = "";
                        String product_name = "";
                        String pay_code = "";
                        String currency = "";
                        int money = 0;
                        int quantity = 0;
                        JSONObject dataObject = new JSONObject();
                        JSONObject orderInfoObject = new JSONObject();
                        int isFinish = 0;
                        try {
                            dataObject = jsonObject.getJSONObject("data");
                            orderInfoObject = dataObject.getJSONObject("orderInfo");
                            // isFinish is read after data and orderInfo, so if either is missing
                            // it stays 0 and nothing is reported; once it has been read as 1, a
                            // later missing field keeps its default.
                            isFinish = dataObject.getInt("isFinish");
                            product_type = "package";
                            product_id = orderInfoObject.getString("product_id");
                            product_name = orderInfoObject.getString("product_id");
                            quantity = 1;
                            pay_code = orderInfoObject.getString("pay_code");
                            currency = orderInfoObject.getString("currency");
                            money = orderInfoObject.getInt("money");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Only isFinish equal to 1 ends polling, and the timer is cancelled before
                        // the purchase is reported.
                        if (isFinish == 1){
                            timer.cancel();
                            Log.e(NetWorkConst.EYUTAG, "======>>>>>>");
                            Log.e(NetWorkConst.EYUTAG, "状态为0");
                            // Reports quantity 1, product type "package" and the order's pay code,
                            // currency and money; product_id fills both the id and the name slots.
                            AdsManager.purchase(product_type, product_id,
                                    product_name, quantity,
                                    pay_code, currency, true,money);
                        }
                    }

                    @Override
                    public void EyuApiFailCallBack(Error error) {
                        // A failed status request is only logged; polling goes on until the next
                        // tick or the 60-second end.
                        Log.e(NetWorkConst.EYUTAG,error.toString());
                    }
                };
                EyuNetWork.networkWithCheckOrderStatus(activity, order_id, eyuApiCallback);
            }

            @Override
            public void onFinish() {
                // When the 60 seconds run out, polling stops and no result is sent to any
                // callback.
                Log.e(NetWorkConst.EYUTAG, "结束执行了");
                timer.cancel();
            }
        };
        timer.start();
    }

    /**
     * 打开SDK h5页面
     */
    public static void openEyuWebviewPage(Activity activity) {
        // The URL comes from EyuTool and always opens full screen through openPurposeUrl.
        String url = EyuTool.getH5url(activity);
        Log.e(NetWorkConst.EYUTAG, url);
        openPurposeUrl(activity, url,true);
    }

    public static void showFloatingWindow(Activity activity) {
        // The floating window shows only when EyuHeader.isneedui is set, while hiding is not
        // gated.
        if(EyuHeader.isneedui){
            EyuTool.showFloatingWindow(activity);
        }
    }

    public static void hideFloatingWindow() {
        EyuTool.hideFloatingWindow();
    }

    public static void eyuOnCreate(Activity activity) {
        Log.e(NetWorkConst.EYUTAG, "===>>eyuOnCreate<<===");

        // Each lifecycle hook logs, then forwards the activity to the EyuFactory method for the
        // same stage.
        EyuFactory.getInstance().onCreate(activity);

    }


    public static void eyuOnResume(Activity activity) {
        Log.e(NetWorkConst.EYUTAG, "===>>eyuOnResume<<===");

        EyuFactory.getInstance().onResume(activity);

    }

    public static void eyuOnPause(Activity activity) {
        Log.e(NetWorkConst.EYUTAG, "===>>eyuonPause<<===");

        EyuFactory.getInstance().onPause(activity);

    }

    public static void eyuOnStop(Activity activity) {
        Log.e(NetWorkConst.EYUTAG, "===>>eyuOnStop<<===");

        EyuFactory.getInstance().onStop(activity);

    }

    public static void eyuOnDestory(Activity activity) {
        Log.e(NetWorkConst.EYUTAG, "===>>eyuOnDestory<<===");

        EyuFactory.getInstance().onDestroy(activity);

    }

    /**
     * 用户点击activity重新启动的时候
     */
    public static void eyuOnRestart(Activity activity) {
        Log.e(NetWorkConst.EYUTAG, "===>>eyuOnRestart<<===");
        EyuFactory.getInstance().onRestart(activity);

    }

    /**
     * Dispatches a permission result by request code: the phone-state code goes to a new
     * EyuGetDeviceID, the storage code to EyuTool, and any other code is only logged.
     */
    public static void OnPermissionResponse(Activity activity,
                                                      int requestCode, String[] permissions, int[] grantResults) {
        // 管理系统权限
        if (requestCode == NetWorkConst.PERMISSION_CODE_OF_READ_PHONE_STATES) {
            new EyuGetDeviceID().readPhoneStatesOnResponse(activity, requestCode, permissions, grantResults);
        } else if (requestCode == NetWorkConst.PERMISSION_CODE_OF_STORAGE) {
            EyuTool.onPermissionStorage(activity, requestCode, permissions,grantResults);
        } else {
            Log.e(NetWorkConst.EYUTAG, "权限code未定义");
        }

    }

    public static void  eyuOnIntent(Intent intent){
        Log.e(NetWorkConst.EYUTAG, "===>>eyuOnIntent<<===");

        // Forwards the new intent along with the stored gameActivity, since no activity is passed
        // in.
        EyuFactory.getInstance().onNewIntent(gameActivity,intent);

    }

    public static void eyuOnActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(NetWorkConst.EYUTAG, "===>>eyuOnActivityResult<<===");

        // As with eyuOnIntent, the activity handed on is the stored gameActivity.
        EyuFactory.getInstance().onActivityResult(gameActivity,requestCode,resultCode,data);

    }

    /**
     * Reports a completed app purchase from EyuHeader.eyuPurchaseInfo with quantity 1 and currency
     * "CNY", passing productId as both id and name and the caller's pay label, "al_app_pay" or
     * "wx_app_pay" in this class. Without purchase info it only logs, and any exception is logged
     * rather than thrown, so the payment callbacks that follow still run.
     */
    private static void reportPurchase(String pay) {
        try {

            if (EyuHeader.eyuPurchaseInfo != null) {
                Log.i(NetWorkConst.EYUTAG, "purchase " + EyuHeader.eyuPurchaseInfo.toString());
                AdsManager.purchaseApp(EyuHeader.eyuPurchaseInfo.productType, EyuHeader.eyuPurchaseInfo.productId, EyuHeader.eyuPurchaseInfo.productId, 1, pay, "CNY", true,EyuHeader.eyuPurchaseInfo.money);
            } else {
                Log.i(NetWorkConst.EYUTAG, "purchase eyuPurchaseInfo is null ");
            }
        } catch (Exception e) {
            Log.e(NetWorkConst.EYUTAG, "purchase error " + e.getMessage());
        }

    }

    /**
     * 退出登录
     */
    public static void exit(Activity activity, EyuBoolCallback callback) {

        // Exit, account switching, logout and the welcome screen are handled entirely by
        // EyuFactory; results go to the callback given, where there is one.
        EyuFactory.getInstance().exit(activity,callback);

    }

    /**
     * 切换账号
     *
     * @param callback
     */
    public static void swithUser(EyuApiCallback callback) {

        EyuFactory.getInstance().swithUser(callback);

    }

    /**
     * 登出游戏
     */
    public static void logout(Activity activity, String url) {

        EyuFactory.getInstance().logout(activity,url);

    }

    /**
     * 加载欢迎页
     */
    public static void startWelcome(Activity activity) {

        EyuFactory.getInstance().startWelcomeAnim(activity);

    }


}
