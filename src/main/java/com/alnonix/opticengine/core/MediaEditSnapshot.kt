/*
 * Holds an editing session as immutable state: committed edits, an optional pending edit that
 * visible shows in place of committed, and undo/redo stacks that stay locked while editing.
 * transforms and fromTransforms map it to and from an EditSnapshot holding only each edit's
 * transform.
 */
package com.alnonix.opticengine.core

/** Operation history: committed edits, an optional pending edit with its active tool, and undo/redo stacks. */
data class MediaEditSnapshot(
    val version: Int = 1,
    val committed: MediaEdits = MediaEdits(),
    val pending: MediaEdits? = null,
    val activeTool: EditorTool? = null,
    val undo: List<MediaEdits> = emptyList(),
    val redo: List<MediaEdits> = emptyList(),
) {
    init {
        require(version == 1)
        // A pending edit and its active tool come and go together, so both are null or both are
        // set.
        require((pending == null) == (activeTool == null))
        require(undo.size <= 1_000 && redo.size <= 1_000)
    }

    val visible: MediaEdits
        get() = pending ?: committed

    val isEditing: Boolean
        get() = pending != null

    val canUndo: Boolean
        get() = !isEditing && undo.isNotEmpty()

    val canRedo: Boolean
        get() = !isEditing && redo.isNotEmpty()

    /**
     * Because && binds tighter than ||, this is true when committed is not the identity, or when a
     * pending edit exists and differs from committed.
     */
    val hasChanges: Boolean
        get() = !committed.isIdentity || pending != null && pending != committed

    fun transforms(): EditSnapshot = EditSnapshot(
        committed = committed.transform,
        pending = pending?.transform,
        undo = undo.map { it.transform },
        redo = redo.map { it.transform },
    )

    companion object {
        // Any pending transform is paired with EditorTool.TRANSFORM to satisfy the pairing check
        // in init, so the original activeTool does not survive a round trip through transforms.
        fun fromTransforms(snapshot: EditSnapshot): MediaEditSnapshot = MediaEditSnapshot(
            committed = MediaEdits(snapshot.committed),
            pending = snapshot.pending?.let(::MediaEdits),
            activeTool = if (snapshot.pending == null) null else EditorTool.TRANSFORM,
            undo = snapshot.undo.map(::MediaEdits),
            redo = snapshot.redo.map(::MediaEdits),
        )
    }
}
