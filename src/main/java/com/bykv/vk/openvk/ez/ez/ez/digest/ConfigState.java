/*
 * Holds logging settings in static fields: a prefix label, a level taken from the android.util.Log
 * constants (INFO by default) and a debug flag that enable and disable switch along with the
 * level.
 */
package com.bykv.vk.openvk.ez.ez.ez.digest;

public class ConfigState {
    private static String LOG_PREFIX = "";
    private static int LOG_LEVEL = android.util.Log.INFO;
    private static boolean DEBUG = false;

    public static void setLabel(String label) {
        LOG_PREFIX = label;
    }

    public static void setLevel(int level) {
        LOG_LEVEL = level;
    }

    public static void enable() {
        DEBUG = true;
        setLevel(android.util.Log.DEBUG);
    }

    public static void disable() {
        DEBUG = false;
        setLevel(android.util.Log.ASSERT);
    }
}
