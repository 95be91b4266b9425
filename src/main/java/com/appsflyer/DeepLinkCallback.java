/*
 * Receives the outcome of a t.c request. On ˊ it merges the result into the data map, saves the
 * merged map as JSON under "deeplinkAttribution" and passes it to AppsFlyerLib. On ˏ it saves the
 * data unchanged and hands the error to onAttributionFailure.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class DeepLinkCallback implements t.c {
    private Map data;
    private AppsFlyerLib lib;
    private WeakReference contextRef;

    DeepLinkCallback(AppsFlyerLib lib, Map data, WeakReference contextRef) {
        this.lib = lib;
        this.data = data;
        this.contextRef = contextRef;
    }

    // Success callback of t.c: merges the result into the collected data
    @Override
    public final void ˊ(Map<String, String> result) {
        // Result entries overwrite data entries that have the same key.
        for (String key : result.keySet()) {
            this.data.put(key, result.get(key));
        }

        this.saveData(this.data);
        AppsFlyerLib.access$6100(this.data);
    }

    // Failure callback of t.c
    @Override
    public final void ˏ(String error) {
        // When AppsFlyerLib.ॱˊ is null, nothing is saved or reported.
        if (AppsFlyerLib.ॱˊ != null) {
            this.saveData(this.data);
            AppsFlyerLib.ॱˊ.onAttributionFailure(error);
        }

    }

    private void saveData(Map<String, String> map) {
        // The context is held weakly; once it has been collected, the save is skipped.
        if (this.contextRef.get() != null) {
            JSONObject json = new JSONObject(map);
            String jsonString = json.toString();
            AppsFlyerLib.access$3700((Context) this.contextRef.get(), "deeplinkAttribution", jsonString);
        }

    }
}
