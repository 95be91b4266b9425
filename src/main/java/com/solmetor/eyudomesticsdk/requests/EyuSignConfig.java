package com.solmetor.eyudomesticsdk.requests;

public class EyuSignConfig {

    /** With no sign key configured, the game's key signs the requests. */
    public static void setDefaultConfig(String gameKey) {
        NetWorkConst.KSignKey = gameKey == null ? "" : gameKey;
    }
}
