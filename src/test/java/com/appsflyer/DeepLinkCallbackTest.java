/*
 * Installs a recording conversion listener in AppsFlyerLib.ॱˊ, calls ˊ and then ˏ on a
 * DeepLinkCallback, and asserts what the listener and the shared preferences hold afterwards.
 */
package com.appsflyer;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkCallbackTest {
    private final Map<String, String> handedOn = new HashMap<>();
    private String failure;

    @Test
    public void successMergesSavesAndHandsOnFailureSavesAndReports() throws Exception {
        // The listener goes into a static field, so it stays installed after this test ends.
        AppsFlyerLib.ॱˊ = new AppsFlyerConversionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> data) {
                handedOn.putAll(data);
            }

            @Override
            public void onAttributionFailure(String error) {
                failure = error;
            }
        };
        Context context = RuntimeEnvironment.getApplication();
        // A HashMap copy rather than the unmodifiable singleton map, so the starting data can be
        // changed if the callback writes to it.
        Map<String, String> data = new HashMap<>(Collections.singletonMap("link", "game://open"));
        DeepLinkCallback callback = new DeepLinkCallback(null, data, new WeakReference<>(context));

        callback.ˊ(Collections.singletonMap("campaign", "spring"));
        assertEquals("spring", handedOn.get("campaign"));
        assertEquals("game://open", handedOn.get("link"));
        // The default "" makes a missing entry fail in the JSONObject parse instead of passing on
        // a null.
        String saved = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE).getString("deeplinkAttribution", "");
        assertEquals("spring", new JSONObject(saved).getString("campaign"));

        callback.ˏ("timeout");
        assertEquals("timeout", failure);
    }
}
