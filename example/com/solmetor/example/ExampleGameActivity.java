/*
 * Connects a game activity to the SDK. onCreate chains init, then login, then a login report, and
 * each step starts only from the previous step's success callback. The activity forwards its
 * create, resume, pause, stop, restart and destroy steps, new intents, activity results and
 * permission answers to the matching SolmeTorApi methods. buy and quit are called from outside.
 * Every callback outcome is appended to log, which ExampleGameRun polls.
 */
package com.solmetor.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solmetor.eyudomesticsdk.EyuHeader;
import com.solmetor.eyudomesticsdk.EyuReportEventName;
import com.solmetor.eyudomesticsdk.SolmeTorApi;
import com.solmetor.eyudomesticsdk.callbacks.EyuApiCallback;
import com.solmetor.eyudomesticsdk.callbacks.EyuBoolCallback;
import com.solmetor.eyudomesticsdk.core.base.bean.EyuPurchaseInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** A game's part of the SDK: init, a login without UI, reports, the lifecycle calls, pay and exit. */
public class ExampleGameActivity extends Activity {
    /**
     * Passed to init as the signing key. ExampleGameRun starts its server with the same value so
     * that signed requests match.
     */
    public static final String SIGN_KEY = "game-sign-key";
    /**
     * print appends to it and the test reads it. The shown code only appends, so the log only
     * grows.
     */
    public final StringBuilder log = new StringBuilder();

    /**
     * Builds a callback that logs what, followed by ok or failed. next runs only after a success,
     * so a failed step ends the chain. A null next just logs.
     */
    private EyuApiCallback printing(final String what, final Runnable next) {
        return new EyuApiCallback() {
            @Override
            public void EyuApiSuccessCallBack(JSONObject jsonObject) {
                print(what + " ok: " + jsonObject);
                if (next != null) {
                    next.run();
                }
            }

            @Override
            public void EyuApiFailCallBack(Error error) {
                print(what + " failed: " + error.getMessage());
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SolmeTorApi.eyuOnCreate(this);
        // The chain runs init, then login with both flags false, then reportToServer with a
        // two-field role map, each on the previous success.
        SolmeTorApi.init(this, printing("init", new Runnable() {
            @Override
            public void run() {
                SolmeTorApi.login(ExampleGameActivity.this, printing("login", new Runnable() {
                    @Override
                    public void run() {
                        print("uid " + SolmeTorApi.getUserUid());
                        Map<String, Object> role = new HashMap<>();
                        role.put("roleId", "r1");
                        role.put("roleName", "hero");
                        SolmeTorApi.reportToServer(ExampleGameActivity.this, EyuReportEventName.EYU_LOGIN, role);
                    }
                }), false, false);
            }
        }), "example-game", "example-channel", SIGN_KEY, "android");
    }

    /** A purchase: the product goes in EyuHeader.eyuPurchaseInfo, then SolmeTorApi.Pay shows the pay dialog. */
    public void buy() {
        // The product must be set before Pay, which reads it from the shared EyuHeader field. Here
        // it is type package, id gems_60, money 6.
        EyuHeader.eyuPurchaseInfo = new EyuPurchaseInfo("package", "gems_60", 6);
        SolmeTorApi.Pay(this, printing("pay", null));
    }

    public void quit() {
        // On success the player has confirmed and the activity finishes. The fail callback only
        // logs, so the game keeps running.
        SolmeTorApi.exit(this, new EyuBoolCallback() {
            @Override
            public void EyuBoolSuccessCallBack(boolean result) {
                print("exit confirmed");
                finish();
            }

            @Override
            public void EyuBoolFailCallBack(boolean failResult) {
                print("exit cancelled");
            }
        });
    }

    private void print(String text) {
        log.append(text).append('\n');
        // Each line goes to log for the test and to standard output with a game prefix.
        System.out.println("[game] " + text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SolmeTorApi.eyuOnResume(this);
    }

    @Override
    protected void onPause() {
        // The SDK hooks for pause, stop and destroy run before super. The resume, restart, intent,
        // result and permission hooks run after it.
        SolmeTorApi.eyuOnPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        SolmeTorApi.eyuOnStop(this);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SolmeTorApi.eyuOnRestart(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SolmeTorApi.eyuOnIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SolmeTorApi.eyuOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SolmeTorApi.OnPermissionResponse(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        SolmeTorApi.eyuOnDestory(this);
        super.onDestroy();
    }
}
