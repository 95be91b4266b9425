/*
 * Acts as the SDK's Application-level hook: on attach it loads a second listener whose class name
 * comes from manifest meta-data, and it forwards attach, configuration and create calls to that
 * listener after doing its own work. onProxyCreate sets the report platform from a string
 * resource. It then restores the OAID from the "eyuinfo" preferences, or asks a device-ID provider
 * for it asynchronously, and starts the ads and player-monitor modules. onProxyAttachBaseContext
 * must run first, because it is the only place the forwarded listener is set; until then, every
 * forwarding call is skipped.
 */
package com.solmetor.eyudomesticsdk.sdk.out;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.solmetor.eyudomesticsdk.EyuHeader;
import com.solmetor.eyudomesticsdk.activity.ResourceUtil;
import com.solmetor.eyudomesticsdk.callbacks.EyuIApplicationListener;
import com.solmetor.eyudomesticsdk.requests.NetWorkConst;
import com.solmetor.eyudomesticsdk.sdk.controller.EyuPlayerHelp;
import com.solmetor.eyudomesticsdk.sdk.plugin.ads.AdsManager;
import com.solmetor.eyudomesticsdk.sdk.plugin.oaid.DeviceID;
import com.solmetor.eyudomesticsdk.sdk.plugin.oaid.IDeviceId;
import com.solmetor.eyudomesticsdk.sdk.plugin.oaid.IOAIDGetter;
import com.solmetor.eyudomesticsdk.sdk.plugin.oaid.MiitHelper;

/**
 * Process-wide singleton whose listener field is shared by all forwarding methods and is replaced
 * on each attach.
 */
public class EyuAppImp implements EyuIApplicationListener {

    private final String PROXY_APPLICATIONNAME = "EyuApplicatinProxyNameSDK";
    private EyuIApplicationListener listener;
    private static volatile EyuAppImp applicationImp;

    /**
     * Creates the instance lazily under the class lock; the lock is taken on every call, so
     * threads racing at startup still receive the same object.
     */
    public static EyuAppImp getInstance() {
        synchronized (EyuAppImp.class) {
            if (applicationImp == null) {
                applicationImp = new EyuAppImp();
            }
        }

        return applicationImp;
    }

    @Override
    public void onProxyAttachBaseContext(Context context) {
        try {
            // The named class needs a public no-argument constructor and must implement
            // EyuIApplicationListener; if the meta-data entry is absent, the class cannot load, or
            // the cast fails, the exception is swallowed and listener keeps its earlier value,
            // which is null on the first attach.
            Class<?> proxyApplicationClass = Class.forName(ResourceUtil.getMetaData(context, PROXY_APPLICATIONNAME));
            listener = (EyuIApplicationListener) proxyApplicationClass.newInstance();
        } catch (Exception e) {

        }
        if (this.listener != null) {
            this.listener.onProxyAttachBaseContext(context);
        }
    }

    @Override
    public void onProxyConfigurationChanged(Configuration configuration) {
        if (this.listener != null) {
            this.listener.onProxyConfigurationChanged(configuration);
        }

    }

    /**
     * Key and preference file under which a fetched OAID is cached, so later launches skip the
     * provider lookup.
     */
    private final String KEY_OAID = "oaid";

    private final String FILENAME_EYUINFO = "eyuinfo";

    @Override
    public void onProxyCreate(Application application) {
        Log.e(NetWorkConst.EYUTAG, "准备进入application============>>>>>>>>");
        // Runs before and outside the try block below, so a failure resolving this resource is not
        // caught there.
        EyuHeader.ReportPlatform = application.getString(ResourceUtil.getStringId(application, "EYU_AD_CHANNEL"));
        try {
            final SharedPreferences sharedPreferences = application.getSharedPreferences(FILENAME_EYUINFO, Context.MODE_PRIVATE);
            String oaid = sharedPreferences.getString(KEY_OAID, "");
            // An empty cached value, which is also the default when the key was never written,
            // triggers a fresh lookup; the callbacks store "" for a null or empty result, so a
            // failed lookup is retried on the next launch.
            if (TextUtils.isEmpty(oaid)) {
                IDeviceId idDevice = DeviceID.with(application);
                if (idDevice != null) {
                    Log.i(NetWorkConst.EYUTAG, "supportOAID " + idDevice.supportOAID());
                    if (idDevice.supportOAID()) {

                        // The result arrives in a callback that may run after onProxyCreate
                        // returns, so EyuHeader.oaid can still be unset when the ads module starts
                        // below.
                        idDevice.doGet(new IOAIDGetter() {
                            @Override
                            public void onOAIDGetComplete(String oaid) {

                                Log.i(NetWorkConst.EYUTAG, "deviceId oaid is " + oaid);
                                EyuHeader.oaid = oaid;
                                sharedPreferences.edit().putString(KEY_OAID, TextUtils.isEmpty(oaid) ? "" : oaid).apply();


                            }

                        });
                    }
                } else {
                    // Used only when DeviceID.with returns no provider; it publishes and caches
                    // its result the same way as the branch above.
                    final MiitHelper helper = new MiitHelper(new MiitHelper.AppIdsUpdater() {
                        @Override
                        public void getOAID(String oaid) {
                            Log.i(NetWorkConst.EYUTAG, "MiitHelper oaid =>>" + oaid);
                            EyuHeader.oaid = oaid;
                            sharedPreferences.edit().putString(KEY_OAID, TextUtils.isEmpty(oaid) ? "" : oaid).apply();
                        }
                    });
                    helper.getDeviceIds(application);
                }
            } else {
                EyuHeader.oaid = oaid;
                Log.i(NetWorkConst.EYUTAG, "cahce oaid is " + oaid);
            }

        } catch (Exception e) {
            Log.i(NetWorkConst.EYUTAG, "  helper.getDeviceIds " + e.getMessage());
        }catch (NoClassDefFoundError e1){
            Log.e(NetWorkConst.EYUTAG, "  helper.getDeviceIds " + e1.getMessage());

        }


        // Ads and player monitoring start whether or not the OAID lookup succeeded.
        AdsManager.applicationInit(application);
        EyuPlayerHelp.getInstance().register(application);


        // Forwarding comes last, so the loaded listener's onCreate runs after the SDK modules
        // above are set up.
        if (this.listener != null)
            this.listener.onProxyCreate(application);
    }

}
