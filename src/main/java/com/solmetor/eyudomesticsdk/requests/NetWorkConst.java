/*
 * Holds the SDK's shared names and settings: the log tag, the keys under which login state is kept
 * in SPUtils' default preferences, the request paths joined to the server address, and a few
 * mutable static fields. EyuNetWork.sign reads KSignKey on every request, and KProtocolURL and
 * KPrivacyURL stay empty until networkWithInit runs.
 */
package com.solmetor.eyudomesticsdk.requests;

public class NetWorkConst {
    public static final String EYUTAG = "EyuSDK";

    /** SharedPreferences keys (SPUtils' default file). */
    public static final String KSharedPreferences_LASTLOGINTYPE = "eyu_last_login_type";
    public static final String KSharedPreferences_UUID = "eyu_uuid";
    public static final String kEYU_ACCOUNT = "eyu_account";
    public static final String kEYU_PASSWORD = "eyu_password";
    public static final String kEYU_USER_TOKEN = "eyu_user_token";
    /**
     * Written after a successful login and read as the uid of every request and by RhBaseBean.
     */
    public static final String kEYU_USER_ID = "eyu_user_id";
    /**
     * A JSON object string of the parameters sent by the last successful YSDK login.
     */
    public static final String kEYU_YSDK_USER_INFO = "eyu_ysdk_user_info";
    public static final String kEYU_IDCARD = "eyu_idcard";
    public static final String kEYU_BINDINGINFO = "eyu_binding_info";
    public static final String kEYU_USER_INFOS = "eyu_user_infos";

    /**
     * Static and mutable: each sign reads its value at call time, so it must be set before the
     * first request for the requests to carry the intended sign.
     */
    public static String KSignKey = "";
    public static String K_AF_KEY = "";
    /** Absolute page URLs, built from the server address by the init request. */
    public static String KProtocolURL = "";
    public static String KPrivacyURL = "";

    /**
     * Permission request codes; their distinct values let a result handler tell the requests
     * apart.
     */
    public static final int PERMISSION_CODE_OF_READ_PHONE_STATES = 1001;
    public static final int PERMISSION_CODE_OF_STORAGE = 1002;
    public static final int PERMISSION_CODE_OF_SD = 1003;

    /** Paths on the server named by the string resource EYU_SERVER_URL. */
    public static final String PATH_INIT = "api/init";
    public static final String PATH_GUEST_LOGIN = "api/user/guest";
    public static final String PATH_ACCOUNT_LOGIN = "api/user/login";
    public static final String PATH_PHONE_LOGIN = "api/user/phoneLogin";
    public static final String PATH_CODE_LOGIN = "api/user/codeLogin";
    public static final String PATH_YSDK_LOGIN = "api/user/ysdkLogin";
    public static final String PATH_ACCOUNT_REGISTER = "api/user/register";
    public static final String PATH_GET_ACCOUNT = "api/user/account";
    public static final String PATH_SMS_CODE = "api/sms";
    public static final String PATH_PHONE_REGISTER = "api/user/phoneRegister";
    public static final String PATH_RESET_PASSWORD = "api/user/resetPassword";
    public static final String PATH_PAY_WAY = "api/pay/way";
    public static final String PATH_CREATE_ORDER = "api/pay/order";
    public static final String PATH_CHECK_ORDER = "api/pay/check";
    public static final String PATH_UPLOAD = "api/report";
    public static final String PATH_RH_INIT = "rh/init";
    public static final String PATH_RH_LOGIN = "rh/login";
    public static final String PATH_RH_PAY_INIT = "rh/payInit";
    public static final String PATH_RH_REPORT = "rh/report";
    /** Web pages: PATH_PAGE + name + ".html". */
    public static final String PATH_PAGE = "page/";
}
