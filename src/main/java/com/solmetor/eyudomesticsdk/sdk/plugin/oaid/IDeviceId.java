package com.solmetor.eyudomesticsdk.sdk.plugin.oaid;

/** A device's OAID provider. */
public interface IDeviceId {
    boolean supportOAID();

    void doGet(IOAIDGetter getter);
}
