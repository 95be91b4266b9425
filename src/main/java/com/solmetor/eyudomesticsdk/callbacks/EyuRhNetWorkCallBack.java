/*
 * Receives the JSON data of the init, login-success and pay responses.
 */
package com.solmetor.eyudomesticsdk.callbacks;

import org.json.JSONObject;

public interface EyuRhNetWorkCallBack {
    void handleInit(JSONObject data);

    void handleLoginSuccess(JSONObject data);

    void handlePay(JSONObject data);
}
