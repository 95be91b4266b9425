/*
 * Runs the phone-number login screen. It pre-fills the input with the first stored phone account.
 * If the typed number matches a stored account, it logs in with that account's saved token;
 * otherwise, or when the server answers 11037, it moves to VCodeFragment to collect an SMS code.
 * It also offers guest login, customer service, the two agreement links and an optional switch to
 * AccountLoginFragment. The adapter of stored accounts is shared by initMore, the login click and
 * the drop-down popup. Every successful login sends 17002 through EyuPtSDK and then finishes the
 * activity.
 */
package com.solmetor.eyudomesticsdk.sdk.module.fragment.login;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmetor.eyudomesticsdk.SolmeTorApi;
import com.solmetor.eyudomesticsdk.EyuTool;
import com.solmetor.eyudomesticsdk.FAQ.EyuFAQUtil;
import com.solmetor.eyudomesticsdk.activity.ResourceUtil;
import com.solmetor.eyudomesticsdk.activity.UserBean;
import com.solmetor.eyudomesticsdk.activity.UserBeanAdapter;
import com.solmetor.eyudomesticsdk.callbacks.EyuApiCallback;
import com.solmetor.eyudomesticsdk.core.base.BaseFragment;
import com.solmetor.eyudomesticsdk.core.base.util.EyuLog;
import com.solmetor.eyudomesticsdk.requests.EyuNetWork;
import com.solmetor.eyudomesticsdk.requests.NetWorkConst;
import com.solmetor.eyudomesticsdk.sdk.controller.EyuPtSDK;
import com.solmetor.eyudomesticsdk.sdk.module.contract.login.PhoneLoginContract;
import com.solmetor.eyudomesticsdk.sdk.module.presenter.login.PhoneLoginPresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneLoginFragment extends BaseFragment implements View.OnClickListener ,PhoneLoginContract.View{

    private View view;
    private Button btnOk;
    private RelativeLayout llUser;
    private LinearLayout llGuest,llkefu,llLoginOld;
    private EditText etUserName;
    private ImageView ivMore,ivCheck;
    private ImageView iv_close,iv_back;
    private TextView tvPlUrl;//用户协议
    private TextView tvPyUrl;//隐私协议
    private PhoneLoginContract.Presenter presenter;
    /**
     * Time of the last click that got past the 2000 ms guard in onClick; it starts at 0, so the
     * first click always passes.
     */
    private long firstClickTime;//防重复点击
    /**
     * The presenter is created here but not kept by this constructor; the presenter field is only
     * filled through setPresenter.
     */
    public PhoneLoginFragment() {
        new PhoneLoginPresenter(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        view =inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "eyu_fragment_phone_login"),container,false);
        iv_back = (ImageView)view.findViewById(ResourceUtil.getId(getActivity(), "eyu_iv_back"));//返回
        iv_close = (ImageView)view.findViewById(ResourceUtil.getId(getActivity(), "eyu_iv_close"));
        ivMore =(ImageView)view.findViewById(ResourceUtil.getId(getActivity(),"ivMore"));
        llUser =(RelativeLayout) view.findViewById(ResourceUtil.getId(getActivity(),"llUser"));
        llGuest =(LinearLayout) view.findViewById(ResourceUtil.getId(getActivity(),"llGuest"));
        llkefu =(LinearLayout) view.findViewById(ResourceUtil.getId(getActivity(),"llkefu"));
        llLoginOld =(LinearLayout) view.findViewById(ResourceUtil.getId(getActivity(),"llLoginOld"));
        etUserName =(EditText) view.findViewById(ResourceUtil.getId(getActivity(),"etUserName"));
        btnOk =(Button)view.findViewById(ResourceUtil.getId(getActivity(),"btnOk"));
        ivCheck = (ImageView)view.findViewById(ResourceUtil.getId(getActivity(),"ivCheck"));//选择
        tvPlUrl = (TextView)view.findViewById(ResourceUtil.getId(getActivity(),"tvPlUrl"));//用户协议
        tvPyUrl = (TextView)view.findViewById(ResourceUtil.getId(getActivity(),"tvPyUrl"));//隐私协议
        ivCheck.setOnClickListener(this);
        tvPlUrl.setOnClickListener(this);
        tvPyUrl.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        llGuest.setOnClickListener(this);
        llkefu.setOnClickListener(this);
        llLoginOld.setOnClickListener(this);
        // On this screen both header icons are hidden, so there is no back or close action.
        iv_back.setVisibility(View.GONE);
        iv_close.setVisibility(View.GONE);
        // The agreement box starts checked, so the login button works without the user tapping it
        // first.
        ivCheck.setSelected(true);
        // initMore reads etUserName and ivMore, so it must run after the findViewById calls above.
        initMore();
        // When the string resource isNeedAccount equals "1", the old-account entry is shown;
        // otherwise llLoginOld keeps the visibility set in the layout.
        String isNeedAccount = getString(ResourceUtil.getStringId(getActivity(),"isNeedAccount"));
        if ("1".equals(isNeedAccount)) {
            llLoginOld.setVisibility(View.VISIBLE);
        }

        return view;
    }
    /**
     * Holds the stored phone-only accounts; it is built lazily in initMore, and the login branch
     * calls findUser on it, which relies on onCreateView having run initMore.
     */
    private UserBeanAdapter adapter;
    @Override
    public void onClick(View v) {


        // The checkbox toggle is handled before the click guard, so it always responds, and
        // returns without stamping firstClickTime, so a login tap right after it still counts.
        if (v.getId()==ResourceUtil.getId(getActivity(),"ivCheck")){
            if (ivCheck.isSelected()){
                ivCheck.setSelected(false);
            }else{
                ivCheck.setSelected(true);
            }
            return;
        }

        // Example: an accepted click at t=1000 ms followed by a click at t=2500 ms gives 1500 <
        // 2000, so the second click is ignored.
        if ((System.currentTimeMillis() - firstClickTime) < 2000) {
            return;
        }
        firstClickTime = System.currentTimeMillis();

        if (v.getId()==ResourceUtil.getId(getActivity(),"tvPlUrl")){//前往用户协议
            SolmeTorApi.openPurposeUrl(getActivity(),SolmeTorApi.getProtocolUrl(),true);
        }else if (v.getId()==ResourceUtil.getId(getActivity(),"tvPyUrl")){//前往隐私协议
            SolmeTorApi.openPurposeUrl(getActivity(),SolmeTorApi.getPrivacyUrl(),true);
        }else if (v.getId()==ResourceUtil.getId(getActivity(),"btnOk")){//确定登录
            EyuLog.i("onClick");
            // Checks run in order: agreement accepted, then non-empty input, then mobile format;
            // the first one that fails shows a toast and stops.
            if (!ivCheck.isSelected()){
                EyuTool.toast(getActivity(),"请同意用户协议和隐私协议",false);
                return;
            }
            final String phoneNum =etUserName.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNum)){
                EyuTool.toast(getActivity(),"请输入手机号码",false);
                return;
            }
            if (!EyuTool.isMobile(phoneNum)){
                EyuTool.toast(getActivity(),"手机号码错误，请检查您的手机号码",false);
                return;
            }
            // A stored account matching the number means a token login can be tried (empty code,
            // type "2") instead of sending an SMS.
            final UserBean bean = adapter.findUser(phoneNum);
            if (null != bean){//本地有用户
                EyuApiCallback eyuApiCallback = new EyuApiCallback() {
                    @Override
                    public void EyuApiSuccessCallBack(JSONObject s) {
                        EyuPtSDK.getInstance().send(EyuPtSDK.LOGIN_RESULT,s);
                        finishActivity();
                    }

                    @Override
                    public void EyuApiFailCallBack(Error fError) {
                        // errorCode stays 0 when the error message is not JSON or lacks "result",
                        // so in that case no code screen is opened.
                        int errorCode = 0;
                        Log.e(NetWorkConst.EYUTAG, fError.toString());
                        try {
                            // The error message is parsed as JSON; "msg" is shown before "result"
                            // is read, so a missing "result" still shows the message.
                            JSONObject data = new JSONObject(fError.getMessage());
                            String msg = data.getString("msg");
                            EyuTool.toast(getActivity(),msg,false);
                            errorCode = data.getInt("result");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 11037 makes the saved token insufficient, so the flow falls back to SMS
                        // code entry for the same number.
                        if (errorCode== 11037){//需要用户输入验证码
                            VCodeFragment vCodeFragment = VCodeFragment.newInstance(phoneNum);
                            replaceFragmentToActivity(vCodeFragment,true);
                        }
                    }
                };
                EyuNetWork.networkWithRegLoginByCode(getActivity(),bean.getAccount(),"",bean.getToken(),"2",eyuApiCallback);
            }else{
                // An unknown number goes straight to code entry; VCodeFragment sends the SMS by
                // itself when its view is created.
                VCodeFragment vCodeFragment = VCodeFragment.newInstance(phoneNum);
                replaceFragmentToActivity(vCodeFragment,true);
            }
        }else if (v.getId()==ResourceUtil.getId(getActivity(),"llGuest")){//游客登陆
            EyuLog.i("游客登陆");
            EyuApiCallback eyuApiCallback = new EyuApiCallback() {
                @Override
                public void EyuApiSuccessCallBack(JSONObject s) {
                    EyuPtSDK.getInstance().send(EyuPtSDK.LOGIN_RESULT,s);
                    finishActivity();
                }

                @Override
                public void EyuApiFailCallBack(Error fError) {
                    try {
                        JSONObject data = new JSONObject(fError.getMessage());
                        String msg = data.getString("msg");
                        EyuTool.toast(getActivity(),msg,false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
            // Guest login passes SolmeTorApi.gameActivity rather than this fragment's activity.
            EyuNetWork.networkWithCustomer(SolmeTorApi.gameActivity,eyuApiCallback);
        }else if (v.getId()==ResourceUtil.getId(getActivity(),"ivMore")){//点击更多
            EyuLog.i("更多点击");
            showDropDownWindow();
        }else if(v.getId()==ResourceUtil.getId(getActivity(),"llkefu")){
            // Opens customer service with the device UUID and a guest label.
            EyuFAQUtil.openbyUrl(getActivity(), EyuTool.getUUID(SolmeTorApi.gameActivity),"游客", EyuFAQUtil.KF_URL);

        }else if(v.getId()==ResourceUtil.getId(getActivity(),"llLoginOld")){
            replaceFragmentToActivity(new AccountLoginFragment(),true);
        }
    }

    /**
     * 处理更多的逻辑
     */
    private void initMore(){
        // The list is built only once. The first stored entry is put into the input as the default
        // account.
        if (null == adapter && null != getActivity()){
            adapter = new UserBeanAdapter(getActivity());
            List<UserBean> userBeans = handleHaveLoginLogic();
            adapter.replaceData(userBeans);
            if (adapter.getCount()>0){
                UserBean userBean = adapter.getItem(0);
                etUserName.setText(userBean.getAccount());
            }
        }
        // This runs on every call, so the arrow's visibility follows the current account count
        // after each refresh.
        if (adapter.getCount()<=0){
            ivMore.setVisibility(View.INVISIBLE);
        }else{
            ivMore.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 显示下面登录更多的view
     */
    private void showDropDownWindow() {
        // The arrow points up while the popup is open; onDismiss switches it back.
        ivMore.setImageResource(ResourceUtil.getDrawableId(getActivity(),"eyu_down_arrow_up"));
        final PopupWindow window = new PopupWindow(getActivity());
        View customView = View.inflate(getActivity(), ResourceUtil.getLayoutId(getActivity(),"eyu_window_account_drop_down"), null);
        ListView lvDownList = (ListView) customView;
        lvDownList.setBackgroundColor(Color.WHITE);
        lvDownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The check skips the footer row added below, whose position equals getCount().
                if (position<adapter.getCount()){
                    UserBean userBean =  adapter.getItem(position);
                    etUserName.setText(userBean.getAccount());
                }
                initMore();
                window.dismiss();
            }
        });
        // An empty TextView is added as a footer below the account rows.
        lvDownList.addFooterView(new TextView(getActivity()));
        lvDownList.setAdapter(adapter);
        window.setContentView(customView);
        window.setAnimationStyle(0);//不使用动画
        window.setWidth(llUser.getWidth());
        // Height is one input-row height per stored account; for example, 3 accounts with a 50 px
        // row give 150 px. Storage is re-read here.
        window.setHeight(llUser.getHeight()*handleHaveLoginLogic().size());
        window.setOutsideTouchable(true);
        window.showAsDropDown(llUser);//显示在输入框下方
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivMore.setImageResource(ResourceUtil.getDrawableId(getActivity(),"eyu_down_arrow"));
                // Refreshes the arrow after the popup closes.
                initMore();
            }
        });
    }



    /**
     * 处理已登录的用户列表
     */
    private List<UserBean> handleHaveLoginLogic(){
        Log.e(NetWorkConst.EYUTAG,"进入逻辑处理");
        // Only entries whose account is a mobile number and whose password is empty are kept. An
        // entry missing "account", "password" or "token" throws, is skipped by the catch, and the
        // loop goes on to the next one.
        JSONArray userJsons = EyuTool.getUserinfoInSP();//本地存储了所有已登录的用户信息
        List<UserBean> userList = new ArrayList<>();
        if (userJsons.length() != 0) {
            for (int i = 0; i < userJsons.length(); i++) {
                JSONObject jsonUser = null;
                try {
                    jsonUser = userJsons.getJSONObject(i);
                    String name = jsonUser.getString("account");
                    String pwd = jsonUser.getString("password");

                    if (EyuTool.isMobile(name)&&TextUtils.isEmpty(pwd)){//手机号码且无密码
                        UserBean user = new UserBean(name, pwd);
                        user.setToken(jsonUser.getString("token"));
                        userList.add(user);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Hides the arrow directly when no usable account exists, in addition to the same check in
        // initMore.
        if (userList.size()==0){
            ivMore.setVisibility(View.INVISIBLE);
        }

        return userList;
    }

    @Override
    public void setPresenter(PhoneLoginContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Left empty; login results are handled in the EyuApiCallback instances in onClick.
     */
    @Override
    public void success() {

    }

    @Override
    public void fail(String result, int code) {

    }
}
