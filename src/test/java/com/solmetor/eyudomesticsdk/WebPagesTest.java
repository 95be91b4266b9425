/*
 * Tests EyuFaqActivity and the float window. SolmeTorApi calls start an activity from the game;
 * started() takes that Intent, and page() builds the activity from it. The tests then read the
 * loaded URL, the orientation, the views, the JavaScript bridges and the file chooser through
 * Robolectric shadows. Pages are built directly from an Intent when only their own behaviour
 * matters, and page URLs point at the test server's port 18090.
 */
package com.solmetor.eyudomesticsdk;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyudomesticsdk.FAQ.EyuFaqActivity;
import com.solmetor.eyudomesticsdk.activity.ResourceUtil;
import com.solmetor.eyudomesticsdk.core.base.bean.EyuFloatNew;
import com.solmetor.eyudomesticsdk.requests.NetWorkConst;
import com.solmetor.eyudomesticsdk.sdk.widget.BadgeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's web pages (EyuFaqActivity), the float window and the permission answers. */
public class WebPagesTest extends SdkTest {

    private Intent started() {
        // Each call takes the next queued start, so the tests read Intents in the order the SDK
        // started them.
        return shadowOf(game).getNextStartedActivity();
    }

    private static EyuFaqActivity page(Intent intent) {
        return Robolectric.buildActivity(EyuFaqActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(Activity page) {
        // ResourceUtil.getId resolves the view id from its resource name.
        return shadowOf((WebView) page.findViewById(ResourceUtil.getId(page, "myEyuWebView")));
    }

    private static View view(Activity page, String name) {
        return page.findViewById(ResourceUtil.getId(page, name));
    }

    @Test
    public void faqAndCustomPagesCarryTheRoleFieldsInTheAskedOrientation() {
        // The last argument true asks for landscape, checked below; the custom page passes false
        // and expects portrait.
        SolmeTorApi.openFAQPage(game, "问题", "r1", "s1", "hero", true);
        EyuFaqActivity faq = page(started());
        String url = web(faq).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:18090/page/faq.html?"));
        assertTrue(url.contains("roleId=r1") && url.contains("serverId=s1") && url.contains("roleName=hero"));
        // Sensor landscape: the page may turn between the two landscape sides.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, faq.getRequestedOrientation());

        SolmeTorApi.openCustomPage(game, "客服", "r1", "s1", "hero", false);
        EyuFaqActivity custom = page(started());
        assertTrue(web(custom).getLastLoadedUrl().startsWith("http://127.0.0.1:18090/page/custom.html?"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, custom.getRequestedOrientation());
    }

    @Test
    public void purposeUrlAndUserCentreOpen() {
        SolmeTorApi.openPurposeUrl(game, "http://127.0.0.1:18090/page/news.html", true);
        assertEquals("http://127.0.0.1:18090/page/news.html", web(page(started())).getLastLoadedUrl());
        // The user centre URL carries the stored user id and token as uid and token.
        SPUtils.getInstance().put(NetWorkConst.kEYU_USER_ID, "100042");
        SPUtils.getInstance().put(NetWorkConst.kEYU_USER_TOKEN, "tok42");
        SolmeTorApi.openEyuWebviewPage(game);
        String url = web(page(started())).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:18090/page/user.html?") && url.contains("uid=100042")
                && url.contains("token=tok42"));
    }

    @Test
    public void menuTabsLoadTheirPagesWithRedPointsForNews() {
        // The counts are set before the page is built, so the tab badges read them when it is
        // created.
        EyuFloatNew.msgNum = 3;
        EyuFloatNew.giftNum = 1;
        EyuFaqActivity page = page(new Intent(game, EyuFaqActivity.class).putExtra(EyuFaqActivity.ACTIONNAME, "msg"));
        assertEquals(View.VISIBLE, view(page, "llMenu").getVisibility());
        assertTrue(view(page, "llMsg").isSelected());
        assertTrue(web(page).getLastLoadedUrl().contains("page/msg.html"));
        // Messages show the count "3"; for gifts only visibility is checked.
        assertEquals("3", badge(page, "llMsg").getText().toString());
        assertEquals(View.VISIBLE, badge(page, "llGift").getVisibility());
        // Clicking each tab must select it, clear the messages tab and load that tab's page.
        String[][] tabs = {{"llGift", "page/gift.html"}, {"llKf", "page/kf.html"}, {"llAccount", "page/user.html"}};
        for (String[] tab : tabs) {
            view(page, tab[0]).performClick();
            assertTrue(view(page, tab[0]).isSelected());
            assertFalse(view(page, "llMsg").isSelected());
            assertTrue(web(page).getLastLoadedUrl().contains(tab[1]));
        }
    }

    private static BadgeView badge(Activity page, String tab) {
        ViewGroup group = (ViewGroup) view(page, tab);
        // BadgeView adds itself with addView, which appends, so the badge is taken as the tab's
        // last child.
        return (BadgeView) group.getChildAt(group.getChildCount() - 1);
    }

    @Test
    public void backGoesBackInHistoryElseClosesAndCloseCloses() {
        ActivityController<EyuFaqActivity> controller = Robolectric.buildActivity(EyuFaqActivity.class,
                new Intent(game, EyuFaqActivity.class).putExtra(EyuFaqActivity.ACTIONURL, "http://127.0.0.1:18090/page/a.html")).setup();
        EyuFaqActivity page = controller.get();
        // With history, back calls goBack once and leaves the page open; without history, the same
        // click finishes the page.
        web(page).setCanGoBack(true);
        view(page, "eyu_iv_back").performClick();
        assertEquals(1, web(page).getGoBackInvocations());
        assertFalse(page.isFinishing());
        web(page).setCanGoBack(false);
        view(page, "eyu_iv_back").performClick();
        assertTrue(page.isFinishing());
        // The URL is "x" because only the close button is checked.
        EyuFaqActivity other = page(new Intent(game, EyuFaqActivity.class).putExtra(EyuFaqActivity.ACTIONURL, "x"));
        view(other, "eyu_iv_close").performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void pageCommandsAndBridges() throws Exception {
        SPUtils.getInstance().put(NetWorkConst.kEYU_USER_ID, "7");
        SPUtils.getInstance().put(NetWorkConst.kEYU_ACCOUNT, "player7");
        SPUtils.getInstance().put(NetWorkConst.kEYU_USER_TOKEN, "tok7");
        EyuFaqActivity page = page(new Intent(game, EyuFaqActivity.class).putExtra(EyuFaqActivity.ACTIONURL, "x"));
        // passwordModify rewrites the password of the first stored user, keeps that user's token
        // and also updates the saved kEYU_PASSWORD.
        page.handleWebviewCompeletedTask("passwordModify", "{\"newPwd\":\"new123\"}");
        assertEquals("new123", EyuTool.getUserinfoInSP().getJSONObject(0).getString("password"));
        assertEquals("tok7", EyuTool.getUserinfoInSP().getJSONObject(0).getString("token"));
        assertEquals("new123", SPUtils.getInstance().getString(NetWorkConst.kEYU_PASSWORD));
        page.handleWebviewCompeletedTask("idCard", "{\"id\":\"1\"}");
        page.handleWebviewCompeletedTask("bindMobile", "{\"mobile\":\"13900000000\"}");
        assertTrue(SPUtils.getInstance().getString(NetWorkConst.kEYU_IDCARD).contains("\"id\":\"1\""));
        assertTrue(SPUtils.getInstance().getString(NetWorkConst.kEYU_BINDINGINFO).contains("13900000000"));
        // An unknown command only logs under EYUTAG and leaves the page open; closeWebviewPage
        // finishes it.
        page.handleWebviewCompeletedTask("dance", "{}");
        assertTrue(logged(NetWorkConst.EYUTAG, "当前方法为定义"));
        assertFalse(page.isFinishing());
        page.handleWebviewCompeletedTask("closeWebviewPage", "{}");
        assertTrue(page.isFinishing());

        // Two bridges close the page by different method names: custom.closeWebviewPage and
        // custom3.closePage.
        String[][] closers = {{"custom", "closeWebviewPage"}, {"custom3", "closePage"}};
        for (String[] closer : closers) {
            EyuFaqActivity bridged = page(new Intent(game, EyuFaqActivity.class).putExtra(EyuFaqActivity.ACTIONURL, "x"));
            call(web(bridged).getJavascriptInterface(closer[0]), closer[1]);
            // Runs anything the bridge posted to the main thread before finishing is checked.
            ShadowLooper.idleMainLooper();
            assertTrue(closer[0], bridged.isFinishing());
        }

        // From here, starting an activity that no installed app resolves throws, as on a device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        EyuFaqActivity kf = page(new Intent(game, EyuFaqActivity.class).putExtra(EyuFaqActivity.ACTIONURL, "x"));
        // talk_qq copies the number to the clipboard and shows a toast.
        call(web(kf).getJavascriptInterface("kf_center"), "talk_qq", "12345");
        ClipboardManager clipboard = (ClipboardManager) kf.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("12345", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("客服QQ复制成功，请到QQ中搜索添加", ShadowToast.getTextOfLatestToast());
    }

    private static void call(Object bridge, String method, String... args) throws Exception {
        // Every bridge method called here takes only Strings, so the parameter types are one
        // String per argument; ("talk_qq", "12345") finds talk_qq(String).
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        // The bridge objects' classes may not be public, so the reflected method is made
        // accessible first.
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
    }

    @Test
    public void albumPermissionAnswersReachThePage() throws Exception {
        EyuFaqActivity page = page(new Intent(game, EyuFaqActivity.class).putExtra(EyuFaqActivity.ACTIONURL, "x"));
        // With storage granted, authPermission answers the page at once with openFile(true).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        call(web(page).getJavascriptInterface("custom1"), "authPermission");
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:openFile(true)", web(page).getLastLoadedUrl());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Denied with a rationale due, so the page first shows a dialog; its positive button then
        // requests the permission with PERMISSION_CODE_OF_SD.
        shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        call(web(page).getJavascriptInterface("custom1"), "authPermission");
        ShadowLooper.idleMainLooper();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(NetWorkConst.PERMISSION_CODE_OF_SD, shadowOf(page).getLastRequestedPermission().requestCode);
        // The denial is passed in by hand and reaches the page as openFile(false).
        page.onRequestPermissionsResult(NetWorkConst.PERMISSION_CODE_OF_SD,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("javascript:openFile(false)", web(page).getLastLoadedUrl());
    }

    @Test
    public void aChosenImageComesBackAsACompressedFileAndAnUnreadableOneAsNone() throws Exception {
        EyuFaqActivity page = page(new Intent(game, EyuFaqActivity.class).putExtra(EyuFaqActivity.ACTIONURL, "x"));
        // The anonymous callback can only change an array element, not reassign a captured local.
        final Uri[][] answer = new Uri[1][];
        web(page).getWebChromeClient().onShowFileChooser(null, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                answer[0] = value;
            }
        }, null);
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 40 by 30 PNG is served for the picked URI, so the page has an image to decode and
        // compress into its EyuFAQ_ file.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/picked/1");
        shadowOf(page.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // The result is matched to the chooser Intent the page itself started.
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        File file = new File(answer[0][0].getPath());
        assertTrue(file.getName(), file.getName().startsWith("EyuFAQ_") && file.exists());

        // A file that cannot be read comes back as no file.
        web(page).getWebChromeClient().onShowFileChooser(null, value -> answer[0] = value, null);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/no/such/picture.png"))));
        assertEquals(0, answer[0].length);
    }

    @Test
    public void floatShowsAfterUiLoginOpensTheUserCentreAndComesBack() {
        // isneedui set marks a UI login; the float is then shown at once.
        EyuHeader.isneedui = true;
        SolmeTorApi.showFloatingWindow(game);
        View floatView = findFloat();
        assertEquals(View.VISIBLE, floatView.getVisibility());
        // Clicking the float hides it and opens the user centre with ACTIONNAME "account".
        floatView.performClick();
        assertEquals(View.GONE, floatView.getVisibility());
        Intent userCentre = started();
        assertEquals("account", userCentre.getStringExtra(EyuFaqActivity.ACTIONNAME));
        // Running that page through destroy brings the float back; hideFloatingWindow then hides
        // it again.
        Robolectric.buildActivity(EyuFaqActivity.class, userCentre).setup().pause().stop().destroy();
        assertEquals(View.VISIBLE, floatView.getVisibility());
        SolmeTorApi.hideFloatingWindow();
        assertEquals(View.GONE, floatView.getVisibility());
    }

    private View findFloat() {
        // The float is found among the decor view's children as a FrameLayout whose first child is
        // a TextView reading "用户".
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            if (child instanceof FrameLayout && ((FrameLayout) child).getChildAt(0) instanceof TextView
                    && "用户".contentEquals(((TextView) ((FrameLayout) child).getChildAt(0)).getText())) {
                return child;
            }
        }
        throw new AssertionError("no float");
    }

    @Test
    public void phoneStateAnswerStoresTheDeviceIdAndUnknownCodesAreLogged() {
        // Robolectric's settings store supplies this ANDROID_ID; the granted phone-state answer
        // saves it under KSharedPreferences_UUID.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "device42");
        SolmeTorApi.OnPermissionResponse(game, NetWorkConst.PERMISSION_CODE_OF_READ_PHONE_STATES,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("device42", SPUtils.getInstance().getString(NetWorkConst.KSharedPreferences_UUID));
        // A request code the SDK does not know is only logged.
        SolmeTorApi.OnPermissionResponse(game, 4242, new String[0], new int[0]);
        assertTrue(logged(NetWorkConst.EYUTAG, "权限code未定义"));
    }
}
