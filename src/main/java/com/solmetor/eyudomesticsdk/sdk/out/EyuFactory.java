/*
 * Creates one shared EyuImp the first time it is needed, under a class lock, and returns it on
 * every call.
 */
package com.solmetor.eyudomesticsdk.sdk.out;

public class EyuFactory {
    private static volatile IEyu eyu;

    /** The one EyuImp. */
    public static IEyu getInstance() {
        synchronized (EyuFactory.class) {
            if (eyu == null) {
                eyu = new EyuImp();
            }
        }
        return eyu;
    }
}
