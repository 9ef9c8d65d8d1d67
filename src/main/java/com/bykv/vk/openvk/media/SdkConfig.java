/*
 * Keeps process-wide static settings for the media code: the context and cache directory given to
 * init, and a network client built on first use. getCacheDir needs a context from init when no
 * directory was given.
 */
package com.bykv.vk.openvk.media;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.component.net.client.NetClient;
import com.bytedance.sdk.openadsdk.report.ErrorReporter;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class SdkConfig {

    private static Context appContext;
    private static String cacheDir;
    private static NetClient vConfig;

    public static Context getAppContext() {
        return appContext;
    }

    public static void init(Context context, String cacheDir) {
        appContext = context;
        SdkConfig.cacheDir = cacheDir;
    }

    public static String getCacheDir() {
        // A null or empty value triggers the fallback, while a directory passed to init is
        // returned as is, without being created.
        if (TextUtils.isEmpty(cacheDir)) {
            try {
                File file = new File(getAppContext().getFilesDir(), "ttad_dir");
                if (!file.exists()) {
                    file.mkdirs();
                }
                cacheDir = file.getAbsolutePath();
            } catch (Throwable e) {
                // On failure cacheDir keeps its old value, so this call returns it unchanged and
                // the next call retries.
                ErrorReporter.report(e,"WOEg2wGlYtHOXNwTgwGlJk3lY5YMsXnIjk/ZScIHqSxe4WOUE7U=","becpkAyfZsmGQ9A=","XOs5owq4bMikT9FcmR20HlLqKJontXs=", 40, "63b85535a64c57888a642f3e5c4e137c");
           }
        }
        return cacheDir;
    }

    public static NetClient getVConfig() {
        if (vConfig == null) {
            // Built only when none was set through setVConfig, with all three timeouts at 10
            // seconds.
            vConfig = new NetClient.Builder("v_config")
                    .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                    .readTimeout(10000L, TimeUnit.MILLISECONDS)
                    .writeTimeout(10000L, TimeUnit.MILLISECONDS)
                    .build();
        }
        return vConfig;
    }

    public static void setVConfig(NetClient vConfig) {
        SdkConfig.vConfig = vConfig;
    }

    public static boolean initialized = false;

    public static boolean isInitialized() {
        return initialized;
    }
}
