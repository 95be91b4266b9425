/*
 * Routes SDK calls to one IEyu implementation: an optional class loaded by reflection when
 * present, otherwise the platform singleton. For init, login and pay it first makes a request
 * through EyuRhNetWork. The network callback set up in the constructor then checks the response
 * and either hands control to the chosen implementation or reports the failure to the caller's
 * callback. The activity and callbacks are kept in fields so that callback can reach them later.
 * All other methods forward straight to the chosen implementation.
 */
package com.solmetor.eyudomesticsdk.sdk.out;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.solmetor.eyudomesticsdk.EyuReportEventName;
import com.solmetor.eyudomesticsdk.callbacks.EyuApiCallback;
import com.solmetor.eyudomesticsdk.callbacks.EyuBoolCallback;
import com.solmetor.eyudomesticsdk.callbacks.EyuRhNetWorkCallBack;
import com.solmetor.eyudomesticsdk.core.base.bean.RhInitBean;
import com.solmetor.eyudomesticsdk.core.base.bean.RhPayInitBean;
import com.solmetor.eyudomesticsdk.core.base.bean.RhReportBean;
import com.solmetor.eyudomesticsdk.core.base.http.ApiResponseFactory;
import com.solmetor.eyudomesticsdk.sdk.rhplugin.http.EyuRhNetWork;

import java.util.Map;

import org.json.JSONObject;

public class EyuRhManager implements IEyu {

    IEyu eyuPtImp;

    {
        eyuPtImp = EyuPtImp.getInstance();
    }

    /**
     * Stays null when the class below cannot be loaded or instantiated. That null decides both
     * which implementation is used and whether init contacts the network.
     */
    IEyu eyuRhImp;

    {
        // 融合实现为可选类，不存在时使用平台实现
        try {
            // Class.newInstance needs a public no-argument constructor. Any exception, including
            // class not found, is swallowed, so the manager falls back to the platform
            // implementation.
            eyuRhImp = (IEyu) Class.forName("com.solmetor.eyudomesticsdk.sdk.out.EyuRhImp").newInstance();
        } catch (Exception e) {

        }

    }

    /**
     * Chosen once in the constructor and never reassigned. The instance initializer blocks above
     * run before the constructor body, so both candidates are already set when the choice is made.
     */
    IEyu eyuImpNow;
    EyuRhNetWork rhNetWork;

    private Activity mActivity;
    private EyuApiCallback initApiCallBack;
    private EyuApiCallback loginApiCallBack;
    private EyuApiCallback payApiCallBack;


    public EyuRhManager() {
        eyuImpNow = eyuRhImp != null ? eyuRhImp : eyuPtImp;
        rhNetWork = new EyuRhNetWork();
        rhNetWork.setCallBack(new EyuRhNetWorkCallBack() {
            @Override
            public void handleInit(JSONObject data) {

                try {
                    // On success the chosen implementation's own init runs with the activity and
                    // callback stored by init. Empty strings are passed instead of the caller's
                    // three keys.
                    if (ApiResponseFactory.handleResponse(data).isSuccess()) {
                        eyuImpNow.init(mActivity, initApiCallBack, "", "", "");
                    } else {
                        initApiCallBack.EyuApiFailCallBack(new Error(data.toString()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void handleLoginSuccess(JSONObject data) {
                try {
                    // A success notifies the caller first with the raw response, and then passes
                    // the same data to the implementation's loginResult.
                    if (ApiResponseFactory.handleResponse(data).isSuccess()) {
                        loginApiCallBack.EyuApiSuccessCallBack(data);
                        if (eyuImpNow != null) {
                            eyuImpNow.loginResult(data);

                        }
                    }else {
                        loginApiCallBack.EyuApiFailCallBack(new Error(data.toString()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void handlePay(JSONObject data) {

                try {
                    // The pay-init response is given to payResult first, and only then is the
                    // implementation's Pay started with the activity and callback saved by Pay.
                    if (ApiResponseFactory.handleResponse(data).isSuccess()) {
                        if (eyuImpNow != null) {
                            eyuImpNow.payResult(data);
                            eyuImpNow.Pay(mActivity, payApiCallBack);
                        }
                    } else {
                        payApiCallBack.EyuApiFailCallBack(new Error(data.toString()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void init(Activity activity, EyuApiCallback callback, String KDebugKey, String KProduceKey, String KProduceSecret) {

        mActivity = activity;
        initApiCallBack = callback;
        // Without the optional implementation nothing is sent and the platform init runs directly.
        if (eyuRhImp != null) {
            RhInitBean bean = new RhInitBean().create(activity);
            rhNetWork.rhInit(activity, bean);
        } else {
            eyuImpNow.init(activity, callback, KDebugKey, KProduceKey, KProduceSecret);
        }

    }

    @Override
    public void login(final Activity activity, EyuApiCallback callback, boolean isneedui, boolean isHorizontal) {
        mActivity = activity;
        loginApiCallBack = callback;
        // The chosen implementation performs the login. Its success data is sent as a string to
        // the network layer, whose response arrives in handleLoginSuccess, while a failure goes
        // straight to the saved callback.
        eyuImpNow.login(activity, new EyuApiCallback() {
            @Override
            public void EyuApiSuccessCallBack(JSONObject data) {
                if (data != null) {
                    rhNetWork.rhLogin(activity, data.toString());
                }
            }

            @Override
            public void EyuApiFailCallBack(Error error) {
                if (loginApiCallBack != null) {
                    loginApiCallBack.EyuApiFailCallBack(error);
                }
            }
        }, isneedui, isHorizontal);
    }


    @Override
    public void Pay(Activity activity, EyuApiCallback callback) {
        // The activity and callback are saved here for when the pay-init response arrives.
        mActivity = activity;
        payApiCallBack = callback;
        RhPayInitBean bean = new RhPayInitBean().create(activity);
        rhNetWork.rhPayInit(activity, bean);
    }

    @Override
    public void exit(Activity activity, EyuBoolCallback callback) {
        eyuImpNow.exit(activity, callback);
    }

    @Override
    public void swithUser(EyuApiCallback callback) {
        eyuImpNow.swithUser(callback);
    }

    @Override
    public void logout(Activity activity, String errorInfo) {
        eyuImpNow.logout(activity, errorInfo);

    }

    @Override
    public void startWelcomeAnim(Activity activity) {
        eyuImpNow.startWelcomeAnim(activity);
    }

    @Override
    public void loginResult(JSONObject data) {
        eyuImpNow.loginResult(data);
    }


    @Override
    public void payResult(JSONObject data) {
        eyuImpNow.payResult(data);
    }

    @Override
    public void reportToServer(Activity activity, String reportType, Map data) {
        RhReportBean reportBean = new RhReportBean().create(activity);

        String event = "";
        // reportType must be non-null. Only three event types map to a network event name; for
        // example, EYU_LOGIN becomes "role_login". Any other type leaves event empty and skips the
        // network report.
        if (reportType.equals(EyuReportEventName.EYU_CUSTOM_CREATE_ROLE)) {
            event = "role_create";

        } else if (reportType.equals(EyuReportEventName.EYU_LOGIN)) {
            event = "role_login";

        } else if (reportType.equals(EyuReportEventName.EYU_LEVEL_ACHIEVED)) {
            event = "role_level_up";
        }

        if (!TextUtils.isEmpty(event)){
            reportBean.data.event = event;
            reportBean.data.content = data;
            rhNetWork.rhReport(activity, reportBean);
        }

        // Every report, mapped or not, is also forwarded to the chosen implementation.
        eyuImpNow.reportToServer(activity, reportType, data);
    }

    @Override
    public void applicationInit(Activity activity) {
        eyuImpNow.applicationInit(activity);
    }

    @Override
    public void onCreate(Activity activity) {

        eyuImpNow.onCreate(activity);
    }

    @Override
    public void onResume(Activity activity) {

        eyuImpNow.onResume(activity);
    }

    @Override
    public void onRestart(Activity activity) {

        eyuImpNow.onRestart(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        eyuImpNow.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onPause(Activity activity) {
        eyuImpNow.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        eyuImpNow.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        eyuImpNow.onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        eyuImpNow.onNewIntent(activity, intent);
    }
}
