package com.solmetor.eyudomesticsdk.core.base;

public class ObjFactory {

    /** Whether a class of that name is packaged with the game. */
    public static boolean isHaveClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
