/*
 * Connects the device-ID service's listener to AppIdsUpdater: getDeviceIds starts the lookup and
 * OnSupport delivers its answer.
 */
package com.solmetor.eyudomesticsdk.sdk.plugin.oaid;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.solmetor.eyudomesticsdk.requests.NetWorkConst;

/** Asks the device-ID service for the OAID; the answer reaches AppIdsUpdater ("" when not supported). */
public class MiitHelper implements IIdentifierListener {

    public interface AppIdsUpdater {
        void getOAID(String oaid);
    }

    private final AppIdsUpdater updater;

    public MiitHelper(AppIdsUpdater updater) {
        this.updater = updater;
    }

    public void getDeviceIds(Context context) {
        int code = MdidSdkHelper.InitSdk(context, true, this);
        // The code is only logged; the OAID itself arrives later through OnSupport.
        Log.i(NetWorkConst.EYUTAG, "MdidSdkHelper.InitSdk " + code);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        // An unsupported device, a null supplier or a null OAID all become "", so the updater is
        // never given null; a null updater drops the answer.
        String oaid = isSupport && supplier != null ? supplier.getOAID() : "";
        if (updater != null) {
            updater.getOAID(oaid == null ? "" : oaid);
        }
    }
}
