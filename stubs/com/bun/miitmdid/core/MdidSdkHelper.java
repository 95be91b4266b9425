/*
 * Stand-in for the device-ID service (a device's OAID provider), which is not served here. This
 * plain device supports OAID and answers one id made once per process, on the main thread.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    private static final String OAID = UUID.randomUUID().toString();

    /** Starts the lookup; 0 means the answer will reach listener. */
    public static int InitSdk(Context context, boolean isLogOn, final IIdentifierListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.OnSupport(true, new IdSupplier() {
                    @Override
                    public String getOAID() {
                        return OAID;
                    }
                });
            }
        });
        return 0;
    }
}
