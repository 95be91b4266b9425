/*
 * Every request to the SDK's account/order server. The server address is the string resource
 * EYU_SERVER_URL; each request is a form POST carrying the common game/device/user parameters and
 * a sign made with NetWorkConst.KSignKey. It runs off the main thread and its callback runs on the
 * main thread: {"result":1,...} reaches EyuApiSuccessCallBack, anything else (transport errors in
 * the same JSON shape) reaches EyuApiFailCallBack with the body as the Error's message.
 */
package com.solmetor.eyudomesticsdk.requests;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.solmetor.eyudomesticsdk.EyuHeader;
import com.solmetor.eyudomesticsdk.EyuTool;
import com.solmetor.eyudomesticsdk.SolmeTorApi;
import com.solmetor.eyudomesticsdk.activity.ResourceUtil;
import com.solmetor.eyudomesticsdk.callbacks.EyuApiCallback;
import com.solmetor.eyudomesticsdk.core.base.bean.EyuPurchaseInfo;
import com.solmetor.eyudomesticsdk.core.base.http.ApiResponseFactory;
import com.solmetor.eyudomesticsdk.core.base.util.EyuErrorUtil;
import com.solmetor.eyudomesticsdk.sdk.plugin.ads.AdsManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class EyuNetWork {

    /**
     * In a cached pool each request takes an idle thread or a new one, so a slow request never
     * holds up the others. Idle threads are reused until they time out.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /** The server address from EYU_SERVER_URL, always ending in "/". */
    public static String serverUrl(Context context) {
        // The resource id is looked up by name at run time. Adding a trailing "/" lets paths such
        // as "api/init" be joined without a separator: "host/base" becomes "host/base/".
        String url = context.getString(ResourceUtil.getStringId(context, "EYU_SERVER_URL"));
        return url.endsWith("/") ? url : url + "/";
    }

    public static void networkWithInit(Activity activity, EyuApiCallback callback) {
        String server = serverUrl(activity);
        // The page URLs are set before the request goes out, so they are filled even when init
        // fails, e.g. server + "page/" + "protocol.html".
        NetWorkConst.KProtocolURL = server + NetWorkConst.PATH_PAGE + "protocol.html";
        NetWorkConst.KPrivacyURL = server + NetWorkConst.PATH_PAGE + "privacy.html";
        // Init sends only the common parameters.
        request(activity, NetWorkConst.PATH_INIT, new HashMap<String, String>(), callback);
    }

    /** Guest login for this device. */
    public static void networkWithCustomer(Activity activity, EyuApiCallback callback) {
        // Because account and password are null, loginCallback saves "" for both and does not add
        // the user to the saved user list.
        request(activity, NetWorkConst.PATH_GUEST_LOGIN, new HashMap<String, String>(),
                loginCallback(null, null, callback));
    }

    public static void networkWithAccountLogin(Activity activity, String account, String password,
                                               String token, String type, EyuApiCallback callback) {
        // type tells the server which credential to check. params turns each null into "", so a
        // login by token alone still sends empty account and password fields.
        Map<String, String> params = params("account", account, "password", password, "token", token, "type", type);
        request(activity, NetWorkConst.PATH_ACCOUNT_LOGIN, params, loginCallback(account, password, callback));
    }

    public static void networkWithPhoneLogin(Activity activity, String phone, String password, EyuApiCallback callback) {
        Map<String, String> params = params("phone", phone, "password", password);
        // The phone number is saved as the session's account and is added to the saved user list
        // together with the password.
        request(activity, NetWorkConst.PATH_PHONE_LOGIN, params, loginCallback(phone, password, callback));
    }

    /** type "1": login with the SMS code; type "2": with the token saved for that phone. */
    public static void networkWithRegLoginByCode(Activity activity, String phone, String code, String token,
                                                 String type, EyuApiCallback callback) {
        Map<String, String> params = params("phone", phone, "code", code, "token", token, "type", type);
        // Code login has no password, so "" is saved for it. The account is non-null here, so the
        // saved user list still gets this phone.
        request(activity, NetWorkConst.PATH_CODE_LOGIN, params, loginCallback(phone, "", callback));
    }

    public static void networkWithYSDKLogin(Activity activity, String openId, String openKey, String loginType,
                                            String ysdkToken, String pf, String pfKey, final EyuApiCallback callback) {
        // The field names differ from the argument names: loginType is sent as "type", ysdkToken
        // as "ysdkuuId" and pfKey as "pf_key".
        final Map<String, String> params = params("openId", openId, "openKey", openKey, "type", loginType,
                "ysdkuuId", ysdkToken, "pf", pf, "pf_key", pfKey);
        // loginCallback saves the session first; this inner callback then stores the sent
        // parameters before passing the answer on.
        request(activity, NetWorkConst.PATH_YSDK_LOGIN, params, loginCallback(null, null, new EyuApiCallback() {
            @Override
            public void EyuApiSuccessCallBack(JSONObject jsonObject) {
                // The sent parameters are kept as one JSON object string, e.g.
                // {"openId":"...","pf":"..."}.
                SPUtils.getInstance().put(NetWorkConst.kEYU_YSDK_USER_INFO, new JSONObject(params).toString());
                callback.EyuApiSuccessCallBack(jsonObject);
            }

            @Override
            public void EyuApiFailCallBack(Error error) {
                callback.EyuApiFailCallBack(error);
            }
        }));
    }

    public static void networkWithAccountRegister(Activity activity, String account, String password, EyuApiCallback callback) {
        // The answer goes straight to the caller; no session is saved, so registering does not log
        // the user in.
        request(activity, NetWorkConst.PATH_ACCOUNT_REGISTER, params("account", account, "password", password), callback);
    }

    /** The server proposes an account and password; data.status is 1 when this device already has one. */
    public static void networkWithGetAccountAndPassword(Activity activity, EyuApiCallback callback) {
        request(activity, NetWorkConst.PATH_GET_ACCOUNT, new HashMap<String, String>(), callback);
    }

    public static void networkWithGetSMSCode(Activity activity, String phone, EyuApiCallback callback) {
        request(activity, NetWorkConst.PATH_SMS_CODE, params("phone", phone), callback);
    }

    public static void networkWithPhoneRegister(Activity activity, String phone, String code, String password,
                                                EyuApiCallback callback) {
        request(activity, NetWorkConst.PATH_PHONE_REGISTER, params("phone", phone, "code", code, "password", password), callback);
    }

    public static void networkWithResetPassword(Activity activity, String phone, String code, String password,
                                                EyuApiCallback callback) {
        request(activity, NetWorkConst.PATH_RESET_PASSWORD, params("phone", phone, "code", code, "password", password), callback);
    }

    /** Asks the server the amount of EyuHeader.eyuPurchaseInfo, then shows the pay dialog. */
    public static void networkWithPayWay(final Activity activity, final EyuApiCallback callback) {
        // The loading view is not hidden on success here; only the failure branch below hides it.
        if (SolmeTorApi.isNeedLoading) {
            EyuTool.showLoading(activity);
        }
        // With no purchase info set, productParams is empty and only the common parameters go out.
        request(activity, NetWorkConst.PATH_PAY_WAY, productParams(), new EyuApiCallback() {
            @Override
            public void EyuApiSuccessCallBack(JSONObject jsonObject) {
                // The amount is read as a string from data.money and passed as it is to the pay
                // dialog.
                SolmeTorApi.handlePayUI(activity, callback, jsonObject.optJSONObject("data").optString("money"));
            }

            @Override
            public void EyuApiFailCallBack(Error error) {
                EyuTool.hideLoading(activity);
                callback.EyuApiFailCallBack(error);
            }
        });
    }

    /** Creates the order for the pay way, hands it to that way's pay app and checks it until paid. */
    public static void networkWithCreateOrder(final Activity activity, final EyuApiCallback callback, final String payCode) {
        // productParams returns a new map, so adding payCode changes no shared state.
        Map<String, String> params = productParams();
        params.put("payCode", payCode);
        request(activity, NetWorkConst.PATH_CREATE_ORDER, params, new EyuApiCallback() {
            @Override
            public void EyuApiSuccessCallBack(JSONObject jsonObject) {
                JSONObject data = jsonObject.optJSONObject("data");
                String orderId = data.optString("orderId");
                // Any pay code other than EyuHeader.aliPayCode takes the second branch, which also
                // gets wxAppId and the whole data object as a string.
                if (EyuHeader.aliPayCode.equals(payCode)) {
                    SolmeTorApi.handleAlipay(activity, callback, data.optString("orderInfo"), orderId);
                } else {
                    SolmeTorApi.handleWechatpay(activity, callback, data.optString("orderInfo"),
                            data.optString("wxAppId"), data.toString());
                }
                // Order polling starts right after the hand-off, for either pay way.
                SolmeTorApi.loopCheck(activity, orderId);
            }

            @Override
            public void EyuApiFailCallBack(Error error) {
                callback.EyuApiFailCallBack(error);
            }
        });
    }

    public static void networkWithCheckOrderStatus(Activity activity, String orderId, EyuApiCallback callback) {
        // The answer reaches the caller unchanged; a result other than 1 reaches the fail
        // callback.
        request(activity, NetWorkConst.PATH_CHECK_ORDER, params("orderId", orderId), callback);
    }

    public static void networkWithUploadToServer(Activity activity, String eventName, Map eventParams) {
        // The form body carries only strings, so Gson turns the event map into a single "content"
        // field: {"level":3} is sent as content={"level":3}.
        Map<String, String> params = params("eventName", eventName, "content", new Gson().toJson(eventParams));
        // The caller gets no result; success and failure are only logged.
        request(activity, NetWorkConst.PATH_UPLOAD, params, new EyuApiCallback() {
            @Override
            public void EyuApiSuccessCallBack(JSONObject jsonObject) {
                Log.i(NetWorkConst.EYUTAG, "上报成功 " + jsonObject);
            }

            @Override
            public void EyuApiFailCallBack(Error error) {
                Log.e(NetWorkConst.EYUTAG, "上报失败 " + error.getMessage());
            }
        });
    }

    /** Stores the session a login answered: uid, token, login type and the account ("" when it has none). */
    private static EyuApiCallback loginCallback(final String account, final String password, final EyuApiCallback callback) {
        return new EyuApiCallback() {
            @Override
            public void EyuApiSuccessCallBack(JSONObject jsonObject) {
                try {
                    // Each get throws on a missing key, and the catch skips the rest of the block.
                    // A missing lastLoginChannel therefore leaves uid and token saved but account,
                    // password, the user list and the ads id unchanged.
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONObject user = data.getJSONObject("user");
                    String uid = user.getString("uid");
                    String token = data.getString("loginToken");
                    // This saved uid is the uid that every later request and RhBaseBean.fill send.
                    SPUtils.getInstance().put(NetWorkConst.kEYU_USER_ID, uid);
                    SPUtils.getInstance().put(NetWorkConst.kEYU_USER_TOKEN, token);
                    SPUtils.getInstance().put(NetWorkConst.KSharedPreferences_LASTLOGINTYPE, user.getString("lastLoginChannel"));
                    SPUtils.getInstance().put(NetWorkConst.kEYU_ACCOUNT, account == null ? "" : account);
                    SPUtils.getInstance().put(NetWorkConst.kEYU_PASSWORD, password == null ? "" : password);
                    // Only logins given an account (account, phone and code login) add to the
                    // saved user list; guest and YSDK logins do not.
                    if (account != null) {
                        EyuTool.addUserinfoInSP(uid, account, token, password);
                    }
                    AdsManager.setUserUniqueID(uid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This call sits outside the try, so the caller hears of the success even when
                // reading the session failed.
                callback.EyuApiSuccessCallBack(jsonObject);
            }

            @Override
            public void EyuApiFailCallBack(Error error) {
                callback.EyuApiFailCallBack(error);
            }
        };
    }

    /**
     * money goes through String.valueOf, so its text form is what both the server and the sign
     * see.
     */
    private static Map<String, String> productParams() {
        EyuPurchaseInfo info = EyuHeader.eyuPurchaseInfo;
        if (info == null) {
            return new HashMap<>();
        }
        return params("productType", info.productType, "productId", info.productId, "money", String.valueOf(info.money));
    }

    /**
     * Takes the arguments in key, value pairs, and a null value becomes "" so URLEncoder never
     * gets null. A trailing key without a value is dropped, so ("a","1","b") gives {a=1}, and a
     * repeated key keeps its last value.
     */
    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
        }
        return params;
    }

    /** md5 of the parameters sorted by name, "k=v&...", followed by "key=" and the sign key. */
    public static String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            // Skipping "sign" means a map that already holds a sign gets the same result as one
            // without it.
            if (!"sign".equals(entry.getKey())) {
                text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        text.append("key=").append(NetWorkConst.KSignKey);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))) {
                // For %x a negative byte is printed as unsigned, so -1 gives "ff" and each byte
                // always gives two digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Every Java platform must provide MD5 and UTF-8, so this only turns the checked
            // exceptions into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    /** Sends params with the common ones and the sign to path; the answer reaches callback on the main thread. */
    public static void request(Context context, String path, Map<String, String> params, final EyuApiCallback callback) {
        final String url = serverUrl(context) + path;
        // These values are read on the calling thread, so the uid is the one saved when the call
        // is made.
        final Map<String, String> all = params("gameId", EyuHeader.gameId, "gameCode", EyuHeader.gameCode,
                "platform", EyuHeader.platform, "uuid", EyuTool.getUUID(context), "oaid", EyuHeader.oaid,
                "uid", SPUtils.getInstance().getString(NetWorkConst.kEYU_USER_ID), "timestamp", EyuTool.getTimeStamp());
        // The caller's parameters go in after the common ones, so a caller key such as "uid"
        // replaces the common value.
        all.putAll(params);
        // The sign has to come last because it covers every other field, timestamp included; any
        // field added after it would not be covered.
        all.put("sign", sign(all));
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = post(url, all);
                } catch (IOException e) {
                    // A timeout or refused connection becomes the same JSON shape with result -1,
                    // so deliver sends it to the fail callback just like a server refusal.
                    body = EyuErrorUtil.eyubuildError(-1, "网络连接失败", -1, String.valueOf(e.getMessage())).getMessage();
                }
                deliver(body, callback);
            }
        });
    }

    /**
     * Both parsing and the callback run on the main looper. A body that is not JSON, such as an
     * HTML page, gives a null json, and the fail message is a result -2 JSON wrapping the raw
     * body. JSON with a result other than 1 is passed on as it is.
     */
    private static void deliver(final String body, final EyuApiCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                try {
                    json = new JSONObject(body);
                } catch (JSONException e) {
                    Log.e(NetWorkConst.EYUTAG, "bad answer " + body);
                }
                if (ApiResponseFactory.handleResponse(json).isSuccess()) {
                    callback.EyuApiSuccessCallBack(json);
                } else {
                    callback.EyuApiFailCallBack(new Error(json != null ? body
                            : EyuErrorUtil.eyubuildError(-2, "数据解析失败", -2, body).getMessage()));
                }
            }
        });
    }

    /**
     * Each key and value is percent-encoded as UTF-8 and the pairs are joined with '&'; URLEncoder
     * writes spaces as '+'.
     */
    private static String post(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 10 s to connect and 15 s per read. When either runs out, the IOException it throws
            // is turned by request into the result -1 error.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // For status 400 and above, getInputStream would throw, so the error stream is read
            // instead and the server's error body still reaches deliver.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // A null stream gives an empty body, which deliver then reports as a parse failure.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            // This runs in finally, so the connection is released whether the write, the status
            // check or the read fails.
            connection.disconnect();
        }
    }
}
