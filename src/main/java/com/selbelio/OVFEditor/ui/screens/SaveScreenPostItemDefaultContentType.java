/*
 * A content-type function that returns null for any post item, so all of them share the same null
 * type.
 */
package com.selbelio.OVFEditor.ui.screens;

import kotlin.jvm.functions.Function1;

public final class SaveScreenPostItemDefaultContentType implements Function1 {

    public static final SaveScreenPostItemDefaultContentType INSTANCE = new SaveScreenPostItemDefaultContentType();

    @Override
    public Void invoke(Object item) {
        return null;
    }
}
