/*
 * Checks EyuRhManager, the fusion-route entry point, through its public calls and the requests
 * ServerAccess records. Role events are expected as report requests with mapped event names, and
 * events also reach the upload path. Init and login are expected to follow the plain flow. Pay
 * first calls the pay-init path and shows a dialog. Each test reads request counts before acting,
 * so requests from earlier tests do not skew the comparison.
 */
package com.solmetor.eyudomesticsdk;

import android.app.Dialog;
import android.content.DialogInterface;

import com.solmetor.eyudomesticsdk.activity.EyuAccountLoginActivity;
import com.solmetor.eyudomesticsdk.core.base.bean.EyuPurchaseInfo;
import com.solmetor.eyudomesticsdk.requests.NetWorkConst;
import com.solmetor.eyudomesticsdk.sdk.out.EyuRhManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import eyuserver.ServerAccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fusion route, EyuRhManager over EyuRhNetWork, as its callers use it. */
public class RhManagerTest extends SdkTest {

    @Test
    public void roleEventsReachTheServerMappedAndEveryEventThePlatformRoute() {
        EyuRhManager manager = new EyuRhManager();
        int reports = ServerAccess.requests(NetWorkConst.PATH_RH_REPORT).size();
        int uploads = ServerAccess.requests(NetWorkConst.PATH_UPLOAD).size();
        // Three role events and one custom event are sent; only the role events are expected on
        // the report path.
        manager.reportToServer(game, EyuReportEventName.EYU_CUSTOM_CREATE_ROLE, Collections.singletonMap("roleId", "r1"));
        manager.reportToServer(game, EyuReportEventName.EYU_LOGIN, Collections.singletonMap("roleId", "r1"));
        manager.reportToServer(game, EyuReportEventName.EYU_LEVEL_ACHIEVED, Collections.singletonMap("level", "5"));
        manager.reportToServer(game, "shop_open", Collections.singletonMap("shop", "1"));
        // Reports are asynchronous, so the test waits on at-least counts: three reports, and at
        // least two uploads for the four events.
        await(() -> ServerAccess.requests(NetWorkConst.PATH_RH_REPORT).size() >= reports + 3
                && ServerAccess.requests(NetWorkConst.PATH_UPLOAD).size() >= uploads + 2);
        String sent = ServerAccess.requests(NetWorkConst.PATH_RH_REPORT).toString();
        // Each report holds event then content with the caller's map, so create-role with roleId
        // r1 becomes role_create with that content.
        assertTrue(sent, sent.contains("\"event\":\"role_create\",\"content\":{\"roleId\":\"r1\"}"));
        assertTrue(sent.contains("\"event\":\"role_login\""));
        assertTrue(sent.contains("\"event\":\"role_level_up\",\"content\":{\"level\":\"5\"}"));
        // The custom shop_open event must not reach the report path.
        assertFalse(sent.contains("\"shop\""));
        assertTrue(ServerAccess.requests(NetWorkConst.PATH_UPLOAD).toString().contains("eventName=eyu_create_role"));
    }

    @Test
    public void initAndLoginRunThePlatformRouteAndPayInitOpensThePlatformPayElseFailsWithTheBody() throws Exception {
        EyuRhManager manager = new EyuRhManager();
        int inits = ServerAccess.requests(NetWorkConst.PATH_RH_INIT).size();
        Result init = new Result();
        manager.init(game, init, "", "", "");
        assertNotNull(init.await().success);
        // Init succeeds without sending a fusion init request.
        assertEquals(inits, ServerAccess.requests(NetWorkConst.PATH_RH_INIT).size());
        // Login with the UI flag opens the same account login screen as the plain route.
        manager.login(game, new Result(), true, false);
        assertEquals(EyuAccountLoginActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        Result failed = new Result();
        manager.Pay(game, failed);
        // The first Pay, made before this test sets a purchase, fails with 11041.
        assertEquals(11041, failed.await().failure.getInt("result"));

        EyuHeader.eyuPurchaseInfo = new EyuPurchaseInfo("package", "gems_60", 6);
        Dialog before = ShadowDialog.getLatestDialog();
        manager.Pay(game, new Result());
        await(() -> ShadowDialog.getLatestDialog() != before);
        // The pay-init request carries the product id as JSON, whereas the plain route sends it as
        // a form field.
        assertTrue(ServerAccess.requests(NetWorkConst.PATH_RH_PAY_INIT).toString().contains("\"productId\":\"gems_60\""));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void exitSwitchAndLogoutReachThePlatformRoute() {
        EyuRhManager manager = new EyuRhManager();
        Result switched = new Result();
        manager.swithUser(switched);
        manager.logout(game, "");
        // The switch callback has succeeded by the time logout returns.
        assertNotNull(switched.success);
        final boolean[] exited = new boolean[1];
        manager.exit(game, new com.solmetor.eyudomesticsdk.callbacks.EyuBoolCallback() {
            @Override
            public void EyuBoolSuccessCallBack(boolean result) {
                exited[0] = result;
            }

            @Override
            public void EyuBoolFailCallBack(boolean failResult) {
            }
        });
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(exited[0]);
    }
}
