/*
 * Runs the account/password login screen: it fills the fields from saved logins, checks input and
 * the agreement box, and sends the credentials to a phone-number or account login request
 * depending on the account's shape. onCreateView binds the views, restores the last user, then
 * calls setListener and processLogic in that order, because processLogic triggers clicks on
 * listeners that setListener installs. The saved-login list from EyuTool.getUserinfoInSP feeds
 * both the prefill and the drop-down popup of earlier accounts. On success the callbacks record
 * the login in preferences, finish the activity and report the JSON response through
 * EyuPtSDK.LOGIN_RESULT.
 */
package com.solmetor.eyudomesticsdk.sdk.module.fragment.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyudomesticsdk.SolmeTorApi;
import com.solmetor.eyudomesticsdk.EyuTool;
import com.solmetor.eyudomesticsdk.FAQ.EyuFAQUtil;
import com.solmetor.eyudomesticsdk.activity.EyuRefoundPasswordActivity;
import com.solmetor.eyudomesticsdk.activity.EyuRegisterActivity;
import com.solmetor.eyudomesticsdk.activity.ResourceUtil;
import com.solmetor.eyudomesticsdk.activity.UserBean;
import com.solmetor.eyudomesticsdk.activity.UserBeanAdapter;
import com.solmetor.eyudomesticsdk.callbacks.EyuApiCallback;
import com.solmetor.eyudomesticsdk.core.base.BaseFragment;
import com.solmetor.eyudomesticsdk.requests.EyuNetWork;
import com.solmetor.eyudomesticsdk.requests.NetWorkConst;
import com.solmetor.eyudomesticsdk.sdk.controller.EyuPtSDK;
import com.solmetor.eyudomesticsdk.sdk.plugin.ads.AdsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoginFragment extends BaseFragment implements View.OnClickListener{

    private ImageView ivCheck;
    private View view;
    private ImageView iv_back;
    private ImageView iv_close;
    private ImageView iv_more;
    private LinearLayout llkefu;

    private TextView eyu_forgot_password_text;
    private TextView eyu_register_text;
    /**
     * Time of the last click that onClick accepted; it starts at 0, so the first click always
     * passes the two-second guard.
     */
    private long firstClickTime;


    private LinearLayout ll_userName, ll_userPwd;
    private EditText et_userName, et_userPwd;
    private ImageView iv_account_delete, iv_password_delete, ivShowCode;

    private Button btn_login;
    private Button btn_tab_register;
    private Button btn_tab_mobile_register;
    private TextView tvPlUrl;
    private TextView tvPyUrl;

    /**
     * Trimmed input captured when login is pressed; the login callbacks read these fields later,
     * so they must not change while a request is running.
     */
    private String username;
    private String password;

    private boolean flagAgreeMent;
    /**
     * True shows the password as plain text and false masks it; updateShowCode applies it to the
     * field and the eye icon.
     */
    private boolean showCodeFlag;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "activity_eyu_account_login"), container, false);

        iv_back = (ImageView) view.findViewById(ResourceUtil.getId(getActivity(), "eyu_iv_back"));
        iv_close = (ImageView) view.findViewById(ResourceUtil.getId(getActivity(), "eyu_iv_close"));
        iv_more = (ImageView) view.findViewById(ResourceUtil.getId(getActivity(), "eyu_login_iv_more"));
        // Runs only after iv_more is bound, so the drop-down arrow shows only when some earlier
        // login is stored.
        checkDropDown();

        eyu_forgot_password_text = (TextView) view.findViewById(ResourceUtil.getId(getActivity(), "eyu_forgot_password_text"));
        eyu_register_text = (TextView) view.findViewById(ResourceUtil.getId(getActivity(), "eyu_register_text"));

        /**
         * 账号输入框区边框，当账号框存在多余账号时，该边框时选择账号的开端
         */
        ll_userName = (LinearLayout) view.findViewById(ResourceUtil.getId(getActivity(), "eyu_login_ll_username"));
        ll_userPwd = (LinearLayout) view.findViewById(ResourceUtil.getId(getActivity(), "eyu_login_ll_userPwd"));
        /**
         * 账号输入框
         */
        et_userName = (EditText) view.findViewById(ResourceUtil.getId(getActivity(), "eyu_login_et_username"));
        iv_account_delete = (ImageView) view.findViewById(ResourceUtil.getId(getActivity(), "eyu_iv_account_delete"));
        /**
         * 密码输入框
         */
        et_userPwd = (EditText) view.findViewById(ResourceUtil.getId(getActivity(), "eyu_login_et_userPwd"));

        btn_login = (Button) view.findViewById(ResourceUtil.getId(getActivity(), "eyu_login_btnLogin"));
        ivShowCode = (ImageView) view.findViewById(ResourceUtil.getId(getActivity(), "eyu_iv_showcode"));

        ivCheck = view.findViewById(ResourceUtil.getId(getActivity(), "ivCheck"));
        tvPlUrl = view.findViewById(ResourceUtil.getId(getActivity(), "tvPlUrl"));
        tvPyUrl = view.findViewById(ResourceUtil.getId(getActivity(), "tvPyUrl"));
        llkefu = view.findViewById(ResourceUtil.getId(getActivity(), "llkefu"));


        // Both flags start true; processLogic later clicks ivShowCode once, which flips
        // showCodeFlag to false and leaves the password masked.
        flagAgreeMent = true;
        showCodeFlag = true;
        updateShowCode();

        iv_password_delete = (ImageView) view.findViewById(ResourceUtil.getId(getActivity(), "eyu_iv_password_delete"));


        et_userPwd.clearFocus();

        // Added before setEditTextWithDelete adds its own watcher, so both watchers run on every
        // change to the account field.
        et_userName.addTextChangedListener(mTextWatcher);
        setEditTextWithDelete(et_userName, iv_account_delete);
        setEditTextWithDelete(et_userPwd, iv_password_delete);

        /**
         * 获取到以前登录过的用户信息
         */
        JSONArray jsonArray = EyuTool.getUserinfoInSP();

        JSONObject user = new JSONObject();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                user = jsonArray.getJSONObject(i);
                // Prefills only the saved entry whose uid matches the stored current user id and
                // that has a password; if several match, the last one wins. An entry without a
                // "uid", "account" or "password" key throws, and the catch ends the loop early.
                if (user.getString("uid").equals(SPUtils.getInstance().getString(NetWorkConst.kEYU_USER_ID)) && !TextUtils.isEmpty(user.getString("password"))) {
                    et_userName.setText(user.getString("account"));
                    et_userPwd.setText(user.getString("password"));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block sets the arrow even when the loop throws, using the raw entry
            // count, including entries without passwords.
            if (jsonArray.length() == 0) { //证明以前并未有登录过得用户
                iv_more.setVisibility(View.INVISIBLE);
            } else {
                iv_more.setVisibility(View.VISIBLE);
            }
        }

        // An "account" argument that differs from the prefilled account replaces it and clears the
        // password, so no saved password stays paired with a different account.
        String account = getArguments() == null ? null : getArguments().getString("account");
        if (!TextUtils.isEmpty(account) && !account.equals(et_userName.getText().toString())) {
            et_userName.setText(account);
            et_userPwd.setText(null);
        }
        // Must come before processLogic, whose performClick on ivShowCode needs the click listener
        // that setListener installs.
        setListener();
        processLogic();
        return view;
    }

    @Override
    public void onClick(View v) {
        // The agreement box toggles before the two-second guard, so it can be ticked and unticked
        // quickly without being throttled.
        if (v.getId() == ResourceUtil.getId(getActivity(), "ivCheck")) {
            if (ivCheck.isSelected()) {
                ivCheck.setSelected(false);
            } else {
                ivCheck.setSelected(true);
            }
            return;
        }
        // Ignores clicks less than 2000 ms after the last accepted one. Example: accepted at 10000
        // ms, a click at 11500 is dropped (1500 < 2000) and one at 12000 goes through (2000 is not
        // < 2000).
        if (System.currentTimeMillis() - firstClickTime < 2000) {
            return;
        }
        firstClickTime = System.currentTimeMillis();
        if (v.getId() == ResourceUtil.getId(getContext(), "eyu_iv_back")) {
            getFragmentManager().popBackStack();
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "llkefu")){
            EyuFAQUtil.openbyUrl(getActivity(), EyuTool.getUUID(SolmeTorApi.gameActivity),"游客", EyuFAQUtil.KF_URL);
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "tvPlUrl")) {
            SolmeTorApi.openPurposeUrl(getActivity(), SolmeTorApi.getProtocolUrl(), true);
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "tvPyUrl")){
            SolmeTorApi.openPurposeUrl(getActivity(), SolmeTorApi.getPrivacyUrl(), true);
        }
    }

    /**
     * 检测是否有账号显示二级栏
     */
    private void checkDropDown() {
        // Counts every stored entry, with or without a password, so it can show the arrow even
        // when handleHaveLoginLogic would list nothing.
        JSONArray userinfoInSP = EyuTool.getUserinfoInSP();
        if (iv_more != null) {
            if (userinfoInSP.length() == 0) { //证明以前并未有登录过得用户
                iv_more.setVisibility(View.INVISIBLE);
            } else {
                iv_more.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateShowCode() {
        // Without an attached activity the drawable ids cannot be looked up, so the icon and field
        // are left as they are.
        if (getActivity() == null) {
            return;
        }
        if (showCodeFlag) {
            ivShowCode.setImageResource(ResourceUtil.getDrawableId(getActivity(), "eyu_eye_y_con"));
            et_userPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        } else {
            ivShowCode.setImageResource(ResourceUtil.getDrawableId(getActivity(), "eyu_eye_h_con"));
            et_userPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

    }

    protected void setListener() {

        // Each tap builds a new popup from the current saved logins rather than reusing an old
        // one.
        iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("eyu","加载更多");
                showDropDownWindow();
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });


        ivShowCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("-----","-----ivShowCode.setOnClickListener-----");
                showCodeFlag = !showCodeFlag;
                updateShowCode();
            }
        });

        eyu_register_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), EyuRegisterActivity.class));
                // Unlike the forgot-password link, registering also ends the current screen.
                finishActivity();
            }
        });

        eyu_forgot_password_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), EyuRefoundPasswordActivity.class));
            }
        });

        iv_back.setOnClickListener(this);
        llkefu.setOnClickListener(this);
        ivCheck.setOnClickListener(this);
        tvPlUrl.setOnClickListener(this);
        tvPyUrl.setOnClickListener(this);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless the agreement box is selected; processLogic selects it at
                // start-up, so this only blocks after the user unticks it.
                if (!ivCheck.isSelected()){

                    EyuTool.toast(getActivity(), "请同意用户协议和隐私协议", false);

                    return;
                }

                // The button stays disabled until the request answers, which blocks duplicate
                // requests; the empty-input branch and both callbacks turn it back on.
                btn_login.setEnabled(false);
                Log.e("solmetor", "点击了登录按钮");

                /**
                 * 用户输入的账号
                 */
                username = et_userName.getText().toString().trim();
                password = et_userPwd.getText().toString().trim();
                if (username.equals("") || password.equals("")) {
                    btn_login.setEnabled(true);
                    EyuTool.toast(getActivity(), "账号(手机号)/密码不可为空", false);
                } else {
                    login();
                }

            }
        });

        // This listener replaces the one setEditTextWithDelete set on the same icon, since a view
        // keeps only one click listener. Clearing the account therefore also clears the password,
        // re-enables both fields and resets both backgrounds.
        iv_account_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_userName.setText(null);
                /**
                 * 每次叉叉点击后应该清空用户密码
                 */
                et_userPwd.setText(null);
                et_userName.setEnabled(true);
                et_userPwd.setEnabled(true);
                ll_userName.setBackgroundResource(ResourceUtil.getDrawableId(getActivity(), "eyu_edit_text_bg"));
                ll_userPwd.setBackgroundResource(ResourceUtil.getDrawableId(getActivity(), "eyu_edit_text_bg"));
            }
        });

        // Replaces the focus listener that setEditTextWithDelete put on this field, so this one
        // alone controls the account delete icon on focus changes.
        et_userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String trim = et_userName.getText().toString().trim();
                if (!hasFocus) {
                    // On losing focus the trimmed account must be 6 to 20 characters; "abc" (3)
                    // fails here. The regex below checks the untrimmed text, so "abcdef " passes
                    // the length test but fails the pattern because of the space.
                    if (trim.length() < 6 || trim.length() > 20) {
                        EyuTool.toast(getActivity(), "请输入正确的账号格式", false);
                        return;
                    } else if (!isUserNameCorrect(et_userName.getText().toString())) {
                        EyuTool.toast(getActivity(), "请输入正确的账号格式", false);
                        return;
                    }
                }
                // Reached only with focus, or after blur with a valid account; the icon shows only
                // while focused with non-blank text.
                if (hasFocus && !trim.equals("")) {
                    iv_account_delete.setVisibility(View.VISIBLE);
                } else {
                    iv_account_delete.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * 设置二级框显示
     */
    private void showDropDownWindow() {
        // The arrow flips up while the popup is open; the dismiss listener turns it back.
        iv_more.setImageResource(ResourceUtil.getDrawableId(getActivity(), "eyu_down_arrow_up"));
        final PopupWindow window = new PopupWindow(getActivity());
        final UserBeanAdapter adapter = new UserBeanAdapter(getActivity());
        // handleHaveLoginLogic also hides iv_more when no saved entry has a password.
        adapter.replaceData(handleHaveLoginLogic());
        //load UI component
        int resId = ResourceUtil.getLayoutId(getActivity(), "eyu_window_account_drop_down");
        final ListView listView = (ListView) View.inflate(getActivity(), resId, null);
        listView.setBackgroundColor(Color.WHITE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row sits at position getCount(), so tapping it only closes the popup
                // without filling the fields.
                if (position < adapter.getCount()) {
                    UserBean userBean = adapter.getItem(position);
                    et_userName.setText(userBean.getAccount());
                    et_userPwd.setText(userBean.getPassword());
                }
                checkDropDown();
                window.dismiss();
            }
        });
        // The empty TextView is an extra blank row at the bottom of the list.
        listView.addFooterView(new TextView(getActivity()));//addFooterView应当在setAdapter之前调用，否则抛java.lang.IllegalStateException: Cannot add header view to list -- setAdapter has already been called.
        listView.setAdapter(adapter);
        window.setContentView(listView);
        window.setAnimationStyle(0);
        // The popup matches the account box's width and gives each saved login one box height.
        // Example: a 120 px box with 3 listed accounts gives 360 px; with none the height is 0.
        window.setWidth(ll_userName.getWidth());
        // Reads the saved logins a second time, so the count matches what the adapter got unless
        // storage changes between the two calls.
        window.setHeight(ll_userName.getHeight() * handleHaveLoginLogic().size());
        window.setOutsideTouchable(true);
        window.showAsDropDown(ll_userName);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_more.setImageResource(ResourceUtil.getDrawableId(getActivity(), "eyu_down_arrow"));
                // Re-runs the raw-count check, which can show the arrow again after
                // handleHaveLoginLogic hid it.
                checkDropDown();
            }
        });
    }

    protected void processLogic() {
        Log.e("1","----processLogic----");
        // The agreement box starts selected, so a user who never touches it can log in right away.
        ivCheck.setSelected(true);
        iv_account_delete.setVisibility(View.GONE);
        iv_back.setVisibility(View.VISIBLE);
        iv_close.setVisibility(View.GONE);
        iv_account_delete.setVisibility(View.GONE);
        iv_password_delete.setVisibility(View.GONE);
        // Sets the field to plain text and then clicks the eye icon; the click flips showCodeFlag
        // from true to false and updateShowCode masks the password.
        et_userPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        ivShowCode.performClick();
    }


    /**
     * 处理下拉已登录拉
     */
    private List<UserBean> handleHaveLoginLogic() {

        Log.e(NetWorkConst.EYUTAG, "进入逻辑处理");
        JSONArray userinfoInSP = EyuTool.getUserinfoInSP();
        List<UserBean> arrayList = new ArrayList<>();
        // Each entry has its own try, so one malformed entry is logged and skipped while the rest
        // still load.
        for (int i = 0; i < userinfoInSP.length(); i++) {
            try {
                JSONObject jsonObject = userinfoInSP.getJSONObject(i);
                Log.e(NetWorkConst.EYUTAG, "JSONObject " + jsonObject.optString("account"));

                // Only entries with a stored password are listed, since choosing one fills both
                // fields.
                if (!TextUtils.isEmpty(jsonObject.getString("password"))) {
                    arrayList.add(new UserBean(jsonObject.getString("account"), jsonObject.getString("password")));
                }
            } catch (Exception e) {
                Log.e(NetWorkConst.EYUTAG, "JSONObject " + e.toString());
                e.printStackTrace();
            }
        }
        // Hides the arrow when no listed account remains, even if entries without passwords exist.
        if (arrayList.size() == 0) {
            iv_more.setVisibility(View.INVISIBLE);
        }
        return arrayList;
    }


    protected boolean isUserNameCorrect(String userName) {
        if (!TextUtils.isEmpty(userName)) {
            // Accepts 6 to 20 characters, each a letter, digit, '-', '_', '@' or '.'; with ^ and $
            // anchors, find() must match the whole string. Null or empty input returns false
            // before the regex runs.
            Pattern p = Pattern.compile("^[-0-9a-zA-Z_@.]{6,20}$");
            Matcher m = p.matcher(userName);
            return m.find();
        }
        return false;
    }

    /**
     * Wires a clear icon to a field: the icon shows only while the field has non-blank text, is
     * enabled and has focus. Later listeners set directly on the same views replace the click and
     * focus listeners added here.
     */
    protected void setEditTextWithDelete(final EditText et, final ImageView iv) {
        iv.setVisibility(View.GONE);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged below, which hides the icon again.
                et.setText(null);

            }
        });

        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checked after every edit, so typing into an empty focused field shows the
                // icon and deleting back to blank hides it.
                if (et.getText().toString().trim().equals("") || !et.isEnabled() || !et.hasFocus()) {
                    iv.setVisibility(View.GONE);
                } else {
                    iv.setVisibility(View.VISIBLE);
                }
            }
        });

        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String trim = et.getText().toString().trim();
                // The enabled check keeps the icon hidden on a disabled field even when it has
                // text and focus.
                if (hasFocus && !trim.equals("") && et.isEnabled()) {
                    iv.setVisibility(View.VISIBLE);
                } else {
                    iv.setVisibility(View.GONE);
                }
            }
        });
    }


    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Skips work once the fragment is detached, since the toast and resource calls need an
            // activity.
            if (getActivity() != null) {
                // Any change to the account restores the password hint.
                et_userPwd.setHint("请输入您的密码");
                /**
                 * 当账号输入框输入内容
                 * 显示x号
                 */
                if (!et_userName.getText().toString().trim().equals("") && et_userName.hasFocus()) {
                    iv_account_delete.setVisibility(View.VISIBLE);
                } else {
                    iv_account_delete.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * 登录，走登录接口
     */
    private void login() {
        // Input that EyuTool.isMobile accepts goes to the phone-login request; anything else goes
        // to the account-login request.
        if (EyuTool.isMobile(username)) {
            EyuApiCallback eyuApiCallback = new EyuApiCallback() {
                @Override
                public void EyuApiSuccessCallBack(JSONObject jsonObject) {
                    btn_login.setEnabled(true);
                    try {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject user = data.getJSONObject("user");
                        String uid = user.getString("uid");
                        // Only the phone branch passes the new uid to AdsManager.
                        AdsManager.setUserUniqueID(uid);

                        String lastLoginChannel = user.getString("lastLoginChannel");

                        String loginToken = data.getString("loginToken");
                        // Stores the current user id, credentials, token and last login channel in
                        // preferences, then adds the login to the saved list read by the prefill
                        // and the drop-down.
                        SPUtils.getInstance().put(NetWorkConst.kEYU_USER_ID, uid);
                        SPUtils.getInstance().put(NetWorkConst.kEYU_ACCOUNT, username);
                        SPUtils.getInstance().put(NetWorkConst.kEYU_PASSWORD, password);
                        SPUtils.getInstance().put(NetWorkConst.kEYU_USER_TOKEN, loginToken);
                        SPUtils.getInstance().put(NetWorkConst.KSharedPreferences_LASTLOGINTYPE, lastLoginChannel);

                        EyuTool.addUserinfoInSP(uid, username, loginToken, password);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after the try, so the screen closes and the raw response is reported
                    // whether or not parsing worked.
                    finishActivity();
                    EyuPtSDK.getInstance().send(EyuPtSDK.LOGIN_RESULT, jsonObject);
                }
                @Override
                public void EyuApiFailCallBack(Error error) {
                    btn_login.setEnabled(true);
                    Log.e(NetWorkConst.EYUTAG, error.toString());
                    try {
                        // The error message is parsed as JSON with a "msg" field; if it is not
                        // such JSON, only the log line appears and no toast is shown.
                        JSONObject jsonObject = new JSONObject(error.getMessage());
                        String msg = jsonObject.getString("msg");
                        EyuTool.toast(getActivity(), msg, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            // Passes this.username and this.password, captured when the login button was pressed.
            EyuNetWork.networkWithPhoneLogin(getActivity(), this.username, this.password, eyuApiCallback);
        } else {

            EyuApiCallback eyuApiCallback = new EyuApiCallback() {
                @Override
                public void EyuApiSuccessCallBack(JSONObject jsonObject) {
                    // The account branch repeats the phone branch but does not call
                    // AdsManager.setUserUniqueID.
                    btn_login.setEnabled(true);
                    try {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject user = data.getJSONObject("user");
                        String uid = user.getString("uid");
                        String lastLoginChannel = user.getString("lastLoginChannel");
                        String loginToken = data.getString("loginToken");
                        SPUtils.getInstance().put(NetWorkConst.kEYU_USER_ID, uid);
                        SPUtils.getInstance().put(NetWorkConst.kEYU_ACCOUNT, username);
                        SPUtils.getInstance().put(NetWorkConst.kEYU_PASSWORD, password);
                        SPUtils.getInstance().put(NetWorkConst.kEYU_USER_TOKEN, loginToken);
                        SPUtils.getInstance().put(NetWorkConst.KSharedPreferences_LASTLOGINTYPE, lastLoginChannel);
                        EyuTool.addUserinfoInSP(uid, username, loginToken, password);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    finishActivity();
                    EyuPtSDK.getInstance().send(EyuPtSDK.LOGIN_RESULT, jsonObject);
                }

                @Override
                public void EyuApiFailCallBack(Error error) {
                    btn_login.setEnabled(true);
                    Log.e(NetWorkConst.EYUTAG, error.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(error.getMessage());
                        String msg = jsonObject.getString("msg");
                        EyuTool.toast(getActivity(), msg, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            // The account request takes two more arguments, an empty string and "1", passed as
            // they are.
            EyuNetWork.networkWithAccountLogin(getActivity(), this.username, this.password, "", "1", eyuApiCallback);

        }


    }


}
