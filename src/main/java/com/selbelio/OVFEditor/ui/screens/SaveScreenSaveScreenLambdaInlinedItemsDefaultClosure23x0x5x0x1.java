package com.selbelio.OVFEditor.ui.screens;

import kotlin.jvm.functions.Function1;

public final class SaveScreenSaveScreenLambdaInlinedItemsDefaultClosure23x0x5x0x1 implements Function1 {

    public static final SaveScreenSaveScreenLambdaInlinedItemsDefaultClosure23x0x5x0x1 INSTANCE = new SaveScreenSaveScreenLambdaInlinedItemsDefaultClosure23x0x5x0x1();

    @Override
    public Void invoke(Object item) {
        return null;
    }
}
