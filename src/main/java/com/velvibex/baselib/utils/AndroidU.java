package com.velvibex.baselib.utils;

import android.content.Context;

public class AndroidU {

    /** Id of the string resource with this name in the app's package, 0 if none. */
    public static int getResStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
