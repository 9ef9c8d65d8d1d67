/*
 * A content-type function that returns null for any receipt file, so all files share the same null
 * type.
 */
package com.selbelio.OVFEditor.ui.screens;

import kotlin.jvm.functions.Function1;

public final class SaveScreenReceiptFileItemDefaultContentType implements Function1 {

    public static final SaveScreenReceiptFileItemDefaultContentType INSTANCE = new SaveScreenReceiptFileItemDefaultContentType();

    @Override
    public Void invoke(Object item) {
        return null;
    }
}
