package com.solmetor.eyudomesticsdk;

import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyudomesticsdk.requests.NetWorkConst;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class CoreRouteTest extends SdkTest {

    @Test
    public void initThenGuestLogin() throws Exception {
        Result init = new Result();
        SolmeTorApi.init(game, init, "g1", "code1", ServerAccess_KEY(), "android");
        assertNotNull(init.await().success);
        assertFalse(SPUtils.getInstance().getString(NetWorkConst.KSharedPreferences_UUID).isEmpty());

        Result login = new Result();
        SolmeTorApi.login(game, login, false, false);
        String uid = login.await().success.getJSONObject("data").getJSONObject("user").getString("uid");
        assertEquals(uid, SolmeTorApi.getUserUid());
    }

    private static String ServerAccess_KEY() {
        return eyuserver.ServerAccess.SIGN_KEY;
    }
}
