package com.selbelio.OVFEditor.ui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * A disposal result that removes observer from owner's lifecycle, so it receives no more lifecycle
 * events after its effect is disposed.
 */
class PreviewPageLifecycleObserverRemoval(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
