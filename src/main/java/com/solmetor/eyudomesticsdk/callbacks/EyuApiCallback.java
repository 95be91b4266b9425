package com.solmetor.eyudomesticsdk.callbacks;

import org.json.JSONObject;

public interface EyuApiCallback {
    void EyuApiSuccessCallBack(JSONObject jsonObject);

    /** The error's message is the server's JSON body: {"result":code,"msg":text}. */
    void EyuApiFailCallBack(Error error);
}
