/*
 * Provides one shared function that gives null as the content type for any item, ignoring the
 * item.
 */
package com.selbelio.OVFEditor.ui.screens;

import kotlin.jvm.functions.Function1;

public final class SaveScreenTransferItemDefaultContentType implements Function1 {

    public static final SaveScreenTransferItemDefaultContentType INSTANCE = new SaveScreenTransferItemDefaultContentType();

    @Override
    public Void invoke(Object item) {
        return null;
    }
}
