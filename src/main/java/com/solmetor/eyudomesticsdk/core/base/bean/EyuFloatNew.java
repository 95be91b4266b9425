package com.solmetor.eyudomesticsdk.core.base.bean;

/** Unread counts the float menu marks with a red point. */
public class EyuFloatNew {
    public static int giftNum;
    public static int msgNum;
}
