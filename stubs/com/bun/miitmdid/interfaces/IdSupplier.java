/* Stand-in for the device-ID service's ids (a device). */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
