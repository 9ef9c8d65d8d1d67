package com.selbelio.OVFEditor.media

import com.selbelio.OVFEditor.editor.EditorState
import com.selbelio.OVFEditor.save.SaveState

/**
 * "The app is doing something": any save, any in-flight dialog operation, or any
 * unfinished editor work.
 */
internal class MediaWorkspaceBusyCheck : suspend (SaveState, OperationState, EditorState) -> Boolean {
    override suspend fun invoke(save: SaveState, operation: OperationState, editor: EditorState): Boolean =
        save.busy || operation.busy || editor.hasUnfinishedWork
}
