/*
 * Wraps the output's size check as a suspend function of a scope. The scope is unused, and the
 * answer comes from SnapchatSharing.fitsSize.
 */
package com.selbelio.OVFEditor.editor

import com.alnonix.opticengine.android.MediaAsset
import com.selbelio.OVFEditor.services.SnapchatSharing
import kotlinx.coroutines.CoroutineScope

internal class EditorControllerSnapchatSizeCheck(private val output: MediaAsset) :
    suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(coroutineScope: CoroutineScope): Boolean = SnapchatSharing.fitsSize(output)
}
