/*
 * Global debug toggle, off by default; volatile makes writes visible across threads.
 */
package com.bytedance.applog.storage;

public class DebugFlags {

    public static volatile boolean enabled = false;

}
