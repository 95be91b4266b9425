package com.solmetor.eyudomesticsdk;

import android.app.Activity;

import com.solmetor.eyudomesticsdk.callbacks.EyuApiCallback;
import com.solmetor.eyudomesticsdk.requests.NetWorkConst;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import eyuserver.ServerAccess;

import static org.junit.Assert.fail;

/** Base of the SDK tests: the stand-in server, a game activity, and waiting for answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    protected Activity game;

    @Before
    public void startGame() {
        ServerAccess.server();
        NetWorkConst.KSignKey = ServerAccess.SIGN_KEY;
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Records what a callback received. */
    public static class Result implements EyuApiCallback {
        public JSONObject success;
        public JSONObject failure;

        @Override
        public void EyuApiSuccessCallBack(JSONObject jsonObject) {
            success = jsonObject;
        }

        @Override
        public void EyuApiFailCallBack(Error error) {
            try {
                failure = new JSONObject(error.getMessage());
            } catch (Exception e) {
                throw new AssertionError(error.getMessage());
            }
        }

        public Result await() {
            SdkTest.await(() -> success != null || failure != null);
            return this;
        }
    }
}
