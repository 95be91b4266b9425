/*
 * Walks the register, one-click account and password-reset screens. Each is reached by opening the
 * account login screen, clicking a link and building whatever activity that click started. Screens
 * are driven with LoginScreensTest's view, type and click helpers, SMS codes are read back from
 * ServerAccess, and login answers land in game17002. The tests also check what the flows leave
 * behind: the stored account and login type, AppLog events, an account screenshot that depends on
 * storage permission, and the server state after a reset.
 */
package com.solmetor.eyudomesticsdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyudomesticsdk.activity.EyuAccountLoginActivity;
import com.solmetor.eyudomesticsdk.activity.EyuCustomerActivity;
import com.solmetor.eyudomesticsdk.activity.EyuRefoundPasswordActivity;
import com.solmetor.eyudomesticsdk.activity.EyuRegisterActivity;
import com.solmetor.eyudomesticsdk.requests.EyuNetWork;
import com.solmetor.eyudomesticsdk.requests.NetWorkConst;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import eyuserver.ServerAccess;

import static com.solmetor.eyudomesticsdk.LoginScreensTest.click;
import static com.solmetor.eyudomesticsdk.LoginScreensTest.type;
import static com.solmetor.eyudomesticsdk.LoginScreensTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, one-click account and password reset, tried from the account login screen. */
public class RegisterScreensTest extends SdkTest {
    private final Result game17002 = new Result();

    /** The account login screen, then the link named there, and the screen it started. */
    private Activity fromAccountLogin(String link) {
        // The first screen is built as EyuAccountLoginActivity without checking the intent's
        // class, so no stored session may be present that would open the re-login screen.
        SolmeTorApi.login(game, game17002, true, false);
        Activity login = Robolectric.buildActivity(EyuAccountLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // llLoginOld switches from the phone form to the account form, where the register and
        // reset links live.
        click(login, "llLoginOld");
        click(login, link);
        return next(login);
    }

    /**
     * Builds whatever activity the given screen last asked for. getNextStartedActivity consumes
     * the intent, so a second call returns the next intent or null.
     */
    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Types the phone, presses the send button and waits until the server has issued a code, then
     * returns that code for the code field.
     */
    private static String sendCode(Activity screen, String field, String button, String phone) {
        type(screen, field, phone);
        click(screen, button);
        await(() -> ServerAccess.smsCode(phone) != null);
        return ServerAccess.smsCode(phone);
    }

    @Test
    public void phoneRegisterStoresReportsAndLogsInThenARegisteredPhoneLeadsToLogin() {
        Activity register = fromAccountLogin("eyu_register_text");
        assertTrue(register instanceof EyuRegisterActivity);
        String phone = newPhone();
        String code = sendCode(register, "eyu_login_et_phone", "eyu_getsms_code", phone);
        // One second of looper time starts the countdown; while it runs, the send label shows
        // seconds and cannot be clicked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TextView label = (TextView) view(register, "eyu_getsms_code");
        assertTrue(label.getText().toString().endsWith("秒") && !label.isClickable());
        type(register, "eyu_login_et_smscode", code);
        type(register, "eyu_login_et_password", "pass123");
        click(register, "eyu_login_btnLogin");
        assertNotNull(game17002.await().success);
        // Registering stores the phone as the account and MOBI as the last login type, and logs
        // both register events.
        assertEquals(phone, SPUtils.getInstance().getString(NetWorkConst.kEYU_ACCOUNT));
        assertEquals("MOBI", SPUtils.getInstance().getString(NetWorkConst.KSharedPreferences_LASTLOGINTYPE));
        assertTrue(logged("AppLog", "onEventRegister MOBI true"));
        assertTrue(logged("AppLog", "onEventV3 eyu_complete_registration"));

        // Built directly rather than through the login flow. Registering the same phone again
        // brings up a dialog whose positive button opens account login with the phone in its
        // account extra.
        Activity again = Robolectric.buildActivity(EyuRegisterActivity.class).setup().get();
        type(again, "eyu_login_et_smscode", sendCode(again, "eyu_login_et_phone", "eyu_getsms_code", phone));
        type(again, "eyu_login_et_password", "pass456");
        click(again, "eyu_login_btnLogin");
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent login = shadowOf(again).getNextStartedActivity();
        assertEquals(EyuAccountLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(phone, login.getStringExtra("account"));
    }

    @Test
    public void oneClickAccountRegistersSavesAShotOnceAllowedAndIsOfferedOnce() throws Exception {
        Activity register = fromAccountLogin("eyu_register_text");
        click(register, "eyu_account_register");
        Activity customer = next(register);
        assertTrue(customer instanceof EyuCustomerActivity);
        EditText account = (EditText) view(customer, "eyu_login_et_username");
        await(() -> account.getText().length() > 0);
        assertFalse(((EditText) view(customer, "eyu_login_et_password")).getText().toString().isEmpty());
        click(customer, "eyu_login_btnLogin");
        assertNotNull(game17002.await().success);
        assertEquals(account.getText().toString(), SPUtils.getInstance().getString(NetWorkConst.kEYU_ACCOUNT));
        // After the one-click login, the SDK asks the game for storage permission under
        // PERMISSION_CODE_OF_STORAGE.
        assertEquals(NetWorkConst.PERMISSION_CODE_OF_STORAGE, shadowOf(game).getLastRequestedPermission().requestCode);
        int toasts = ShadowToast.shownToastCount();
        // Two grants with no shot pending show no toast.
        storageAnswer(PackageManager.PERMISSION_GRANTED);
        storageAnswer(PackageManager.PERMISSION_GRANTED);
        assertEquals(toasts, ShadowToast.shownToastCount());
        // A shot taken and then denied permission gives the not-saved toast. The grant after it
        // leaves exactly one file whose name starts with eyu_account_.
        EyuTool.shotScreen(customer);
        storageAnswer(PackageManager.PERMISSION_DENIED);
        assertEquals("未获得存储权限,账号密码截图未保存", ShadowToast.getTextOfLatestToast());
        storageAnswer(PackageManager.PERMISSION_GRANTED);
        File[] shots = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertTrue(shots != null && shots.length == 1 && shots[0].getName().startsWith("eyu_account_"));

        // After a customer login, the next one-click screen shows a dialog at once. Its positive
        // button leads to account login with the earlier account filled in.
        ok(cb -> SolmeTorApi.customerLogin(game, cb));
        Activity twice = Robolectric.buildActivity(EyuCustomerActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Activity login = next(twice);
        assertTrue(login instanceof EyuAccountLoginActivity);
        assertEquals(account.getText().toString(), ((EditText) view(login, "eyu_login_et_username")).getText().toString());
        click(login, "eyu_iv_back");
        // Back from the account form returns to the phone form, which is found by its etUserName
        // field.
        assertNotNull(view(login, "etUserName"));

        // The one-click screen also links to phone registration.
        click(twice, "eyu_phone_register");
        assertEquals(EyuRegisterActivity.class.getName(), shadowOf(twice).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Feeds a storage answer through the SDK's permission hook, as the game would forward it.
     */
    private void storageAnswer(int answer) {
        SolmeTorApi.OnPermissionResponse(game, NetWorkConst.PERMISSION_CODE_OF_STORAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{answer});
    }

    @Test
    public void resetPasswordChangesItOnTheServer() {
        String phone = registerPhone(newPhone(), "old123");
        Activity reset = fromAccountLogin("eyu_forgot_password_text");
        assertTrue(reset instanceof EyuRefoundPasswordActivity);
        type(reset, "eyu_login_et_smscode", sendCode(reset, "eyu_refound_et_phone", "eyu_refound_getsms_code", phone));
        type(reset, "eyu_login_et_password", "new456");
        // After a reset, the screen toasts and finishes. The new password then logs in, and the
        // old one gets the wrong-credentials message.
        click(reset, "eyu_refound_login_btnLogin");
        await(() -> "修改成功,请用新的密码登录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(reset.isFinishing());
        ok(cb -> EyuNetWork.networkWithPhoneLogin(game, phone, "new456", cb));
        Result old = new Result();
        EyuNetWork.networkWithPhoneLogin(game, phone, "old123", old);
        assertEquals("账号或密码错误", failureMsg(old));
    }

    /**
     * Unwraps the failure msg and turns any checked exception into an AssertionError, so test
     * methods need no throws clause.
     */
    private static String failureMsg(Result result) {
        try {
            return result.await().failure.getString("msg");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void harmlessMistakesAreToldAndSendNothing() {
        Activity register = Robolectric.buildActivity(EyuRegisterActivity.class).setup().get();
        type(register, "eyu_login_et_phone", "12345");
        click(register, "eyu_getsms_code");
        // Five digits fail the number check before any code is sent.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        click(register, "eyu_login_btnLogin");
        // With the code and password still empty, login reports incomplete input.
        assertEquals("输入不完整", ShadowToast.getTextOfLatestToast());
        type(register, "eyu_login_et_phone", newPhone());
        type(register, "eyu_login_et_smscode", "123456");
        type(register, "eyu_login_et_password", "abc");
        click(register, "eyu_login_btnLogin");
        // abc is below the 6-to-20 letters-and-digits rule.
        assertEquals("密码需要6-20位数字和字母", ShadowToast.getTextOfLatestToast());
        type(register, "eyu_login_et_password", "abc123");
        // Unticking the agreement blocks a form that would otherwise pass.
        click(register, "eyu_iv_agreement");
        click(register, "eyu_login_btnLogin");
        assertEquals("请遵守隐私协议政策", ShadowToast.getTextOfLatestToast());

        // Counts reset requests first, so the end can prove that the refused password sent none.
        int resets = ServerAccess.requests(NetWorkConst.PATH_RESET_PASSWORD).size();
        Activity reset = Robolectric.buildActivity(EyuRefoundPasswordActivity.class).setup().get();
        type(reset, "eyu_refound_et_phone", newPhone());
        type(reset, "eyu_login_et_smscode", "123456");
        // a_b fails the password rule on its underscore as well as its length.
        type(reset, "eyu_login_et_password", "a_b");
        click(reset, "eyu_refound_login_btnLogin");
        assertEquals("密码需要6-20位数字和字母", ShadowToast.getTextOfLatestToast());
        // A plain 300 ms wait inside await gives any request that was sent time to reach the
        // server before the count is compared.
        await(() -> {
            Thread.sleep(300);
            return true;
        });
        assertEquals(resets, ServerAccess.requests(NetWorkConst.PATH_RESET_PASSWORD).size());
    }
}
