/*
 * Runs the phone-number registration screen. It binds views by resource name, lets the user
 * request an SMS code, and then submits the phone, code and password to the registration request.
 * A valid SMS click starts a 60-second MyCountDownTimer that keeps the code button disabled until
 * it finishes, and onDestroy cancels the last timer. On success, the user id, account, password,
 * token and last login channel are saved, a registration event is reported only for new users, and
 * the screen finishes after sending LOGIN_RESULT to EyuPtSDK. The back arrow and the
 * account-register tab replace this screen with other activities.
 */
package com.solmetor.eyudomesticsdk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyudomesticsdk.SolmeTorApi;
import com.solmetor.eyudomesticsdk.EyuHeader;
import com.solmetor.eyudomesticsdk.EyuReportEventName;
import com.solmetor.eyudomesticsdk.EyuTool;
import com.solmetor.eyudomesticsdk.callbacks.EyuApiCallback;
import com.solmetor.eyudomesticsdk.requests.EyuNetWork;
import com.solmetor.eyudomesticsdk.requests.NetWorkConst;
import com.solmetor.eyudomesticsdk.sdk.controller.EyuPtSDK;
import com.solmetor.eyudomesticsdk.sdk.plugin.ads.AdsManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EyuRegisterActivity extends BaseActivity {

    /*头部布局*/
    private ImageView iv_close,iv_back;
    private TextView accountRegistTextView,phoneRegisterTextView;

    /*主体布局*/
    private EditText accountEditText,passwordEditText,smscodeEditText;
    /**
     * Refreshed from the edit texts on each click, and read later by the asynchronous callbacks;
     * they stay empty strings until the first click.
     */
    private String account = "",password = "",smscode = "";
    private ImageView iv_account_delete,iv_phone_delete,ivShowCode,ivAgreeMent;

    /*尾部布局*/
    private TextView eyu_getsms_code,eyu_tv_agreement;
    private Button eyu_login_btnLogin;

    /**
     * showCodeFlag true means the password shows as plain text; flagAgreeMent true means the
     * agreement box is ticked and registration may go ahead.
     */
    private boolean showCodeFlag,flagAgreeMent;

    @Override
    protected void findViewById() {

        iv_close = (ImageView) findViewById(ResourceUtil.getId(this, "eyu_iv_close"));
        // The close icon is hidden, so the back arrow is the only header exit.
        iv_close.setVisibility(View.GONE);
        iv_back = (ImageView) findViewById(ResourceUtil.getId(this, "eyu_iv_back"));
        accountRegistTextView = (TextView) findViewById(ResourceUtil.getId(this, "eyu_account_register"));
        phoneRegisterTextView = (TextView) findViewById(ResourceUtil.getId(this, "eyu_phone_register"));
        // Grey for the account tab and orange for the phone tab mark the phone registration view
        // as the active one.
        accountRegistTextView.setTextColor(Color.parseColor("#C8C8C8"));
        phoneRegisterTextView.setTextColor(Color.parseColor("#ff9600"));
        // With direct login on, the account-register tab is hidden, so only phone registration can
        // be reached from here.
        if(EyuHeader.isDirectLogin){
            accountRegistTextView.setVisibility(View.GONE);
        }

        accountEditText = (EditText)this.findViewById(ResourceUtil.getId(this, "eyu_login_et_phone"));
        passwordEditText = (EditText) this.findViewById(ResourceUtil.getId(this, "eyu_login_et_password"));
        smscodeEditText = (EditText)this.findViewById(ResourceUtil.getId(this, "eyu_login_et_smscode"));
        iv_account_delete = (ImageView) this.findViewById(ResourceUtil.getId(this, "eyu_iv_account_delete"));
        iv_phone_delete = (ImageView) this.findViewById(ResourceUtil.getId(this, "eyu_iv_phone_delete"));
        // The phone field is paired with iv_phone_delete and the password field with
        // iv_account_delete.
        setEditTextWithDelete(accountEditText,iv_phone_delete);
        setEditTextWithDelete(passwordEditText,iv_account_delete);
        // Both fields share mTextWatcher, and it only looks at the password field, so typing in
        // either field re-evaluates the password delete icon.
        accountEditText.addTextChangedListener(mTextWatcher);
        passwordEditText.addTextChangedListener(mTextWatcher);

        ivShowCode = (ImageView) findViewById(ResourceUtil.getId(this, "eyu_iv_showcode"));
        // Starts true, but the click in processLogic flips it to false, which masks the password
        // once the listener is attached.
        showCodeFlag = true;
        updateShowCode();
        ivAgreeMent = (ImageView) findViewById(ResourceUtil.getId(this, "eyu_iv_agreement"));
        // The agreement starts ticked, so the check before registering passes unless the user
        // unticks it.
        flagAgreeMent = true;
        updateIvAgreeMent();

        eyu_tv_agreement = (TextView) findViewById(ResourceUtil.getId(this, "eyu_tv_agreement"));
        eyu_getsms_code = (TextView) findViewById(ResourceUtil.getId(this, "eyu_getsms_code"));
        eyu_login_btnLogin = (Button) findViewById(ResourceUtil.getId(this,"eyu_login_btnLogin"));
    }

    @Override
    protected void loadViewLayout() {
        setContentView("activity_eyu_register");
    }

    @Override
    protected void processLogic() {
        // Simulates a tap on the eye icon. With the listener from setListener in place,
        // showCodeFlag goes from true to false and updateShowCode masks the password.
        ivShowCode.performClick();
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EyuRegisterActivity.this,EyuAccountLoginActivity.class);
                // Uses the two-argument startActivity from BaseActivity, then finish drops this
                // screen so it is replaced rather than stacked.
                startActivity(intent,"back");
                finish();
            }
        });

        accountRegistTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EyuRegisterActivity.this,EyuCustomerActivity.class);
                startActivity(intent,"back");
                finish();
            }
        });

        ivAgreeMent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the state and redraws the icon; the flag is only read when the
                // register button is pressed.
                flagAgreeMent =!flagAgreeMent;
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
        eyu_tv_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(NetWorkConst.EYUTAG,"点击了协议" );
                SolmeTorApi.openPurposeUrl(EyuRegisterActivity.this, SolmeTorApi.getProtocolUrl(), true);
            }
        });

        //验证码执行
        eyu_getsms_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(NetWorkConst.EYUTAG,"获取验证码点击");
                account = accountEditText.getText().toString().trim();
                // Only a number accepted by EyuTool.isMobile starts the timer and sends the
                // request; any other input just shows a toast.
                if (EyuTool.isMobile(account)) {
                    //这里开启倒计时
                    timer = new MyCountDownTimer(1000 * 60, 1000);
                    timer.start();
                    // The countdown runs whether the request succeeds or fails; these callbacks
                    // only toast the outcome.
                    EyuApiCallback smsCallBack = new EyuApiCallback() {
                        @Override
                        public void EyuApiSuccessCallBack(JSONObject object) {
                            EyuTool.toast(EyuRegisterActivity.this, "发送成功", false);
                        }

                        @Override
                        public void EyuApiFailCallBack(Error e) {
                            EyuTool.toast(EyuRegisterActivity.this, "发送失败", false);
                        }
                    };
                    EyuNetWork.networkWithGetSMSCode(EyuRegisterActivity.this, account, smsCallBack);
                } else {
                    EyuTool.toast(EyuRegisterActivity.this, "请输入正确的手机号码", false);
                }
            }
        });

        //手机执行
        eyu_login_btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(NetWorkConst.EYUTAG,"点击了手机注册按钮");
                account = accountEditText.getText().toString().trim();
                smscode = smscodeEditText.getText().toString().trim();
                password = passwordEditText.getText().toString().trim();

                // Checks run in order: all three fields non-empty, then the password format via
                // EyuTool.isPassword, then the agreement flag. The first failing check shows its
                // toast and nothing is sent.
                if (!account.equals("") && !smscode.equals("") && !password.equals("")) {
                    if (!EyuTool.isPassword(password)) {
                        EyuTool.toast(EyuRegisterActivity.this, "密码需要6-20位数字和字母", false);
                        return;
                    }
                    if (!flagAgreeMent) {
                        EyuTool.toast(EyuRegisterActivity.this, "请遵守隐私协议政策", false);
                        return;
                    }
                    EyuApiCallback registerCallBack = new EyuApiCallback() {
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        @Override
                        public void EyuApiSuccessCallBack(JSONObject object) {
                            // Reads is_login, uid and lastLoginChannel from data.user and
                            // loginToken from data. A missing key throws, the catch skips the
                            // remaining saves, and the code after the try still closes the screen
                            // and sends LOGIN_RESULT.
                            try {
                                JSONObject data = object.getJSONObject("data");
                                JSONObject user = data.getJSONObject("user");
                                int is_login = user.getInt("is_login");
                                String uid = user.getString("uid");
                                // The uid reaches AdsManager before lastLoginChannel is read, so
                                // it is set even if a later field is missing.
                                AdsManager.setUserUniqueID(uid);
                                String lastLoginChannel = user.getString("lastLoginChannel");
                                String loginToken = data.getString("loginToken");
                                // Saves the id, the entered account and password, the token and
                                // the last login channel under NetWorkConst keys, then also passes
                                // them to EyuTool.addUserinfoInSP.
                                SPUtils.getInstance().put(NetWorkConst.kEYU_USER_ID, uid);
                                SPUtils.getInstance().put(NetWorkConst.kEYU_ACCOUNT, account);
                                SPUtils.getInstance().put(NetWorkConst.kEYU_PASSWORD, password);
                                SPUtils.getInstance().put(NetWorkConst.kEYU_USER_TOKEN, loginToken);
                                SPUtils.getInstance().put(NetWorkConst.KSharedPreferences_LASTLOGINTYPE, lastLoginChannel);
                                EyuTool.addUserinfoInSP(uid, account, loginToken, password);
                                // is_login 1 is logged as a login. Any other value is treated as a
                                // new registration and reported with the uid under regist_user.
                                if (is_login == 1) {//判断是注册还是登录
                                    Log.i(NetWorkConst.EYUTAG, "login");
                                } else {
                                    Log.i(NetWorkConst.EYUTAG, "regist");
                                    HashMap<String, Object> packet = new HashMap<>();
                                    packet.put("regist_user", uid);
                                    EyuTool.reportRegister(EyuRegisterActivity.this, EyuReportEventName.EYU_COMPLETE_REGISTRATION, packet);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            //登录成功跳回到之前的Activity
                            backtoOldActivity();
                            finish();
                            EyuPtSDK.getInstance().send(EyuPtSDK.LOGIN_RESULT, object);
                        }

                        @Override
                        public void EyuApiFailCallBack(Error e) {
                            Log.e(NetWorkConst.EYUTAG, e.toString());
                            try {
                                // The error message is parsed as JSON holding msg and result. If
                                // it does not parse, the JSONException is caught and the user sees
                                // no toast.
                                JSONObject jsonObject = new JSONObject(e.getMessage());
                                EyuTool.toast(EyuRegisterActivity.this, jsonObject.getString("msg"), false);
                                int result = jsonObject.getInt("result");
                                // Result 13036 opens a dialog saying this phone already has an
                                // account and offering to log in instead.
                                if (result == 13036) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(EyuRegisterActivity.this);

                                    builder.setTitle("提示");
                                    builder.setMessage("该手机号已注册账号,请直接登录");
                                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(EyuRegisterActivity.this,EyuAccountLoginActivity.class);
                                            // Hands the entered phone number to the login screen
                                            // as the account extra.
                                            intent.putExtra("account",account);
                                            startActivity(intent,"back");
                                            finish();
                                        }
                                    });
                                    // The dialog cannot be cancelled, so its only exit is the
                                    // button, which leaves for the login screen.
                                    builder.setCancelable(false);
                                    builder.create().show();
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    };
                    // Sent only after every check above passes; the reply arrives in
                    // registerCallBack.
                    EyuNetWork.networkWithPhoneRegister(EyuRegisterActivity.this, account, smscode, password, registerCallBack);
                } else {
                    EyuTool.toast(EyuRegisterActivity.this, "输入不完整", false);
                }
            }

    });
    }
    /**
     * Hides iv_account_delete unless the password field is non-blank and focused. For example,
     * clearing the password, or typing in the phone field while the password field is unfocused,
     * hides it.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(!passwordEditText.getText().toString().trim().equals("") && passwordEditText.hasFocus()){
                iv_account_delete.setVisibility(View.VISIBLE);
            }else{
                iv_account_delete.setVisibility(View.GONE);
            }
        }
    };
    //变更协议状态
    private void updateIvAgreeMent() {
        // Only swaps the icon; the registration check reads flagAgreeMent directly.
        if (flagAgreeMent) {
            ivAgreeMent.setImageResource(ResourceUtil.getDrawableId(mContext, "eyu_right_con"));
        } else {
            ivAgreeMent.setImageResource(ResourceUtil.getDrawableId(mContext, "eyu_right_con_gray"));
        }
    }
    //变更显示密码状态
    private void updateShowCode() {

        // HideReturnsTransformationMethod shows the password as typed, while
        // PasswordTransformationMethod masks it with dots.
        if (showCodeFlag) {
            ivShowCode.setImageResource(ResourceUtil.getDrawableId(mContext, "eyu_eye_y_con"));
            passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            ivShowCode.setImageResource(ResourceUtil.getDrawableId(mContext, "eyu_eye_h_con"));
            passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }


    /** Cancelled in onDestroy, so no tick reaches the views of a closed screen. */
    private MyCountDownTimer timer;

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 验证码计时器
     */
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            eyu_getsms_code.setClickable(false);
            eyu_getsms_code.setTextColor(Color.parseColor("#C8C8C8"));
            // Integer division drops the milliseconds, so 42 700 ms left shows 42秒; the button
            // stays unclickable and grey on every tick.
            eyu_getsms_code.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            eyu_getsms_code.setText("发送验证码");
            // Restores the label, clickability and orange colour so that a new code can be
            // requested.
            eyu_getsms_code.setClickable(true);
            eyu_getsms_code.setTextColor(Color.parseColor("#ff9600"));
        }
    }
}
