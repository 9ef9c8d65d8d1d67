package com.selbelio.OVFEditor.ui

import kotlin.jvm.functions.Function0

internal class OVFAppStoreUpdateDialogClosure2x1x1(val postpone: Function0<Unit>) : Function0<Unit> {
    override fun invoke() = later(postpone)
}
