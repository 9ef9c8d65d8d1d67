/*
 * Global logging switch, on by default; volatile, so writes from setEnabled reach all threads.
 */
package com.bytedance.applog.storage;

public class LogSwitch {

    /**
     * 总开关，默认开启
     */
    public static volatile boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        LogSwitch.enabled = enabled;
    }

}
