package com.solmetor.eyudomesticsdk.core.base.bean;

import android.content.Context;

import com.solmetor.eyudomesticsdk.EyuHeader;

/** Pay init: the common fields and the product the game set in EyuHeader.eyuPurchaseInfo. */
public class RhPayInitBean extends RhBaseBean {
    public EyuPurchaseInfo product;

    public RhPayInitBean create(Context context) {
        fill(context);
        product = EyuHeader.eyuPurchaseInfo;
        return this;
    }
}
