/*
 * Turns an item-to-key function into an index-to-key function: the index selects an item from the
 * held list, and the wrapped function gives that item's key.
 */
package com.selbelio.OVFEditor.ui.screens;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class SaveScreenTransferItemKey implements Function1 {

    final Function1 key;

    final List items;

    public SaveScreenTransferItemKey(Function1 key, List items) {
        this.key = key;
        this.items = items;
    }

    public final Object invoke(int index) {
        return this.key.invoke(this.items.get(index));
    }

    @Override
    public Object invoke(Object index) {
        // The boxed index must be a Number; its int value selects the list position.
        return invoke(((Number) index).intValue());
    }
}
