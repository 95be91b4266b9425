package com.solmetor.eyudomesticsdk;

import com.solmetor.eyudomesticsdk.core.base.bean.EyuPurchaseInfo;

/** SDK-wide settings: filled by the app start, SolmeTorApi.init and login; read by every request. */
public class EyuHeader {
    /** The ad channels, from the string resource EYU_AD_CHANNEL. */
    public static String ReportPlatform = "";
    public static String oaid = "";
    public static String gameCode = "";
    public static String gameId = "";
    public static String platform = "";
    public static boolean isneedui;
    public static boolean isDirectLogin;
    public static String wechatPayCode = "wx_app_pay";
    public static String aliPayCode = "al_app_pay";
    /** The product the game sets before SolmeTorApi.Pay. */
    public static EyuPurchaseInfo eyuPurchaseInfo;
}
