/*
 * Maps a lazy-list index to a content type by passing the file at that index to the wrapped
 * function. The Object overload unboxes a Number index and delegates.
 */
package com.selbelio.OVFEditor.ui.screens;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class SaveScreenReceiptFileItemContentType implements Function1 {

    final Function1 contentType;

    final List items;

    public SaveScreenReceiptFileItemContentType(Function1 contentType, List items) {
        this.contentType = contentType;
        this.items = items;
    }

    public final Object invoke(int index) {
        return this.contentType.invoke(this.items.get(index));
    }

    @Override
    public Object invoke(Object index) {
        return invoke(((Number) index).intValue());
    }
}
