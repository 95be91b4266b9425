/*
 * Registration screen for a server-generated account. On load it asks the server for an account
 * and password, then either shows them in the form or, when the server reports such an account
 * already exists, sends the user to the account login screen. The account field is not focusable,
 * so only the password can be changed. The login button validates the password, requires the
 * agreement checkbox and sends the registration request. A successful response is saved through
 * SPUtils and EyuTool, may report a registration event, and is forwarded to EyuPtSDK as the login
 * result before the activity finishes.
 */
package com.solmetor.eyudomesticsdk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyudomesticsdk.SolmeTorApi;
import com.solmetor.eyudomesticsdk.EyuReportEventName;
import com.solmetor.eyudomesticsdk.EyuTool;
import com.solmetor.eyudomesticsdk.callbacks.EyuApiCallback;
import com.solmetor.eyudomesticsdk.requests.EyuNetWork;
import com.solmetor.eyudomesticsdk.requests.NetWorkConst;
import com.solmetor.eyudomesticsdk.sdk.controller.EyuPtSDK;
import com.solmetor.eyudomesticsdk.sdk.plugin.ads.AdsManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EyuCustomerActivity extends BaseActivity {

    private ImageView iv_back;
    private ImageView iv_close;

    private TextView accountRegistTextView;
    private TextView phoneRegisterTextView;


    private EditText accountEditText;
    private EditText passwordEditText;
    private ImageView ivShowCode;
    /**
     * When true the password field shows plain text; toggled by tapping ivShowCode and applied by
     * updateShowCode.
     */
    private boolean showCodeFlag;

    private ImageView ivAgreeMent;
    /**
     * Agreement checkbox state; it starts true, and the login button refuses to send anything
     * while it is false.
     */
    private boolean flagAgreeMent;
    private TextView  eyu_tv_agreement;

    private TextView privacyTextView;
    private Button eyu_login_btnLogin;


    @Override
    protected void findViewById() {
        iv_back = (ImageView) findViewById("eyu_iv_back");
        iv_close = (ImageView) findViewById("eyu_iv_close");
        iv_close.setVisibility(View.GONE);

        accountRegistTextView = (TextView) findViewById("eyu_account_register");
        phoneRegisterTextView = (TextView) findViewById("eyu_phone_register");

        phoneRegisterTextView.setTextColor(Color.parseColor("#C8C8C8"));
        accountRegistTextView.setTextColor(Color.parseColor("#ff9600"));
        accountEditText = (EditText) findViewById("eyu_login_et_username");
        passwordEditText = (EditText) findViewById("eyu_login_et_password");
        // The user cannot edit the account. The login handler sends the account field fetched from
        // the server, not text read from this view.
        accountEditText.setFocusable(false);
        passwordEditText.setFocusable(true);
        ivShowCode = (ImageView) findViewById("eyu_iv_showcode");
        // Starting with true makes the fetched password readable in plain text until the eye icon
        // is tapped.
        showCodeFlag = true;
        updateShowCode();

        ivAgreeMent = (ImageView) findViewById("eyu_iv_agreement");
        flagAgreeMent = true;
        updateIvAgreeMent();
        eyu_tv_agreement = (TextView) findViewById("eyu_tv_agreement");

        eyu_login_btnLogin = (Button)findViewById("eyu_login_btnLogin");
    }

    @Override
    protected void loadViewLayout() {
        setContentView("activity_eyu_customer");
        Log.i(NetWorkConst.EYUTAG, "-----EyuCustomerActivity开始加载-----");
        // The fetch starts here, inside loadViewLayout, before findViewById assigns the edit texts
        // that its success callback writes into.
        getAccountAndPassword();
    }

    @Override
    protected void onPause() {
        // Passes 0, 0 as this activity pauses, requesting no transition animation.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    protected void setListener() {
        // Back and the phone-registration option each open another screen with the "back"
        // animation but do not finish this one.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EyuCustomerActivity.this, EyuAccountLoginActivity.class);
                startActivity(intent,"back");
            }
        });

        phoneRegisterTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EyuCustomerActivity.this, EyuRegisterActivity.class);
                startActivity(intent,"back");
            }
        });

        ivAgreeMent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flagAgreeMent = !flagAgreeMent;
                updateIvAgreeMent();
            }
        });

        ivShowCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCodeFlag = !showCodeFlag;
                updateShowCode();
            }
        });

        eyu_login_btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement must be on, then the trimmed password must pass
                // EyuTool.isPassword. For example, a five-character password shows the format
                // toast and sends nothing. The account sent is the value from
                // getAccountAndPassword and is null if that fetch never succeeded.
                if(flagAgreeMent){
                    password = passwordEditText.getText().toString().trim();
                    if(!EyuTool.isPassword(password)){
                        EyuTool.toast(EyuCustomerActivity.this,"密码需要6-20位数字和字母",false);
                        return;
                    }

                    EyuApiCallback eyuApiCallback = new EyuApiCallback() {
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        @Override
                        public void EyuApiSuccessCallBack(JSONObject response) {
                            // Expects data.user with is_login, uid and lastLoginChannel, plus
                            // data.loginToken. A missing key throws JSONException at that point,
                            // so the storage and reporting steps after it are skipped.
                            try {
                                JSONObject data = response.getJSONObject("data");
                                JSONObject userJson =  data.getJSONObject("user");
                                int isLogin = userJson.getInt("is_login");
                                String id = userJson.getString("uid");
                                AdsManager.setUserUniqueID(id);
                                String lastLoginChannel = userJson.getString("lastLoginChannel");
                                String token = data.getString("loginToken");

                                SPUtils.getInstance().put(NetWorkConst.kEYU_USER_ID,id);
                                SPUtils.getInstance().put(NetWorkConst.kEYU_ACCOUNT,account);
                                SPUtils.getInstance().put(NetWorkConst.kEYU_PASSWORD,password);
                                SPUtils.getInstance().put(NetWorkConst.kEYU_USER_TOKEN,token);

                                SPUtils.getInstance().put(NetWorkConst.KSharedPreferences_LASTLOGINTYPE,lastLoginChannel);

                                EyuTool.addUserinfoInSP(id,account,token,password);

                                // is_login equal to 1 is logged as a login. Any other value is
                                // treated as a new registration and reported as
                                // EYU_COMPLETE_REGISTRATION with the uid under regist_user.
                                if(isLogin==1){
                                    Log.i(NetWorkConst.EYUTAG,"login");
                                }else {
                                    Log.i(NetWorkConst.EYUTAG,"regist");
                                    Map<String, Object> params = new HashMap<>();
                                    params.put("regist_user",id);
                                    EyuTool.reportRegister(EyuCustomerActivity.this, EyuReportEventName.EYU_COMPLETE_REGISTRATION,params);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // These steps sit outside the try block, so the screenshot, finish and
                            // LOGIN_RESULT send happen even when parsing above failed. The whole
                            // response is forwarded unchanged.
                            EyuTool.shotScreen(EyuCustomerActivity.this);
                            finish();
                            EyuPtSDK.getInstance().send(EyuPtSDK.LOGIN_RESULT, response);
                        }

                        @Override
                        public void EyuApiFailCallBack(Error error) {
                            Log.e(NetWorkConst.EYUTAG, error.toString());
                            try {
                                // The error message is parsed as JSON carrying msg. If it is not
                                // JSON or lacks msg, only the stack trace is printed and the user
                                // sees no toast.
                                JSONObject json = new JSONObject(error.getMessage());
                                String msg = json.getString("msg");
                                EyuTool.toast(EyuCustomerActivity.this,msg,false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    EyuNetWork.networkWithAccountRegister(EyuCustomerActivity.this,account,password,eyuApiCallback);
                }else {
                    Toast.makeText(EyuCustomerActivity.this,"请遵守隐私协议政策",Toast.LENGTH_SHORT).show();
                }
            }
        });

        eyu_tv_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(NetWorkConst.EYUTAG,"点击了协议");
                // The protocol URL comes from SolmeTorApi and is opened through its openPurposeUrl
                // with the flag set to true.
                String url = SolmeTorApi.getProtocolUrl();
                SolmeTorApi.openPurposeUrl(EyuCustomerActivity.this,url,true);
            }
        });
    }

    private String account;
    private String password;
    /**
     * Fetches the account and password to offer. A status of 1 means such an account already
     * exists, and a dialog sends the user to the account login screen. Any other status fills the
     * two fields.
     */
    private void getAccountAndPassword() {
        EyuApiCallback eyuApiCallback = new EyuApiCallback() {
            @Override
            public void EyuApiSuccessCallBack(JSONObject response) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    int status = data.getInt("status");
                    // Both values are assigned before status is checked, so they hold the server's
                    // values in either branch and are what the login button later sends.
                    account = data.getString("account");
                    password = data.getString("pwd");

                    if(status==1){
                        AlertDialog.Builder builder = new AlertDialog.Builder(EyuCustomerActivity.this);
                        builder.setTitle("提示");
                        builder.setMessage("您已注册过该类型账号,请直接登录");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(EyuCustomerActivity.this,EyuAccountLoginActivity.class);
                                // The account travels to the login screen as the "account" extra,
                                // and this screen finishes right after starting it.
                                intent.putExtra("account",account);
                                startActivity(intent,"back");
                                finish();
                            }
                        });
                        // The dialog cannot be dismissed with back or an outside tap, so its
                        // positive button is the only way forward.
                        builder.setCancelable(false);
                        builder.create().show();

                    }else {
                        accountEditText.setText(account);
                        passwordEditText.setText(password);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void EyuApiFailCallBack(Error error) {
                try {
                    // Uses the same error format as the login failure: a non-JSON message or a
                    // missing msg only prints a stack trace.
                    EyuTool.toast(EyuCustomerActivity.this, new JSONObject(error.getMessage()).getString("msg"), false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        EyuNetWork.networkWithGetAccountAndPassword(this,eyuApiCallback);
    }

    /**
     * Picks the checked or grey drawable by name to match flagAgreeMent. It reads mContext, which
     * BaseActivity sets before findViewById runs.
     */
    private void updateIvAgreeMent(){
        if(flagAgreeMent){
            ivAgreeMent.setImageResource(ResourceUtil.getDrawableId(mContext,"eyu_right_con"));
        }else {
            ivAgreeMent.setImageResource(ResourceUtil.getDrawableId(mContext,"eyu_right_con_gray"));
        }
    }

    /**
     * HideReturnsTransformationMethod shows the characters, while PasswordTransformationMethod
     * masks them. The eye icon is switched at the same time so it reflects the current mode.
     */
    private void updateShowCode(){
        if(showCodeFlag){
            ivShowCode.setImageResource(ResourceUtil.getDrawableId(mContext,"eyu_eye_y_con"));
            passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }else{
            ivShowCode.setImageResource(ResourceUtil.getDrawableId(mContext,"eyu_eye_h_con"));
            passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    protected void processLogic() {

    }
}
