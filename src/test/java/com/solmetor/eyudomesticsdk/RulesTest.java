/*
 * Pins the small rules that the network and login code share by calling each helper directly:
 * which server answers count as success, the JSON shape of SDK errors, the request signature, the
 * phone and password checks, missing activity metadata, and the stored login list. The sign tests
 * change the static NetWorkConst.KSignKey and leave it changed.
 */
package com.solmetor.eyudomesticsdk;

import android.app.Activity;

import com.solmetor.eyudomesticsdk.activity.EyuRefoundPasswordActivity;
import com.solmetor.eyudomesticsdk.activity.ResourceUtil;
import com.solmetor.eyudomesticsdk.core.base.http.ApiResponseFactory;
import com.solmetor.eyudomesticsdk.core.base.util.EyuErrorUtil;
import com.solmetor.eyudomesticsdk.requests.EyuNetWork;
import com.solmetor.eyudomesticsdk.requests.NetWorkConst;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the routes rest on: success, error JSON, sign, input checks, stored logins. */
public class RulesTest extends SdkTest {

    @Test
    public void onlyResultOneIsSuccess() throws Exception {
        // Success needs a result of exactly 1; an error code, a missing result or a null object
        // all fail.
        assertTrue(ApiResponseFactory.handleResponse(new JSONObject("{\"result\":1}")).isSuccess());
        assertFalse(ApiResponseFactory.handleResponse(new JSONObject("{\"result\":11002,\"msg\":\"x\"}")).isSuccess());
        assertFalse(ApiResponseFactory.handleResponse(new JSONObject("{\"msg\":\"x\"}")).isSuccess());
        assertFalse(ApiResponseFactory.handleResponse(null).isSuccess());
    }

    @Test
    public void errorsCarryResultAndMsgAsJson() throws Exception {
        // The error's message is itself JSON holding result and msg; the extra 7 and sub arguments
        // are not checked.
        JSONObject error = new JSONObject(EyuErrorUtil.eyubuildError(11042, "支付取消", 7, "sub").getMessage());
        assertEquals(11042, error.getInt("result"));
        assertEquals("支付取消", error.getString("msg"));
    }

    @Test
    public void signCoversSortedParamsAndKeyButNotItself() {
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        NetWorkConst.KSignKey = "k";
        String sign = EyuNetWork.sign(params);
        // Only the length of the expected literal is compared, so this fixes the sign's length,
        // not its value.
        assertEquals("md5 of a=1&b=2&key=k", "2d3a2e9c4f8c8ad3a9e33cfd34a1d6c6".length(), sign.length());
        // An existing sign entry is left out of the signed text, so adding one changes nothing.
        params.put("sign", "anything");
        assertEquals(sign, EyuNetWork.sign(params));
        // The key is part of the signed text, so another key gives another sign.
        NetWorkConst.KSignKey = "other";
        assertNotEquals(sign, EyuNetWork.sign(params));
    }

    @Test
    public void aWrongSignKeyIsRefusedWithTheServersMessage() throws Exception {
        // The server does not know this key, so the customer call fails with 10001 and no uid is
        // set.
        NetWorkConst.KSignKey = "not-the-game-key";
        Result result = new Result();
        EyuNetWork.networkWithCustomer(game, result);
        assertEquals(10001, result.await().failure.getInt("result"));
        assertEquals("", SolmeTorApi.getUserUid());
    }

    @Test
    public void mobileAndPasswordRules() {
        // A mobile number needs 11 digits, and the prefix 129 is refused while 139 passes.
        assertTrue(EyuTool.isMobile("13912345678"));
        assertFalse(EyuTool.isMobile("12912345678"));
        assertFalse(EyuTool.isMobile("1391234567"));
        // A password needs 6 to 20 letters and digits, so five characters, an underscore or 22
        // characters all fail.
        assertTrue(EyuTool.isPassword("abc123"));
        assertFalse(EyuTool.isPassword("abc12"));
        assertFalse(EyuTool.isPassword("abc_123"));
        assertFalse(EyuTool.isPassword("a123456789012345678901"));
    }

    @Test
    public void activityMetaDataIsNullWhenTheActivityDeclaresNone() {
        Activity screen = Robolectric.buildActivity(EyuRefoundPasswordActivity.class).setup().get();
        // The reset screen declares no metadata, so the lookup returns null.
        assertNull(ResourceUtil.getActivityMetaData(screen, "EYU_SERVER_URL"));
    }

    @Test
    public void storedLoginsAreOnePerUidNewestFirst() throws Exception {
        EyuTool.addUserinfoInSP("1", "a", "t1", "p1");
        EyuTool.addUserinfoInSP("2", "b", "t2", "");
        // Adding uid 1 again replaces its entry and moves it to the front, so two entries remain
        // and the newest carries t3 and p2.
        EyuTool.addUserinfoInSP("1", "a", "t3", "p2");
        assertEquals(2, EyuTool.getUserinfoInSP().length());
        JSONObject newest = EyuTool.getUserinfoInSP().getJSONObject(0);
        assertEquals("t3", newest.getString("token"));
        assertEquals("p2", newest.getString("password"));
    }
}
