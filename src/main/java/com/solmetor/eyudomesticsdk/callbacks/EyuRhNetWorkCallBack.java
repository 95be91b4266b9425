package com.solmetor.eyudomesticsdk.callbacks;

import org.json.JSONObject;

public interface EyuRhNetWorkCallBack {
    void handdleInit(JSONObject data);

    void handleLoginSuccess(JSONObject data);

    void handdlePay(JSONObject data);
}
