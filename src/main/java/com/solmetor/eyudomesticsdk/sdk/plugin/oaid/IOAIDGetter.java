/*
 * Receives the OAID that was looked up, which is "" when none is available.
 */
package com.solmetor.eyudomesticsdk.sdk.plugin.oaid;

public interface IOAIDGetter {
    void onOAIDGetComplete(String oaid);
}
