/*
 * Report bean: create fills the common fields and returns itself, and the caller then sets data's
 * event and content.
 */
package com.solmetor.eyudomesticsdk.core.base.bean;

import android.content.Context;

import java.util.Map;

public class RhReportBean extends RhBaseBean {
    /**
     * Starts as an empty Data whose fields are null until the caller assigns them.
     */
    public Data data = new Data();

    public RhReportBean create(Context context) {
        fill(context);
        return this;
    }

    public static class Data {
        public String event;
        public Map content;
    }
}
