/*
 * Wraps a context so that the window service is the only lookup it answers itself, with the given
 * window's manager. Every other system service name is passed through super to the wrapped context
 * unchanged.
 */
package com.selbelio.OVFEditor.ui.components

import android.content.Context
import android.content.ContextWrapper
import android.view.Window

// Answers window service lookups with the given window's manager.
class VideoPreviewControlsContext internal constructor(
    context: Context,
    private val window: Window,
) : ContextWrapper(context) {
    override fun getSystemService(name: String): Any? = if (name == Context.WINDOW_SERVICE) {
        window.windowManager
    } else {
        super.getSystemService(name)
    }
}
