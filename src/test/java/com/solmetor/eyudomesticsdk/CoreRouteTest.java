/*
 * Drives SolmeTorApi the way a game does, against the local ServerAccess server, and checks both
 * the answers and what was stored or sent. Many checks count requests per server path before and
 * after a call, so they hold however many requests earlier tests made. Answers arrive through
 * Result objects or ok, which wait for them; SharedPreferences are read through SPUtils.
 */
package com.solmetor.eyudomesticsdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;

import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyudomesticsdk.callbacks.EyuBoolCallback;
import com.solmetor.eyudomesticsdk.requests.EyuNetWork;
import com.solmetor.eyudomesticsdk.requests.NetWorkConst;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import eyuserver.ServerAccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The core route, as a game calls SolmeTorApi, against the stand-in server. */
public class CoreRouteTest extends SdkTest {

    @Test
    public void initStoresUuidOnceThenGoesStraightToInit() {
        Result first = new Result();
        SolmeTorApi.init(game, first, "g1", "code1", ServerAccess.SIGN_KEY, "android");
        assertNotNull(first.await().success);
        String uuid = SPUtils.getInstance().getString(NetWorkConst.KSharedPreferences_UUID);
        assertFalse(uuid.isEmpty());
        assertEquals("g1", EyuHeader.gameId);

        // The five-argument overload with no sign key: the game's key (channel) signs the requests.
        NetWorkConst.KSignKey = "";
        Result later = new Result();
        SolmeTorApi.init(game, later, "g1", ServerAccess.SIGN_KEY, "android");
        assertNotNull(later.await().success);
        // The second init leaves the UUID unchanged, so it is made once and then reused.
        assertEquals(uuid, SPUtils.getInstance().getString(NetWorkConst.KSharedPreferences_UUID));
        // Both links must point at the local server's pages once init has succeeded.
        assertTrue(SolmeTorApi.getProtocolUrl().startsWith("http://127.0.0.1:18090/page/"));
        assertTrue(SolmeTorApi.getPrivacyUrl().startsWith("http://127.0.0.1:18090/page/"));
    }

    @Test
    public void guestLoginWithoutUiGivesUidAndStoresSession() throws Exception {
        SolmeTorApi.init(game, new Result(), "g1", "code1", ServerAccess.SIGN_KEY, "android");
        Result login = new Result();
        SolmeTorApi.login(game, login, false, false);
        JSONObject data = login.await().success.getJSONObject("data");
        String uid = data.getJSONObject("user").getString("uid");
        assertEquals(uid, SolmeTorApi.getUserUid());
        assertEquals(data.getString("loginToken"), SPUtils.getInstance().getString(NetWorkConst.kEYU_USER_TOKEN));
        // The guest login stores "GUSET" as the last login type, the same value store uses below
        // for guests.
        assertEquals("GUSET", SPUtils.getInstance().getString(NetWorkConst.KSharedPreferences_LASTLOGINTYPE));

        // The same device logs in as the same guest.
        JSONObject again = ok(cb -> SolmeTorApi.customerLogin(game, cb));
        assertEquals(uid, again.getJSONObject("data").getJSONObject("user").getString("uid"));

        // A stored login type with no packaged login answers the caller with a failure.
        SPUtils.getInstance().put(NetWorkConst.KSharedPreferences_LASTLOGINTYPE, "GOGL");
        Result google = new Result();
        SolmeTorApi.login(game, google, false, false);
        assertEquals("不支持的登录方式", google.await().failure.getString("msg"));
    }

    @Test
    public void inSideLoginFollowsTheStoredLoginType() throws Exception {
        String account = "acct" + newPhone();
        // Registers first, so the stored account and password name a real account.
        ok(cb -> EyuNetWork.networkWithAccountRegister(game, account, "abc123", cb));
        store("ACPW", account, "abc123");
        // Each step stores a login type with its credentials, then asserts that inSideLogin hit
        // that type's path exactly once and that the server reports that channel.
        assertInSideLogin(NetWorkConst.PATH_ACCOUNT_LOGIN, "ACPW");

        String phone = registerPhone(newPhone(), "pass123");
        store("MOBI", phone, "pass123");
        assertInSideLogin(NetWorkConst.PATH_PHONE_LOGIN, "MOBI");

        // A code login stores the phone with no password and its token; the next login uses the token.
        String codePhone = newPhone();
        ok(cb -> EyuNetWork.networkWithGetSMSCode(game, codePhone, cb));
        ok(cb -> EyuNetWork.networkWithRegLoginByCode(game, codePhone, ServerAccess.smsCode(codePhone), "", "1", cb));
        assertEquals("", SPUtils.getInstance().getString(NetWorkConst.kEYU_PASSWORD));
        assertEquals(codePhone, EyuTool.getUserinfoInSP().getJSONObject(0).getString("account"));
        assertInSideLogin(NetWorkConst.PATH_CODE_LOGIN, "MOBI");

        // A guest login needs no account or password, so both are stored empty.
        store("GUSET", "", "");
        assertInSideLogin(NetWorkConst.PATH_GUEST_LOGIN, "GUSET");

        store("TYQQ", "", "");
        // A TYQQ login reads the stored YSDK user JSON rather than the account and password.
        SPUtils.getInstance().put(NetWorkConst.kEYU_YSDK_USER_INFO, new JSONObject().put("type", "TYQQ")
                .put("openId", "open1").put("openKey", "k").put("ysdkuuId", "t").put("pf", "p").put("pf_key", "pk").toString());
        assertInSideLogin(NetWorkConst.PATH_YSDK_LOGIN, "TYQQ");

        // With no stored type the login falls back to the guest path.
        SPUtils.getInstance().remove(NetWorkConst.KSharedPreferences_LASTLOGINTYPE);
        assertInSideLogin(NetWorkConst.PATH_GUEST_LOGIN, "GUSET");

        // The account from the first step with a wrong password must fail with the server's
        // message.
        store("ACPW", account, "wrong1");
        Result wrong = new Result();
        SolmeTorApi.inSideLogin(game, wrong);
        assertEquals("账号或密码错误", wrong.await().failure.getString("msg"));
    }

    /**
     * Writes the three values inSideLogin reads to choose and fill its route.
     */
    private void store(String type, String account, String password) {
        SPUtils.getInstance().put(NetWorkConst.KSharedPreferences_LASTLOGINTYPE, type);
        SPUtils.getInstance().put(NetWorkConst.kEYU_ACCOUNT, account);
        SPUtils.getInstance().put(NetWorkConst.kEYU_PASSWORD, password);
    }

    private void assertInSideLogin(String path, String channel) throws Exception {
        // The before-and-after count shows that this very call used path, whatever earlier calls
        // did.
        int before = ServerAccess.requests(path).size();
        JSONObject answer = ok(cb -> SolmeTorApi.inSideLogin(game, cb));
        assertEquals(before + 1, ServerAccess.requests(path).size());
        // lastLoginChannel comes from the server's answer, so it also checks which route the
        // server saw.
        assertEquals(channel, answer.getJSONObject("data").getJSONObject("user").getString("lastLoginChannel"));
    }

    @Test
    public void reportReachesAdChannelAndOnlyRoleAndLoginReachTheServer() {
        Map<String, Object> role = new HashMap<>();
        role.put("roleId", "r9");
        // Upload requests are counted from here, so only this test's events matter.
        int before = ServerAccess.requests(NetWorkConst.PATH_UPLOAD).size();
        SolmeTorApi.reportToServer(game, EyuReportEventName.EYU_LOGIN, role);
        SolmeTorApi.reportToServer(game, EyuReportEventName.EYU_CUSTOM_CREATE_ROLE, role);
        SolmeTorApi.reportToServer(game, EyuReportEventName.EYU_LEVEL_ACHIEVED, role);
        // Uploads are sent in the background, so the test waits for the two expected ones before
        // checking.
        await(() -> ServerAccess.requests(NetWorkConst.PATH_UPLOAD).size() >= before + 2);
        // All three events reach the ad channel; the level event is checked there because it must
        // not be uploaded.
        assertTrue(logged("AppLog", "onEventV3 eyu_level_achieved {\"roleId\":\"r9\"}"));
        String uploads = ServerAccess.requests(NetWorkConst.PATH_UPLOAD).toString();
        assertTrue(uploads.contains("eventName=eyu_login") && uploads.contains("eventName=eyu_create_role"));
        assertFalse(uploads.contains("eventName=eyu_level_achieved"));
    }

    @Test
    public void lifecycleForwardsAndDestroyStopsFloatAdsAndPlayerMonitor() {
        EyuHeader.isneedui = true;
        SolmeTorApi.showFloatingWindow(game);
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // The child count with the float on the window; destroy must remove exactly that one view.
        int withFloat = decor.getChildCount();
        SolmeTorApi.eyuOnCreate(game);
        SolmeTorApi.eyuOnResume(game);
        SolmeTorApi.eyuOnPause(game);
        SolmeTorApi.eyuOnStop(game);
        SolmeTorApi.eyuOnRestart(game);
        // The null intent and null data check that these forwards accept empty input.
        SolmeTorApi.eyuOnIntent(null);
        SolmeTorApi.eyuOnActivityResult(1, 0, null);
        SolmeTorApi.eyuOnDestory(game);
        assertEquals(withFloat - 1, decor.getChildCount());
        assertTrue(logged(NetWorkConst.EYUTAG, "player monitor stopped"));
    }

    @Test
    public void exitAsksAndAnswersBothWays() {
        // The success path sets answers[0] and the fail path sets answers[1], inverted, so both
        // are true only when one click gives success true and the other gives fail false.
        final boolean[] answers = new boolean[2];
        EyuBoolCallback callback = new EyuBoolCallback() {
            @Override
            public void EyuBoolSuccessCallBack(boolean result) {
                answers[0] = result;
            }

            @Override
            public void EyuBoolFailCallBack(boolean failResult) {
                answers[1] = !failResult;
            }
        };
        SolmeTorApi.exit(game, callback);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The latest dialog is the one this second exit opened.
        SolmeTorApi.exit(game, callback);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the clicks posted to the main thread before checking.
        ShadowLooper.idleMainLooper();
        assertTrue(answers[0] && answers[1]);
    }

    @Test
    public void switchUserThenLogoutFiresTheStoredCallback() {
        Result switched = new Result();
        SolmeTorApi.swithUser(switched);
        // swithUser only stores the callback; nothing answers it until logout.
        assertEquals(null, switched.success);
        SolmeTorApi.logout(game, "");
        assertNotNull(switched.success);
    }

    @Test
    public void welcomeShowsOverTheGameForThreeSeconds() {
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        int before = decor.getChildCount();
        SolmeTorApi.startWelcome(game);
        assertEquals(before + 1, decor.getChildCount());
        // At 2900 ms the welcome view is still there; after 200 ms more, 3100 ms in all, it must
        // be gone, so it lasts between 2.9 and 3.1 seconds.
        ShadowLooper.idleMainLooper(2900, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(before + 1, decor.getChildCount());
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(before, decor.getChildCount());
    }
}
