/*
 * Base class for the Robolectric SDK tests. Before each test it reaches the test server, clears
 * shared preferences and resets the SDK's static fields, then builds a plain Activity to act as
 * the game. Requests hand their callbacks to a Result, which records a success or a parsed
 * failure. await pumps the main looper until that happens. ok asserts success, and registerPhone
 * chains the SMS-code and register requests.
 */
package com.solmetor.eyudomesticsdk;

import android.app.Activity;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.solmetor.eyudomesticsdk.FAQ.EyuFAQUtil;
import com.solmetor.eyudomesticsdk.core.base.bean.EyuFloatNew;
import com.solmetor.eyudomesticsdk.sdk.plugin.point.FloatManager;

import com.solmetor.eyudomesticsdk.callbacks.EyuApiCallback;
import com.solmetor.eyudomesticsdk.requests.NetWorkConst;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import eyuserver.ServerAccess;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/** Base of the SDK tests: the stand-in server, a game activity, and waiting for answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    protected Activity game;

    private static final Random RANDOM = new Random();

    /** The SDK keeps static state across tests in one sandbox: each test starts from a clean game. */
    @Before
    public void startGame() throws Exception {
        // Started with the port and sign key the URLs and signatures below rely on.
        ServerAccess.server();
        Utils.init(RuntimeEnvironment.getApplication());
        // Utils.init has to come first because SPUtils works from the application context it sets;
        // clearing then drops any login or user list an earlier test stored.
        SPUtils.getInstance().clear();
        // The SDK signs with the same key the server was started with.
        NetWorkConst.KSignKey = ServerAccess.SIGN_KEY;
        EyuHeader.isneedui = false;
        EyuHeader.eyuPurchaseInfo = null;
        EyuFloatNew.giftNum = EyuFloatNew.msgNum = 0;
        EyuFAQUtil.screenSetting = null;
        SolmeTorApi.loginApiCallback = null;
        FloatManager.getInstance().onDestroy();
        // firstClickTime is a private static field, so reflection is the only way to set it back
        // to 0 for each test.
        Field firstClickTime = SolmeTorApi.class.getDeclaredField("firstClickTime");
        firstClickTime.setAccessible(true);
        firstClickTime.setLong(null, 0);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // SDK calls that use gameActivity then act on this test's activity rather than one from an
        // earlier test.
        SolmeTorApi.gameActivity = game;
    }

    public static String newPhone() {
        // 10000000 + nextInt(89999999) lies in 10000000..99999998, so the number always has eleven
        // digits; nextInt 0 gives 13910000000.
        return "139" + (10000000 + RANDOM.nextInt(89999999));
    }

    /** Runs a request and returns its success answer. */
    public static JSONObject ok(Consumer<EyuApiCallback> request) {
        Result result = new Result();
        request.accept(result);
        // await() returns once either field is set, and the message then shows the failure JSON.
        assertNotNull("failed: " + result.await().failure, result.success);
        return result.success;
    }

    /** Whether the log under tag holds a message containing text. */
    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** A registered phone account with a password. */
    public String registerPhone(String phone, String password) {
        // The register request needs the code the server recorded for this phone, so the SMS
        // request must be answered first.
        ok(cb -> com.solmetor.eyudomesticsdk.requests.EyuNetWork.networkWithGetSMSCode(game, phone, cb));
        ok(cb -> com.solmetor.eyudomesticsdk.requests.EyuNetWork.networkWithPhoneRegister(game, phone,
                ServerAccess.smsCode(phone), password, cb));
        return phone;
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void await(Callable<Boolean> condition) {
        // Ten-second deadline; each pass sleeps 10 ms and then idles the main looper so that
        // callbacks posted from other threads run.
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
            // An exception from the condition is wrapped here; fail's AssertionError is an Error,
            // not an Exception, so it passes straight through.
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
                // Failures arrive as JSON in the error message; a message that is not JSON fails
                // the test and shows the raw text.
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
