/*
 * Looks up resource ids by name at runtime through Resources.getIdentifier in the app's own
 * package, so callers can load layouts, views, drawables and other resources from name strings
 * alone. It also reads manifest meta-data for an activity or for the application. getIdentifier
 * returns 0 when no resource of that name and type exists, and these methods pass that 0 straight
 * back to the caller.
 */
package com.solmetor.eyudomesticsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ResourceUtil {

    public static int getLayoutId(Context context, String layoutName) {
        return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
    }

    public static int getStringId(Context context, String stringName) {
        return context.getResources().getIdentifier(stringName, "string", context.getPackageName());
    }

    public static int getDrawableId(Context context, String drawableName) {
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    public static int getStyleId(Context context, String styleName) {
        return context.getResources().getIdentifier(styleName, "style", context.getPackageName());
    }

    public static int getId(Context context, String idName) {
        return context.getResources().getIdentifier(idName, "id", context.getPackageName());
    }

    public static int getColorId(Context context, String colorName) {
        return context.getResources().getIdentifier(colorName, "color", context.getPackageName());
    }

    public static int getStyleableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "styleable", context.getPackageName());
    }

    public static int getAnimId(Context context, String animName) {
        return context.getResources().getIdentifier(animName, "anim", context.getPackageName());
    }

    /**
     * Returns null when the activity is not found, has no meta-data, or lacks the key; a lookup
     * failure is only printed.
     */
    public static String getActivityMetaData(Activity activity, String metaData) {
        ActivityInfo activityInfo = null;
        try {
            activityInfo = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (activityInfo != null && activityInfo.metaData != null) {
            return activityInfo.metaData.getString(metaData);
        }
        return null;
    }

    /**
     * Any exception, including the one raised when the application has no meta-data bundle, is
     * swallowed and yields an empty string. A present bundle without the key yields null.
     */
    public static String getMetaData(Context context, String metaData) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                return appInfo.metaData.getString(metaData);
            }
        } catch (Exception e) {
        }
        return "";
    }

}
