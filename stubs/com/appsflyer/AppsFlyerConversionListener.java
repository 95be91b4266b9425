/* Stand-in for AppsFlyer's attribution listener (attribution, not served here). */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onAppOpenAttribution(Map<String, String> data);

    void onAttributionFailure(String error);
}
