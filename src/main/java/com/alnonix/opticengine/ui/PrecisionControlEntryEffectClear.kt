package com.alnonix.opticengine.ui

import androidx.compose.runtime.DisposableEffectResult

// Clears the entry's effect on dispose, but only if it still holds this one.
internal class PrecisionControlEntryEffectClear(
    private val entry: PrecisionEntryState,
    private val effect: PrecisionEffect,
) : DisposableEffectResult {
    override fun dispose() {
        if (entry.effect === effect) entry.effect = null
    }
}
