/*
 * Offers the stored account a one-tap login, or a switch to the full login screens. Enter calls
 * SolmeTorApi.inSideLogin and, on success, hands the result to EyuPtSDK as LOGIN_RESULT before
 * closing. Switching starts EyuAccountLoginActivity and closes this screen.
 */
package com.solmetor.eyudomesticsdk.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyudomesticsdk.EyuTool;
import com.solmetor.eyudomesticsdk.FAQ.EyuFAQUtil;
import com.solmetor.eyudomesticsdk.SolmeTorApi;
import com.solmetor.eyudomesticsdk.callbacks.EyuApiCallback;
import com.solmetor.eyudomesticsdk.requests.NetWorkConst;
import com.solmetor.eyudomesticsdk.sdk.controller.EyuPtSDK;

import org.json.JSONException;
import org.json.JSONObject;

/** Welcome back: the stored account enters with SolmeTorApi.inSideLogin, or switches to the login screens. */
public class EyuReLoginActivity extends BaseActivity {
    private View enter;
    private View switchAccount;

    @Override
    protected void loadViewLayout() {
        if (EyuFAQUtil.screenSetting != null) {
            setRequestedOrientation(EyuFAQUtil.screenSetting);
        }
        setContentView("eyu_activity_relogin");
    }

    @Override
    protected void findViewById() {
        // An empty stored account shows the guest label instead.
        String account = SPUtils.getInstance().getString(NetWorkConst.kEYU_ACCOUNT);
        ((TextView) findViewById("eyu_relogin_account")).setText(account.isEmpty() ? "游客" : account);
        enter = findViewById("eyu_relogin_btn");
        switchAccount = findViewById("eyu_relogin_switch");
    }

    @Override
    protected void setListener() {
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until the request ends, so repeated taps cannot send several logins.
                // Only a failure enables it again, since a success closes the screen.
                enter.setEnabled(false);
                SolmeTorApi.inSideLogin(EyuReLoginActivity.this, new EyuApiCallback() {
                    @Override
                    public void EyuApiSuccessCallBack(JSONObject jsonObject) {
                        EyuPtSDK.getInstance().send(EyuPtSDK.LOGIN_RESULT, jsonObject);
                        finish();
                    }

                    @Override
                    public void EyuApiFailCallBack(Error error) {
                        enter.setEnabled(true);
                        try {
                            // The fail message is expected to be the server's JSON body, and its
                            // msg field is toasted. A message that is not such JSON shows no
                            // toast.
                            EyuTool.toast(EyuReLoginActivity.this, new JSONObject(error.getMessage()).getString("msg"), false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        switchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EyuReLoginActivity.this, EyuAccountLoginActivity.class));
                // Closed so that back from the login screens does not return here.
                finish();
            }
        });
    }

    /**
     * No work is done here beyond the views and listeners already set up.
     */
    @Override
    protected void processLogic() {
    }
}
