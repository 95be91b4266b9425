/*
 * Drives the SDK's login screens through Robolectric the way a player would. SolmeTorApi.login is
 * called with the UI flag, the activity it asks for is built from the recorded intent, and views
 * are found by resource name, typed into and clicked. Each lookup and click first drains the main
 * looper, so posted UI work and toasts have landed before assertions run. Server state is read
 * back from ServerAccess (sent SMS codes, recorded requests), and the game-facing answer arrives
 * in the game17002 Result. RegisterScreensTest reuses the static view, type and click helpers.
 */
package com.solmetor.eyudomesticsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyudomesticsdk.FAQ.EyuFaqActivity;
import com.solmetor.eyudomesticsdk.activity.EyuAccountLoginActivity;
import com.solmetor.eyudomesticsdk.activity.EyuReLoginActivity;
import com.solmetor.eyudomesticsdk.activity.ResourceUtil;
import com.solmetor.eyudomesticsdk.requests.EyuNetWork;
import com.solmetor.eyudomesticsdk.requests.NetWorkConst;
import com.solmetor.eyudomesticsdk.sdk.widget.VerCodeInputView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import eyuserver.ServerAccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screens, tried from SolmeTorApi.login(activity, cb, true, false) as a new user would. */
public class LoginScreensTest extends SdkTest {
    /**
     * Receives the login callback for each openLogin call in a test;
     * accountLoginWithDropDownEyeAndServerMessages clears its success field before a second
     * awaited login so that await reflects the new answer.
     */
    private final Result game17002 = new Result();

    /** SolmeTorApi.login with UI, and the screen it opened. */
    private Activity openLogin() {
        // Under Robolectric the login call only records an intent on the game activity; nothing on
        // the screen runs until the test builds the activity from that intent.
        SolmeTorApi.login(game, game17002, true, false);
        Intent intent = shadowOf(game).getNextStartedActivity();
        // The stored session decides the screen. A class name ending in EyuReLoginActivity means
        // the re-login screen, and any other name is built as EyuAccountLoginActivity.
        Class<? extends Activity> screen = intent.getComponent().getClassName().endsWith("EyuReLoginActivity")
                ? EyuReLoginActivity.class : EyuAccountLoginActivity.class;
        // setup() takes the activity through create, start and resume to visible, so its views
        // exist before any lookup.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Finds a view by its resource name through ResourceUtil.getId, so tests do not depend on
     * generated ids. It returns null when the current layout has no such view, which the await at
     * the vCodeView check and the etUserName assertion rely on.
     */
    static View view(Activity screen, String name) {
        // Draining the main looper first lets posted fragment swaps and handler work finish, so
        // the lookup sees the screen produced by the last action.
        ShadowLooper.idleMainLooper();
        return screen.findViewById(ResourceUtil.getId(screen, name));
    }

    /**
     * setText fires the field's text watchers as typing would, after view has drained any pending
     * UI work.
     */
    static void type(Activity screen, String name, String text) {
        ((EditText) view(screen, name)).setText(text);
    }

    /** Clicks as a user would, not a double tap: the screens' two-second guard is passed. */
    static void click(Activity screen, String name) {
        // Only fragments of a FragmentActivity are reset; any other screen is clicked without
        // touching a guard.
        if (screen instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                try {
                    // getDeclaredField does not search superclasses, so every attached fragment
                    // must declare firstClickTime itself. A fragment without it fails the test
                    // with an AssertionError rather than being skipped.
                    Field guard = fragment.getClass().getDeclaredField("firstClickTime");
                    guard.setAccessible(true);
                    // Zeroing the last click time makes the next click look far later than the
                    // previous one, so back-to-back clicks in a test are not swallowed as a double
                    // tap.
                    guard.setLong(fragment, 0);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        view(screen, name).performClick();
        // Idling again delivers whatever the click posted, such as a toast or a fragment change,
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Fills VerCodeInputView one character per child EditText, with child i getting character i;
     * for "123456", box 0 gets "1" and box 5 gets "6". The code must not be longer than the number
     * of boxes.
     */
    static void enterCode(Activity screen, String code) {
        VerCodeInputView boxes = (VerCodeInputView) view(screen, "vCodeView");
        for (int i = 0; i < code.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    @Test
    public void newPhoneGetsACodeScreenAndLogsIn() throws Exception {
        Activity screen = openLogin();
        // The login screen locks itself to sensor portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, screen.getRequestedOrientation());
        String phone = newPhone();
        type(screen, "etUserName", phone);
        click(screen, "btnOk");
        assertEquals(phone, ((TextView) view(screen, "tvPhone")).getText().toString());
        // The code is sent asynchronously, so the test waits until the server has recorded one for
        // this phone.
        await(() -> ServerAccess.smsCode(phone) != null);
        // Advancing the looper clock by one second lets the countdown tick, so the resend label
        // then shows the seconds left.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(((TextView) view(screen, "eyu_getsms_code")).getText().toString().endsWith("秒"));
        // Picks a code that is sure to be wrong: 111111 if the server happened to issue 000000,
        // otherwise 000000.
        enterCode(screen, "000000".equals(ServerAccess.smsCode(phone)) ? "111111" : "000000");
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Filling every box with the right code submits it with no button press; the login answer
        // is then awaited.
        enterCode(screen, ServerAccess.smsCode(phone));
        assertNotNull(game17002.await().success);
        assertTrue(screen.isFinishing());
        // Entry 0 is the newest stored login. A code login stores an empty password and the same
        // token that is kept under kEYU_USER_TOKEN.
        JSONObject stored = EyuTool.getUserinfoInSP().getJSONObject(0);
        assertEquals(phone, stored.getString("account"));
        assertEquals("", stored.getString("password"));
        assertEquals(SPUtils.getInstance().getString(NetWorkConst.kEYU_USER_TOKEN), stored.getString("token"));
    }

    @Test
    public void storedPhoneIsOfferedAndLogsInWithItsTokenOrAsksForACode() throws Exception {
        String phone = newPhone();
        // Logs the phone in over the network directly so that it is stored as a login before any
        // screen is used.
        ok(cb -> EyuNetWork.networkWithGetSMSCode(game, phone, cb));
        ok(cb -> EyuNetWork.networkWithRegLoginByCode(game, phone, ServerAccess.smsCode(phone), "", "1", cb));
        // With the session token removed, the test expects the phone screen, prefilled with the
        // stored phone, instead of the re-login screen.
        SPUtils.getInstance().remove(NetWorkConst.kEYU_USER_TOKEN);
        Activity screen = openLogin();
        assertEquals(phone, ((EditText) view(screen, "etUserName")).getText().toString());
        click(screen, "ivMore");
        PopupWindow dropDown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // For the single stored phone the adapter is expected to hold two rows, so subtracting one
        // leaves 1.
        assertEquals(1, ((ListView) dropDown.getContentView()).getAdapter().getCount() - 1);
        dropDown.dismiss();
        // Pressing OK with a stored phone logs in using its stored token; no code is asked for.
        click(screen, "btnOk");
        assertNotNull(game17002.await().success);

        String uid = SPUtils.getInstance().getString(NetWorkConst.kEYU_USER_ID);
        // Replaces the stored entry for the same uid with a token the server will not take, so the
        // next OK must fall back to the code screen.
        EyuTool.addUserinfoInSP(uid, phone, "stale-token", "");
        SPUtils.getInstance().remove(NetWorkConst.kEYU_USER_TOKEN);
        Activity again = openLogin();
        click(again, "btnOk");
        await(() -> view(again, "vCodeView") != null);
        // Going back from the code screen returns to the phone field, which still holds the phone.
        click(again, "eyu_iv_back");
        assertEquals(phone, ((EditText) view(again, "etUserName")).getText().toString());
    }

    @Test
    public void guestButtonLogsIn() {
        Activity screen = openLogin();
        // The guest row alone completes a login, with no input.
        click(screen, "llGuest");
        assertNotNull(game17002.await().success);
    }

    @Test
    public void accountLoginWithDropDownEyeAndServerMessages() throws Exception {
        // Prefixing a fresh phone number gives an account name that earlier tests have not used.
        String account = "acct" + newPhone();
        ok(cb -> EyuNetWork.networkWithAccountRegister(game, account, "abc123", cb));
        String phone = registerPhone(newPhone(), "pass123");
        // Stores the account with its password. The uid and token here are never checked; the
        // drop-down only refills the name and password from this entry.
        EyuTool.addUserinfoInSP("0", account, "t", "abc123");
        Activity screen = openLogin();
        click(screen, "llLoginOld");
        EditText password = (EditText) view(screen, "eyu_login_et_userPwd");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Clicking the eye icon removes the password mask.
        view(screen, "eyu_iv_showcode").performClick();
        assertTrue(!(password.getTransformationMethod() instanceof PasswordTransformationMethod));

        click(screen, "eyu_login_iv_more");
        PopupWindow dropDown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) dropDown.getContentView();
        // Picking row 0 fills both the stored name and the stored password into the form.
        list.performItemClick(null, 0, 0);
        assertEquals(account, ((EditText) view(screen, "eyu_login_et_username")).getText().toString());
        assertEquals("abc123", password.getText().toString());

        password.setText("wrong12");
        click(screen, "eyu_login_btnLogin");
        // A wrong password shows the server's message as a toast. The test then waits for the
        // login button to be enabled again before it retries.
        await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> view(screen, "eyu_login_btnLogin").isEnabled());

        password.setText("abc123");
        click(screen, "eyu_login_btnLogin");
        assertNotNull(game17002.await().success);
        assertTrue(screen.isFinishing());

        // Removing the token again opens the phone screen, whose account form then receives a
        // registered phone and its password.
        SPUtils.getInstance().remove(NetWorkConst.kEYU_USER_TOKEN);
        Activity phoneScreen = openLogin();
        click(phoneScreen, "llLoginOld");
        type(phoneScreen, "eyu_login_et_username", phone);
        type(phoneScreen, "eyu_login_et_userPwd", "pass123");
        // Counts phone-login requests first, so the final assertion proves that this click sent
        // exactly one.
        int phoneLogins = ServerAccess.requests(NetWorkConst.PATH_PHONE_LOGIN).size();
        // Clearing success lets the await below see this login's answer rather than the earlier
        // one.
        game17002.success = null;
        click(phoneScreen, "eyu_login_btnLogin");
        assertNotNull(game17002.await().success);
        assertEquals(phoneLogins + 1, ServerAccess.requests(NetWorkConst.PATH_PHONE_LOGIN).size());
    }

    @Test
    public void reLoginEntersWithTheStoredSessionOrSwitches() throws Exception {
        String account = "acct" + newPhone();
        ok(cb -> EyuNetWork.networkWithAccountRegister(game, account, "abc123", cb));
        ok(cb -> EyuNetWork.networkWithAccountLogin(game, account, "abc123", "", "1", cb));
        // The account login stores that account, and the guest login after it becomes the current
        // session, so login opens the re-login screen.
        String guest = uid(ok(cb -> SolmeTorApi.customerLogin(game, cb)));
        Activity screen = openLogin();
        assertTrue(screen instanceof EyuReLoginActivity);
        // The re-login screen names a guest session 游客 instead of showing an account.
        assertEquals("游客", ((TextView) view(screen, "eyu_relogin_account")).getText().toString());
        click(screen, "eyu_relogin_btn");
        // Entering resumes the guest's uid, while the newest stored login is still the account.
        assertEquals(guest, uid(game17002.await().success));
        assertEquals(account, EyuTool.getUserinfoInSP().getJSONObject(0).getString("account"));
        assertTrue(screen.isFinishing());

        Activity other = openLogin();
        // Switch leaves the re-login screen for the account login screen.
        click(other, "eyu_relogin_switch");
        assertEquals(EyuAccountLoginActivity.class.getName(),
                shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads data.user.uid from a login answer and throws JSONException if any level is missing.
     */
    private static String uid(JSONObject login) throws Exception {
        return login.getJSONObject("data").getJSONObject("user").getString("uid");
    }

    @Test
    public void harmlessMistakesAreToldAndLinksOpenTheirPages() {
        ok(cb -> EyuNetWork.networkWithInit(game, cb));
        Activity screen = openLogin();
        // Each pair is an input and the toast it must produce: an empty field asks for a number,
        // and five digits give the invalid-number message.
        String[][] mistakes = {{"", "请输入手机号码"}, {"12345", "手机号码错误，请检查您的手机号码"}};
        for (String[] mistake : mistakes) {
            type(screen, "etUserName", mistake[0]);
            click(screen, "btnOk");
            assertEquals(mistake[1], ShadowToast.getTextOfLatestToast());
        }
        // With the agreement unticked, OK shows the agreement toast even though the field still
        // holds the invalid 12345, so that check runs before the number check.
        click(screen, "ivCheck");
        click(screen, "btnOk");
        assertEquals("请同意用户协议和隐私协议", ShadowToast.getTextOfLatestToast());

        // Each link must start the FAQ web screen with a URL that contains its page path.
        String[][] links = {{"llkefu", "page/kf.html"}, {"tvPlUrl", "page/protocol.html"}, {"tvPyUrl", "page/privacy.html"}};
        for (String[] link : links) {
            click(screen, link[0]);
            Intent page = shadowOf(screen).getNextStartedActivity();
            // The link name serves as the assertion message, so a failure names the link.
            assertTrue(link[0], page.getStringExtra(EyuFaqActivity.ACTIONURL).contains(link[1]));
        }

        // The account form refuses an empty name with a toast.
        click(screen, "llLoginOld");
        type(screen, "eyu_login_et_username", "");
        click(screen, "eyu_login_btnLogin");
        assertEquals("账号(手机号)/密码不可为空", ShadowToast.getTextOfLatestToast());
    }
}
