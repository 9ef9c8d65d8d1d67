/*
 * Wraps a WebView's current client in b when the chained c/g check returns true; b calls a(String)
 * on each navigation, which sends omid-native URLs to j.b and answers true.
 */
package com.iab.omid.library.bytedance2.webviewclient;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iab.omid.library.bytedance2.attestation.c;
import com.iab.omid.library.bytedance2.internal.g;
import com.iab.omid.library.bytedance2.internal.j;

public class a {
    /**
     * 装载Web视图桥：条件满足时用包装的 WebViewClient 替换原有的
     *
     * @param webView 安装目标
     */
    public static void a(WebView webView) {
        if (c.a(g.b().a()).b()) {
            WebViewClient delegate = webView.getWebViewClient();
            webView.setWebViewClient(new b(delegate));
        }
    }

    /**
     * 处理 omid-native 协议的url，交给 j.b 进行处理
     * @param url 待检查的地址
     * @return true 表示已处理、不由webview进行处理,false 表示交由webview进行处理
     *
     */
    public static boolean a(String url) {
        if (url != null && url.startsWith("omid-native")) {
            try {
                Uri uri = Uri.parse(url);
                // Strings like omid-nativex:y pass the prefix test but not this exact scheme
                // check, so they return false.
                if ("omid-native".equals(uri.getScheme())) {
                    j.b(uri);
                    return true;
                }
            } catch (Exception e) {}
        }
        return false;
    }
}
