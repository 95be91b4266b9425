/*
 * A callback with two outcomes. The example game treats success as a confirmed exit.
 */
package com.solmetor.eyudomesticsdk.callbacks;

public interface EyuBoolCallback {
    void EyuBoolSuccessCallBack(boolean result);

    void EyuBoolFailCallBack(boolean failResult);
}
