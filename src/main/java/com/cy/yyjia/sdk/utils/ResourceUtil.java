/*
 * Resolves resources by name at run time instead of through generated R constants, always looking
 * in the context's own package; each typed getter passes its resource type to getIdentifier, and
 * getColor and getString go on to fetch the value.
 */
package com.cy.yyjia.sdk.utils;

import android.content.Context;

/**
 * 按名称在应用包中查找资源
 */
public class ResourceUtil {

    public static int getIdentifier(Context context, String type, String name) {
        // Returns 0 when no resource of that type and name exists; getColor and getString pass
        // that 0 on, and Android then throws Resources.NotFoundException.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, "id", name);
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, "layout", name);
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, "style", name);
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, "color", name);
    }

    public static int getColor(Context context, String name) {
        return context.getResources().getColor(getColorId(context, name));
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, "drawable", name);
    }

    public static String getString(Context context, String name) {
        return context.getString(getIdentifier(context, "string", name));
    }
}
