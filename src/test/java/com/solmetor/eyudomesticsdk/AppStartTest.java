/*
 * Checks the SDK's Application start and reruns of its start hooks. The configured ad channel is
 * reloaded before the game's proxy listener hears onProxyCreate. The OAID is looked up once and
 * then read from the "eyuinfo" preferences. The channel logs events only while it is named, and
 * the player monitor reacts to new activities until destroy. Most checks compare log-line counts
 * before and after a step.
 */
package com.solmetor.eyudomesticsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.solmetor.eyudomesticsdk.callbacks.EyuIApplicationListener;
import com.solmetor.eyudomesticsdk.requests.NetWorkConst;
import com.solmetor.eyudomesticsdk.sdk.out.EyuAppImp;
import com.solmetor.eyudomesticsdk.sdk.out.EyuApplication;
import com.solmetor.eyudomesticsdk.sdk.plugin.ads.AdsManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's Application start: ad channel, OAID, player monitor and the game's proxy listener. */
public class AppStartTest extends SdkTest {

    /**
     * The SDK is handed this class by name through meta-data, not as an object, so calls are kept
     * in a static list the test can read.
     */
    public static class Recorder implements EyuIApplicationListener {
        static final List<String> CALLS = new ArrayList<>();

        @Override
        public void onProxyAttachBaseContext(Context context) {
            CALLS.add("attach");
        }

        @Override
        public void onProxyConfigurationChanged(Configuration configuration) {
            CALLS.add("configuration");
        }

        @Override
        public void onProxyCreate(Application application) {
            // Records ReportPlatform at call time, which shows whether the channel setting was
            // reloaded before the listener was told.
            CALLS.add("create after " + EyuHeader.ReportPlatform);
        }
    }

    @Test
    public void startReadsTheAdChannelAndForwardsToTheNamedListener() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof EyuApplication);
        assertEquals("toutiao", EyuHeader.ReportPlatform);

        Bundle metaData = new Bundle();
        metaData.putString("EyuApplicatinProxyNameSDK", Recorder.class.getName());
        // Puts the listener's class name into the app's meta-data in Robolectric's package
        // manager, where the proxy has to find it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        Recorder.CALLS.clear();
        // Blanked so that "create after toutiao" can only pass if onProxyCreate reads the channel
        // again before calling the listener.
        EyuHeader.ReportPlatform = "";
        EyuAppImp.getInstance().onProxyAttachBaseContext(app);
        EyuAppImp.getInstance().onProxyCreate(app);
        // Going through the Application rather than EyuAppImp checks that the app itself forwards
        // configuration changes.
        app.onConfigurationChanged(new Configuration());
        assertEquals(java.util.Arrays.asList("attach", "create after toutiao", "configuration"), Recorder.CALLS);
    }

    @Test
    public void oaidIsAskedOnceThenTakenFromThePreferences() {
        String asked = RuntimeEnvironment.getApplication().getSharedPreferences("eyuinfo", Context.MODE_PRIVATE).getString("oaid", "");
        assertFalse(asked.isEmpty());
        assertEquals(asked, EyuHeader.oaid);

        // Lookups are counted by their log line; the count must not grow once an OAID is stored.
        int lookups = count(NetWorkConst.EYUTAG, "MdidSdkHelper.InitSdk");
        RuntimeEnvironment.getApplication().getSharedPreferences("eyuinfo", Context.MODE_PRIVATE).edit().putString("oaid", "cached").commit();
        // Rerunning create with "cached" stored must take that value instead of asking the service
        // again.
        EyuAppImp.getInstance().onProxyCreate(RuntimeEnvironment.getApplication());
        assertEquals("cached", EyuHeader.oaid);
        assertEquals(lookups, count(NetWorkConst.EYUTAG, "MdidSdkHelper.InitSdk"));
    }

    @Test
    public void toutiaoHearsLoginReportRegisterAndPurchaseOnlyWhenNamed() throws Exception {
        assertTrue(logged("AppLog", "init 000000 toutiaochannel"));
        JSONObject login = ok(cb -> SolmeTorApi.customerLogin(game, cb));
        assertTrue(logged("AppLog", "setUserUniqueID " + login.getJSONObject("data").getJSONObject("user").getString("uid")));
        SolmeTorApi.reportToServer(game, "level_up", Collections.singletonMap("level", 3));
        assertTrue(logged("AppLog", "onEventV3 level_up {\"level\":3}"));
        EyuTool.reportRegister(game, EyuReportEventName.EYU_COMPLETE_REGISTRATION, Collections.singletonMap("regist_user", "1"));
        assertTrue(logged("AppLog", "onEventRegister GUSET true"));
        AdsManager.purchase("package", "gems", "gems", 1, "al_app_pay", "CNY", true, 6);
        assertTrue(logged("AppLog", "onEventPurchase package gems gems 1 al_app_pay CNY true 6"));

        EyuHeader.ReportPlatform = "other";
        // Rebuilding with an unknown name leaves no channel, so the calls below must add no AppLog
        // lines.
        AdsManager.applicationInit(RuntimeEnvironment.getApplication());
        // Counted after the rebuild, so only the three calls below are measured.
        int before = ShadowLog.getLogsForTag("AppLog").size();
        AdsManager.setUserUniqueID("9");
        AdsManager.register("ACPW", true);
        AdsManager.purchase("package", "gems", "gems", 1, "al_app_pay", "CNY", true, 6);
        assertEquals(before, ShadowLog.getLogsForTag("AppLog").size());
    }

    @Test
    public void playerMonitorFollowsActivitiesUntilDestroy() {
        int seen = count(NetWorkConst.EYUTAG, "player in");
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(seen + 1, count(NetWorkConst.EYUTAG, "player in"));
        // Destroy stops the monitor for good: the second activity below must leave the count at
        // seen + 1.
        SolmeTorApi.eyuOnDestory(game);
        assertTrue(logged(NetWorkConst.EYUTAG, "player monitor stopped"));
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(seen + 1, count(NetWorkConst.EYUTAG, "player in"));
    }

    private static int count(String tag, String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // A message counts once even if the text appears in it twice.
            n += item.msg.contains(text) ? 1 : 0;
        }
        return n;
    }
}
