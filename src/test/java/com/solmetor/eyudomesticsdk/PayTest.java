/*
 * Exercises SolmeTorApi.Pay against the ServerAccess server. A purchase is put in EyuHeader, Pay
 * fetches the pay ways and shows a dialog, and clicking a way creates an order and reports back
 * through a Result. Alipay's static paid field, set by reflection in one test, decides whether an
 * Alipay attempt is answered as paid. The order check is expected to run on the main looper, so
 * tests advance that looper's clock to reach each later check.
 */
package com.solmetor.eyudomesticsdk;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import com.solmetor.eyudomesticsdk.activity.ResourceUtil;
import com.solmetor.eyudomesticsdk.core.base.bean.EyuPurchaseInfo;
import com.solmetor.eyudomesticsdk.requests.NetWorkConst;
import com.tsy.sdk.pay.alipay.Alipay;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import eyuserver.ServerAccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** SolmeTorApi.Pay: the pay dialog, the order, the two pay ways and the order check. */
public class PayTest extends SdkTest {

    private Dialog openPayDialog(Result result) {
        // Pay reads the product from this static field, so it is set before every call. The
        // product id goes into the pay-way request, and the amount shown is taken from the
        // server's answer.
        EyuHeader.eyuPurchaseInfo = new EyuPurchaseInfo("package", "gems_60", 6);
        Dialog before = ShadowDialog.getLatestDialog();
        SolmeTorApi.Pay(game, result);
        // Waits for a newer dialog that is not the loading ProgressDialog, since with loading on
        // that spinner appears first.
        await(() -> ShadowDialog.getLatestDialog() != before && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    private static View view(Dialog dialog, String name) {
        return dialog.findViewById(ResourceUtil.getId(dialog.getContext(), name));
    }

    @Test
    public void dialogShowsTheServersAmountAndCancelGives11042() throws Exception {
        // Turning loading on makes a ProgressDialog show during the pay-way request. The finally
        // block resets it to false for other tests.
        SolmeTorApi.isNeedLoading = true;
        Result result = new Result();
        Dialog dialog;
        try {
            dialog = openPayDialog(result);
        } finally {
            SolmeTorApi.isNeedLoading = false;
        }
        assertTrue(ServerAccess.requests(NetWorkConst.PATH_PAY_WAY).toString().contains("productId=gems_60"));
        assertEquals("¥6.00", ((TextView) view(dialog, "eyu_pay_money")).getText().toString());
        assertEquals(View.VISIBLE, view(dialog, "eyu_pay_wx").getVisibility());
        assertEquals(View.VISIBLE, view(dialog, "eyu_pay_ali").getVisibility());
        assertEquals(View.GONE, view(dialog, "eyu_pay_balance_way").getVisibility());
        // The spinner must be dismissed once the pay dialog is showing.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse("loading hidden", shown instanceof ProgressDialog && shown.isShowing());
        }
        view(dialog, "eyu_pay_cancel").performClick();
        // Cancel answers the game at once with 11042, with no await needed.
        assertEquals(11042, result.failure.getInt("result"));
    }

    @Test
    public void alipayUnpaidAnswers11042AndTheOrderCheckReportsOnceMarkedPaid() throws Exception {
        Result result = new Result();
        view(openPayDialog(result), "eyu_pay_ali").performClick();
        assertEquals(11042, result.await().failure.getInt("result"));
        List<String> orders = ServerAccess.requests(NetWorkConst.PATH_CREATE_ORDER);
        assertTrue(orders.get(orders.size() - 1).contains("payCode=al_app_pay"));

        String orderId = ServerAccess.lastOrderId();
        // The first check comes soon after the order; four seconds of looper time bring the
        // second. While the order is unpaid, no purchase event is logged.
        await(() -> checks(orderId) == 1);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        await(() -> checks(orderId) == 2);
        assertFalse(logged("AppLog", "onEventPurchase"));

        ServerAccess.markPaid(orderId);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // After the server marks the order paid, the next check logs the purchase with product,
        // pay code, currency and amount.
        await(() -> logged("AppLog", "onEventPurchase package gems_60 gems_60 1 al_app_pay CNY true 6"));
        // Eight more seconds of looper time plus a short real wait bring no further check, so the
        // count stays at three.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        Thread.sleep(200);
        assertEquals(3, checks(orderId));
    }

    private static int checks(String orderId) {
        // Splits the joined request log on orderId=<id> followed by "," or "}". The -1 limit keeps
        // trailing pieces, so n matches give n+1 pieces, and the trailing character stops id 12
        // from matching inside 123. The id is used as a regex.
        return ServerAccess.requests(NetWorkConst.PATH_CHECK_ORDER).toString().split("orderId=" + orderId + "[,}]", -1).length - 1;
    }

    @Test
    public void wechatUnpaidAnswers11043() throws Exception {
        Result result = new Result();
        view(openPayDialog(result), "eyu_pay_wx").performClick();
        // The unpaid WeChat answer is 11043, while the unpaid Alipay answer is 11042.
        assertEquals(11043, result.await().failure.getInt("result"));
        List<String> orders = ServerAccess.requests(NetWorkConst.PATH_CREATE_ORDER);
        assertTrue(orders.get(orders.size() - 1).contains("payCode=wx_app_pay"));
    }

    @Test
    public void paidAnswerReachesTheGameAndReportsThePurchase() throws Exception {
        Field paid = Alipay.class.getDeclaredField("paid");
        paid.setAccessible(true);
        // Marks Alipay as paid for this test only; finally clears the flag so later tests see
        // unpaid attempts.
        paid.setBoolean(null, true);
        try {
            Result result = new Result();
            view(openPayDialog(result), "eyu_pay_ali").performClick();
            assertEquals("1", result.await().success.getString("result"));
            assertTrue(logged("AppLog", "onEventPurchase package gems_60 gems_60 1 al_app_pay CNY true 6"));
        } finally {
            paid.setBoolean(null, false);
        }
    }

    @Test
    public void aSecondPayWithinTwoSecondsIsIgnoredAndAFailingPayWayReachesTheGame() throws Exception {
        int payWays = ServerAccess.requests(NetWorkConst.PATH_PAY_WAY).size();
        Result result = new Result();
        SolmeTorApi.Pay(game, result);
        // A second Pay right after the first is dropped, so only one pay-way request is made. The
        // server's answer to that request reaches the game as the failure msg.
        SolmeTorApi.Pay(game, new Result());
        assertEquals("商品信息错误", result.await().failure.getString("msg"));
        // The real sleep gives a dropped call time to have sent a request if it were going to,
        // before the count is compared.
        Thread.sleep(200);
        assertEquals(payWays + 1, ServerAccess.requests(NetWorkConst.PATH_PAY_WAY).size());
    }
}
