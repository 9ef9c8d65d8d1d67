/*
 * Holds one static Context for the process: init stores getApplicationContext() when that is
 * non-null and otherwise the passed context, and a null argument leaves any earlier value in
 * place.
 */
package com.bytedance.applog.storage;

import android.content.Context;

public class AppContextHolder {

    private static Context appContext;

    // 优先保存 ApplicationContext
    public static void init(Context context) {
        if(context == null) return;
        Context aContext = context.getApplicationContext();
        if(aContext!=null){
            appContext = aContext;
        }else{
            appContext = context;
        }
    }

    /*
     * 未调用 init 时返回 null
     */
    public static Context getAppContext() {
        return appContext;
    }

}
