/*
 * Measures how long the game's activities spend in the foreground. Registered as activity
 * lifecycle callbacks on the Application, it notes the elapsed-realtime clock on each resume and
 * adds the time since then to a running total on each pause. Only resume and pause do anything.
 * The single instance watches one Application at a time and logs the total in whole seconds.
 */
package com.solmetor.eyudomesticsdk.sdk.controller;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.solmetor.eyudomesticsdk.requests.NetWorkConst;

/** Follows the game's activities and adds up the time the player spends in the game. */
public class EyuPlayerHelp implements Application.ActivityLifecycleCallbacks {
    private static final EyuPlayerHelp INSTANCE = new EyuPlayerHelp();
    private Application application;
    private long resumedAt;
    private long playMillis;

    public static EyuPlayerHelp getInstance() {
        return INSTANCE;
    }

    public void register(Application application) {
        // Unregistering first means a second register call neither adds this listener twice nor
        // leaves the old Application registered.
        stopMonitor();
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        Log.i(NetWorkConst.EYUTAG, "player monitor started");
    }

    public void stopMonitor() {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
            // Clearing application makes a repeated stopMonitor do nothing. playMillis is not
            // reset, so the total carries over to a later register.
            application = null;
            Log.i(NetWorkConst.EYUTAG, "player monitor stopped, played " + playMillis / 1000 + "s");
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes.
        resumedAt = SystemClock.elapsedRealtime();
        Log.i(NetWorkConst.EYUTAG, "player in " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // resumedAt is 0 when no resume came before this pause, so such a pause adds nothing.
        // Resume at 5000 ms and pause at 65000 ms adds 60000 ms, logged as 60s.
        if (resumedAt > 0) {
            playMillis += SystemClock.elapsedRealtime() - resumedAt;
            resumedAt = 0;
        }
        Log.i(NetWorkConst.EYUTAG, "player out " + activity.getClass().getSimpleName() + ", played " + playMillis / 1000 + "s");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
