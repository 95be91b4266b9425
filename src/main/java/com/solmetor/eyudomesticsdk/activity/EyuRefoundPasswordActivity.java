/*
 * Drives a password-reset screen: the user enters a phone number, requests an SMS code, then
 * submits the number, code and new password to reset the account. findViewById binds the views
 * that setListener later attaches click handlers to, so binding has to happen before listeners are
 * set. The account, smscode and password fields are re-read from the inputs on each click and
 * handed to EyuNetWork, whose callbacks report results by toast. A nested CountDownTimer locks the
 * SMS-code label for sixty seconds after each valid request. The eye icon switches the password
 * input between plain and masked text.
 */
package com.solmetor.eyudomesticsdk.activity;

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

import com.solmetor.eyudomesticsdk.EyuTool;
import com.solmetor.eyudomesticsdk.callbacks.EyuApiCallback;
import com.solmetor.eyudomesticsdk.requests.EyuNetWork;
import com.solmetor.eyudomesticsdk.requests.NetWorkConst;

import org.json.JSONException;
import org.json.JSONObject;

public class EyuRefoundPasswordActivity extends BaseActivity {
    private ImageView ivShowCode;
    private ImageView iv_phone_delete;
    private ImageView iv_account_delete;
    private Button eyu_login_btnLogin;
    private EditText accountEditText;
    private EditText passwordEditText;
    private TextView eyu_getsms_code;

    /**
     * When true the password input shows its characters in plain form; findViewById sets it to
     * true before the first updateShowCode.
     */
    private boolean showCodeFlag;


    private EditText smscodeEditText;
    /**
     * Last trimmed input values; they start empty and are overwritten from the inputs on every
     * click, not from the text watcher.
     */
    private String account="";
    private String password = "";
    private String smscode = "";
    private ImageView iv_back;
    private ImageView iv_close;
    private ImageView ivAgreeMent;


    @Override
    protected void findViewById() {
        iv_back = (ImageView) findViewById(ResourceUtil.getId(this, "eyu_iv_back"));
        iv_close = (ImageView) findViewById(ResourceUtil.getId(this, "eyu_iv_close"));
        // The close icon is hidden on this screen, so leaving it goes through iv_back.
        iv_close.setVisibility(View.GONE);
        accountEditText = (EditText) findViewById(ResourceUtil.getId(this, "eyu_refound_et_phone"));
        passwordEditText = (EditText) findViewById(ResourceUtil.getId(this, "eyu_login_et_password"));
        smscodeEditText = (EditText) findViewById(ResourceUtil.getId(this, "eyu_login_et_smscode"));
        iv_account_delete = (ImageView) findViewById(ResourceUtil.getId(this, "eyu_iv_account_delete"));
        iv_phone_delete = (ImageView) findViewById(ResourceUtil.getId(this, "eyu_iv_phone_delete"));
        // Each input is paired with a clear icon: the phone input with iv_phone_delete and the
        // password input with iv_account_delete.
        setEditTextWithDelete(accountEditText,iv_phone_delete);
        setEditTextWithDelete(passwordEditText,iv_account_delete);
        accountEditText.addTextChangedListener(mTextWatcher);
        passwordEditText.addTextChangedListener(mTextWatcher);

        ivShowCode = (ImageView) findViewById(ResourceUtil.getId(this, "eyu_iv_showcode"));
        showCodeFlag = true;
        updateShowCode();

        eyu_getsms_code = (TextView) findViewById(ResourceUtil.getId(this, "eyu_refound_getsms_code"));
        eyu_login_btnLogin = (Button) findViewById(ResourceUtil.getId(this, "eyu_refound_login_btnLogin"));

    }

    @Override
    protected void loadViewLayout() {
        setContentView("activity_eyu_refound_password");
    }

    @Override
    protected void setListener() {

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns through the base class helper, then finish removes this screen.
                backtoOldActivity();
                finish();
            }
        });
        ivShowCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCodeFlag = !showCodeFlag;
                updateShowCode();
            }
        });
        eyu_getsms_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(NetWorkConst.EYUTAG,"获取验证码点击");
                account = accountEditText.getText().toString().trim();
                // Only a number accepted by EyuTool.isMobile starts the timer and the request;
                // otherwise a toast asks for a valid number and nothing is sent.
                if (EyuTool.isMobile(account)){
                    // 60000 ms in total with 1000 ms ticks, so the label counts down in whole
                    // seconds. The timer starts before the request, so it runs whether sending
                    // succeeds or fails.
                    countDownTimer = new MyCountDownTimer(60000,1000);
                    countDownTimer.start();

                    EyuApiCallback smsCallBack=new EyuApiCallback() {
                        @Override
                        public void EyuApiSuccessCallBack(JSONObject json) {
                            EyuTool.toast(EyuRefoundPasswordActivity.this, "发送成功", false);

                        }
                        @Override
                        public void EyuApiFailCallBack(Error error) {
                            EyuTool.toast(EyuRefoundPasswordActivity.this, "发送失败", false);


                        }
                    };
                    //获取网络请求数据 -- 请求验证码，如果发送失败或者发送成功会有弹窗
                    EyuNetWork.networkWithGetSMSCode(EyuRefoundPasswordActivity.this, account, smsCallBack);

                }else{
                    EyuTool.toast(EyuRefoundPasswordActivity.this, "请输入正确的手机号码", false);

                }
            }
        });

        eyu_login_btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(NetWorkConst.EYUTAG, "点击了手机注册按钮");
                account = accountEditText.getText().toString().trim();
                smscode = smscodeEditText.getText().toString().trim();
                password = passwordEditText.getText().toString().trim();
                // All three inputs must be non-empty after trimming; if any is empty, an
                // incomplete-input toast is shown and no reset request is made.
                if (account.equals("")||smscode.equals("")||password.equals("")){
                    EyuTool.toast(EyuRefoundPasswordActivity.this, "输入不完整", false);
                }else{
                    if(!EyuTool.isPassword(password)){
                        EyuTool.toast(EyuRefoundPasswordActivity.this, "密码需要6-20位数字和字母", false);
                        return;
                    }

                    //重置密码请求
                    EyuApiCallback registerCallBack=new EyuApiCallback() {
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        @Override
                        public void EyuApiSuccessCallBack(JSONObject json) {
                            // On success the user is told to log in with the new password, and the
                            // screen closes the same way as the back icon.
                            EyuTool.toast(EyuRefoundPasswordActivity.this, "修改成功,请用新的密码登录", false);
                            //返回上一个界面
                            backtoOldActivity();
                            finish();
                        }
                        @Override
                        public void EyuApiFailCallBack(Error error) {
                            Log.e(NetWorkConst.EYUTAG, error.toString());
                            try {
                                // The error message is parsed as a JSON body and its msg field is
                                // shown. If the message is not valid JSON or has no msg, the
                                // JSONException is only printed and no toast appears.
                                JSONObject jsonObject = new JSONObject(error.getMessage());
                                EyuTool.toast(EyuRefoundPasswordActivity.this, jsonObject.getString("msg"), false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // Sends the number, code and new password in one reset request; the result
                    // arrives in registerCallBack on either the success or the failure path.
                    EyuNetWork.networkWithResetPassword(EyuRefoundPasswordActivity.this,account,smscode,password,registerCallBack);

                }
            }
        });

    }

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };



    /**
     * Sets both the icon and the transformation from showCodeFlag: HideReturnsTransformationMethod
     * leaves the characters visible, while PasswordTransformationMethod masks them.
     */
    private void updateShowCode() {
        if (showCodeFlag) {
            ivShowCode.setImageResource(ResourceUtil.getDrawableId(mContext, "eyu_eye_y_con"));
            passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            ivShowCode.setImageResource(ResourceUtil.getDrawableId(mContext, "eyu_eye_h_con"));
            passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    protected void processLogic() {

    }

    /** Cancelled in onDestroy, so no tick reaches the views of a closed screen. */
    private MyCountDownTimer countDownTimer;

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }


    /**
     * 定义一个倒计时的内部类
     */
    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clickability is cleared again on every tick, so the label stays locked until
            // onFinish.
            eyu_getsms_code.setClickable(false);//设置不能点击
            eyu_getsms_code.setTextColor(Color.parseColor("#C8C8C8"));
            // Integer division drops the fraction. For example, 45300 ms left gives 45300 / 1000 =
            // 45, so the label shows 45秒.
            eyu_getsms_code.setText(millisUntilFinished / 1000 + "秒");//设置倒计时时间
        }

        @Override
        public void onFinish() {
            // Restores the label text, clickability and colour so that a new code can be
            // requested.
            eyu_getsms_code.setText("发送验证码");
            eyu_getsms_code.setClickable(true);//重新获得点击
            eyu_getsms_code.setTextColor(Color.parseColor("#ff9600"));


        }
    }
    }
