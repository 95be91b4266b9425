/*
 * Hooks that receive an application's attach-base-context, configuration-change and create events,
 * each with that event's argument.
 */
package com.solmetor.eyudomesticsdk.callbacks;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public interface EyuIApplicationListener {
    void onProxyAttachBaseContext(Context context);

    void onProxyConfigurationChanged(Configuration configuration);

    void onProxyCreate(Application application);
}
