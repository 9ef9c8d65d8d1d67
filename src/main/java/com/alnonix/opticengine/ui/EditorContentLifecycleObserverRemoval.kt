/*
 * Disposal handle for an effect: when the effect leaves composition or restarts, dispose detaches
 * the given observer from the given lifecycle.
 */
package com.alnonix.opticengine.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

class EditorContentLifecycleObserverRemoval(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(observer)
    }
}
