/*
 * Finds resource ids by name in the app's own package through Resources.getIdentifier; each public
 * method only fixes the type, and 0 means no such resource.
 */
package com.zalnetor.guopan.utilres;

import android.content.Context;

public class ResourcesUtil {

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
