/*
 * Turns a resource name into its integer id by passing the name and a fixed resource type ("id",
 * "color", "layout" or "style") to OutilTool.getIdByName, so callers never spell out the type
 * string.
 */
package com.lanvadex.means;

import android.content.Context;

/**
 * Resource ids by name in the application package.
 */
public class ResourceUtil {

    public static int getViewId(Context context, String name) {
        return OutilTool.getIdByName(name, "id", context);
    }

    public static int getColorId(Context context, String name) {
        return OutilTool.getIdByName(name, "color", context);
    }

    public static int getLayoutId(Context context, String name) {
        return OutilTool.getIdByName(name, "layout", context);
    }

    public static int getStyleId(Context context, String name) {
        return OutilTool.getIdByName(name, "style", context);
    }
}
