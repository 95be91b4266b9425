/*
 * Collects the common game, device and user fields into a bean that subclasses fill through their
 * create methods. fill copies the game id, code, platform and oaid from EyuHeader, the device UUID
 * from EyuTool, the saved user id from SPUtils' default preferences, and the model and OS release
 * from Build.
 */
package com.solmetor.eyudomesticsdk.core.base.bean;

import android.content.Context;
import android.os.Build;

import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyudomesticsdk.EyuHeader;
import com.solmetor.eyudomesticsdk.EyuTool;
import com.solmetor.eyudomesticsdk.requests.NetWorkConst;

/** The game, device and user fields every fusion-route request carries. */
public class RhBaseBean {
    public String gameId;
    public String gameCode;
    public String platform;
    public String uuid;
    public String oaid;
    public String uid;
    public String model;
    public String osVersion;

    protected void fill(Context context) {
        gameId = EyuHeader.gameId;
        gameCode = EyuHeader.gameCode;
        platform = EyuHeader.platform;
        uuid = EyuTool.getUUID(context);
        oaid = EyuHeader.oaid;
        // This is the uid that EyuNetWork's login callback last stored. Before any login stores
        // one, it is whatever SPUtils returns for a missing key.
        uid = SPUtils.getInstance().getString(NetWorkConst.kEYU_USER_ID);
        model = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
    }
}
