/*
 * Reduces a parsed server answer to success or failure: a null object, a missing result and any
 * result other than 1 all count as failure.
 */
package com.solmetor.eyudomesticsdk.core.base.http;

import org.json.JSONObject;

public class ApiResponseFactory {

    public static ApiResponse handleResponse(JSONObject json) {
        return new ApiResponse(json != null && json.optInt("result", 0) == 1);
    }

    public static class ApiResponse {
        private final boolean success;

        ApiResponse(boolean success) {
            this.success = success;
        }

        /** A server answer is a success only with {"result":1}. */
        public boolean isSuccess() {
            return success;
        }
    }
}
