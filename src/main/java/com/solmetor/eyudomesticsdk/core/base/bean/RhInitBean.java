/*
 * Init bean whose create fills the common fields and returns itself.
 */
package com.solmetor.eyudomesticsdk.core.base.bean;

import android.content.Context;

public class RhInitBean extends RhBaseBean {

    public RhInitBean create(Context context) {
        fill(context);
        return this;
    }
}
