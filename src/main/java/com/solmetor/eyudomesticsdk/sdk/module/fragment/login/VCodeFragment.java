/*
 * Runs the SMS verification screen for one phone number, passed in through newInstance. When the
 * view is built it triggers the send button itself, so a code is requested right away. A 60-second
 * countdown then locks the button. When VerCodeInputView reports a complete code, it logs in with
 * the number and code (type "1"). On success it sends 17002 through EyuPtSDK and finishes the
 * activity; on failure it toasts the server's "msg". The back icon pops this fragment off the back
 * stack.
 */
package com.solmetor.eyudomesticsdk.sdk.module.fragment.login;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetor.eyudomesticsdk.EyuTool;
import com.solmetor.eyudomesticsdk.activity.ResourceUtil;
import com.solmetor.eyudomesticsdk.callbacks.EyuApiCallback;
import com.solmetor.eyudomesticsdk.core.base.BaseFragment;
import com.solmetor.eyudomesticsdk.requests.EyuNetWork;
import com.solmetor.eyudomesticsdk.requests.NetWorkConst;
import com.solmetor.eyudomesticsdk.sdk.controller.EyuPtSDK;
import com.solmetor.eyudomesticsdk.sdk.widget.VerCodeInputView;

import org.json.JSONException;
import org.json.JSONObject;

public class VCodeFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Argument key used to carry the phone number from newInstance to onCreate.
     */
    public static final String PHONENUM = "phonenum";
    private View view;
    private ImageView iv_back;
    private ImageView iv_close;
    private String strPhone;
    private TextView tvPhone;
    private TextView eyu_getsms_code;
    private VerCodeInputView vCodeView;
    public static VCodeFragment newInstance(String phoneNum) {
        VCodeFragment fragment = new VCodeFragment();
        Bundle args = new Bundle();
        // A null or empty number is not stored, so onCreate falls back to "".
        if (!TextUtils.isEmpty(phoneNum)){
            args.putString(PHONENUM,phoneNum);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The "" default keeps strPhone non-null when the key is absent.
            strPhone = getArguments().getString(PHONENUM,"");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "eyu_fragment_vcode"), container, false);
        iv_back = (ImageView)view.findViewById(ResourceUtil.getId(getActivity(), "eyu_iv_back"));//返回
        iv_close = (ImageView)view.findViewById(ResourceUtil.getId(getActivity(), "eyu_iv_close"));
        tvPhone = (TextView)view.findViewById(ResourceUtil.getId(getActivity(), "tvPhone"));
        eyu_getsms_code = (TextView)view.findViewById(ResourceUtil.getId(getActivity(), "eyu_getsms_code"));
        vCodeView = (VerCodeInputView)view.findViewById(ResourceUtil.getId(getActivity(), "vCodeView"));
        iv_close.setVisibility(View.GONE);
        iv_back.setVisibility(View.VISIBLE);
        eyu_getsms_code.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        if (!TextUtils.isEmpty(strPhone)){
            tvPhone.setText(strPhone);
        }
        // The code is read from getEditContent rather than from the content parameter, and the
        // login runs only when it is non-empty.
        vCodeView.setOnCompleteListener(new VerCodeInputView.OnCompleteListener() {
            @Override
            public void onComplete(String content) {
                String vcodeText = vCodeView.getEditContent();
                if (!TextUtils.isEmpty(vcodeText)){
                    EyuApiCallback eyuApiCallback = new EyuApiCallback() {
                        @Override
                        public void EyuApiSuccessCallBack(JSONObject s) {
                            EyuPtSDK.getInstance().send(EyuPtSDK.LOGIN_RESULT,s);
                            finishActivity();
                        }

                        @Override
                        public void EyuApiFailCallBack(Error fError) {
                            Log.e(NetWorkConst.EYUTAG, fError.toString());
                            try {
                                JSONObject data = new JSONObject(fError.getMessage());
                                String msg = data.getString("msg");
                                // The request can finish after the fragment is detached, so the
                                // toast is skipped when there is no activity.
                                if (getActivity() != null) {
                                    EyuTool.toast(getActivity(), msg, false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // Phone, code, empty token and type "1"; PhoneLoginFragment uses the same call
                    // with a token and type "2".
                    EyuNetWork.networkWithRegLoginByCode(getActivity(),strPhone,vcodeText,"","1",eyuApiCallback);
                }
            }
        });
        // This simulated click sends the first SMS. Since firstClickTime is still 0 at this point,
        // it passes the 2-second guard.
        eyu_getsms_code.performClick();
        return view;
    }
    private long firstClickTime ;//防重复点击

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(getContext(), "eyu_iv_back")) {
            getFragmentManager().popBackStack();
        } else if (v.getId() == ResourceUtil.getId(getContext(), "eyu_getsms_code")) {

            // Repeat taps within 2000 ms are ignored here; during the countdown the view is also
            // made unclickable in onTick.
            if ((System.currentTimeMillis() - firstClickTime) < 2000) {
                return;
            }
            firstClickTime = System.currentTimeMillis();
            // An invalid number starts no timer and makes no request; it only shows a toast.
            if (EyuTool.isMobile(strPhone)) {
                // The countdown starts before the request returns, so the button stays locked for
                // 60 s even if the send fails.
                myCountDownTimer = new MyCountDownTimer(60000, 1000);
                myCountDownTimer.start();
                EyuApiCallback eyuApiCallback = new EyuApiCallback() {
                    @Override
                    public void EyuApiSuccessCallBack(JSONObject s) {
                        if (getActivity() != null) {
                            EyuTool.toast(getActivity(), "发送成功", false);
                        }
                    }

                    @Override
                    public void EyuApiFailCallBack(Error fError) {
                        try {
                            JSONObject data = new JSONObject(fError.getMessage());
                            String msg = data.getString("msg");
                            if (getActivity() != null) {
                                EyuTool.toast(getActivity(), msg, false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                };
                EyuNetWork.networkWithGetSMSCode( getActivity(),strPhone,eyuApiCallback);
            } else {
                if (getActivity() != null) {
                    EyuTool.toast(getActivity(), "请输入正确的手机号码", false);
                }
            }

        }
    }
    /**
     * Kept so onDestroy can cancel it and stop ticks from updating views after the fragment is
     * gone.
     */
    MyCountDownTimer myCountDownTimer;
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myCountDownTimer!=null){
            myCountDownTimer.cancel();
            myCountDownTimer = null;
        }
    }

    /**
     * Inner class, so each tick updates this fragment's eyu_getsms_code view directly.
     */
    private class MyCountDownTimer extends CountDownTimer{
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            //计时中
            eyu_getsms_code.setClickable(false);
            eyu_getsms_code.setBackgroundResource(ResourceUtil.getColorId(getActivity(),"transparent"));
            eyu_getsms_code.setTextColor(Color.parseColor("#C8C8C8"));
            // Integer division floors the value; for example, 59400 ms left shows "59秒".
            eyu_getsms_code.setText((millisUntilFinished/1000) + "秒");
        }

        @Override
        public void onFinish() {
            // Restores the clickable state and the orange style so the user can request a new
            // code.
            eyu_getsms_code.setText( "重新获取");
            eyu_getsms_code.setClickable(true);
            eyu_getsms_code.setBackgroundResource(ResourceUtil.getDrawableId(getActivity(),"eyu_recharge_shape_ff9600"));
            eyu_getsms_code.setTextColor(Color.parseColor("#ff9600"));
        }
    }
}
