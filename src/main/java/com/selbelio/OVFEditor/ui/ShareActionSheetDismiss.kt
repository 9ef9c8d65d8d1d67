/*
 * Wraps the closing and choice states as a one-argument callable that dismisses the share action
 * sheet and passes the given value along.
 */
package com.selbelio.OVFEditor.ui

import androidx.compose.runtime.MutableState

import java.io.Serializable

internal class ShareActionSheetDismiss(
    private val closing: MutableState<Boolean>,
    private val choice: MutableState<out Serializable?>,
) : (Serializable?) -> Unit {
    override fun invoke(value: Serializable?) {
        dismissShareActionSheet(closing, choice, value)
    }
}
