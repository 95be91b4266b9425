package com.solmetor.eyudomesticsdk.core.base.util;

import org.json.JSONException;
import org.json.JSONObject;

public class EyuErrorUtil {

    /** An Error whose message is the JSON every failure handler parses: result, msg, subCode, subMsg. */
    public static Error eyubuildError(int code, String msg, int subCode, String subMsg) {
        JSONObject json = new JSONObject();
        try {
            json.put("result", code);
            json.put("msg", msg);
            json.put("subCode", subCode);
            json.put("subMsg", subMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Error(json.toString());
    }
}
