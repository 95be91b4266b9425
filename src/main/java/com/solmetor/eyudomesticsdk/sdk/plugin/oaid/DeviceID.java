/*
 * Gives out an OAID provider only when the device-ID service's helper class is present, so callers
 * must check for null before asking it.
 */
package com.solmetor.eyudomesticsdk.sdk.plugin.oaid;

import android.content.Context;

import com.solmetor.eyudomesticsdk.core.base.ObjFactory;

public class DeviceID {
    static final String SERVICE_CLASS = "com.bun.miitmdid.core.MdidSdkHelper";

    /** The OAID provider over the device-ID service when its classes are packaged; null otherwise. */
    public static IDeviceId with(final Context context) {
        if (!ObjFactory.isHaveClass(SERVICE_CLASS)) {
            return null;
        }
        return new IDeviceId() {
            @Override
            public boolean supportOAID() {
                return true;
            }

            @Override
            public void doGet(final IOAIDGetter getter) {
                // Each doGet builds a new MiitHelper and starts a fresh lookup; the getter is
                // answered later from OnSupport, with "" when no OAID is available.
                new MiitHelper(new MiitHelper.AppIdsUpdater() {
                    @Override
                    public void getOAID(String oaid) {
                        getter.onOAIDGetComplete(oaid);
                    }
                }).getDeviceIds(context);
            }
        };
    }
}
