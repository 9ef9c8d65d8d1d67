package com.selbelio.OVFEditor.ui

import kotlin.jvm.functions.Function0

/**
 * A callback that, when invoked, passes its postpone function to later.
 */
internal class StoreUpdateDialogLater(val postpone: Function0<Unit>) : Function0<Unit> {
    override fun invoke() = later(postpone)
}
