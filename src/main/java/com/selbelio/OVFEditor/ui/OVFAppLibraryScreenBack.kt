/*
 * Defers a goBack call as a zero-argument Function0: the constructor captures all ten arguments,
 * and each invoke passes them unchanged.
 */
package com.selbelio.OVFEditor.ui

import androidx.compose.runtime.x
import androidx.compose.ui.focus.c
import androidx.compose.ui.platform.j

import com.selbelio.OVFEditor.media.MediaPreview
import com.selbelio.OVFEditor.media.MediaWorkspace

import java.util.ArrayList

import kotlin.jvm.functions.Function0

internal class OVFAppLibraryScreenBack(
    val idle: Boolean,
    val preview: MediaPreview?,
    val visitingSaveInput: Boolean,
    val focusManager: c,
    val keyboardVisible: Boolean,
    val keyboard: j?,
    val media: MediaWorkspace,
    val presentingUpdate: x<Boolean>,
    val visitedTabs: x<ArrayList<String>>,
    val inputFocused: x<Boolean>
) : Function0<Unit> {
    /**
     * Arguments go by position, so swapping the three Boolean or two x<Boolean> fields still
     * compiles but changes what goBack receives.
     */
    override fun invoke() = goBack(idle, preview, visitingSaveInput, focusManager, keyboardVisible, keyboard, media, presentingUpdate, visitedTabs, inputFocused)
}
