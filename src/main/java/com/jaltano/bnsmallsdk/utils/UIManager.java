/*
 * Looks up a string resource by name through the context stored in BnSmallManager, so
 * BnSmallManager.init must run first or that context is null. getIdentifier returns 0 for an
 * unknown name, which makes getText("no_such_key") return "no_such_key" itself.
 */
package com.jaltano.bnsmallsdk.utils;

import android.content.Context;

import com.jaltano.bnsmallsdk.small.BnSmallManager;

public class UIManager {

    /**
     * 按名字读字符串资源，找不到时返回名字本身
     */
    public static String getText(String name) {
        Context context = BnSmallManager.getInstance().getContext();
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }
}
