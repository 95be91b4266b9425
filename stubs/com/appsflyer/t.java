/* Stand-in for AppsFlyer's deep-link lookup (attribution, not served here): only its result callback type. */
package com.appsflyer;

import java.util.Map;

public class t {

    /** The lookup's answer: ˊ on success with the attribution data, ˏ on failure with a message. */
    interface c {
        void ˊ(Map<String, String> result);

        void ˏ(String error);
    }
}
