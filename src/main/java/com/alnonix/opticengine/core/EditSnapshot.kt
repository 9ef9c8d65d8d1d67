/*
 * Holds an editing state: a committed transform, an optional pending one, and undo and redo lists.
 */
package com.alnonix.opticengine.core

public data class EditSnapshot(
    val version: Int = 1, val committed: TransformState = TransformState.Identity,
    val pending: TransformState? = null, val undo: List<TransformState> = emptyList(),
    val redo: List<TransformState> = emptyList(),
) {
    /**
     * Throws IllegalArgumentException unless version is 1 and each list has at most 1,000 entries.
     */
    init { require(version == 1 && undo.size <= 1_000 && redo.size <= 1_000) }
    public val visible: TransformState get() = pending ?: committed
    public val isEditing: Boolean get() = pending != null
    /**
     * While a pending edit exists, neither undo nor redo is offered.
     */
    public val canUndo: Boolean get() = pending == null && undo.isNotEmpty()
    public val canRedo: Boolean get() = pending == null && redo.isNotEmpty()
    /**
     * Since && binds tighter than ||, this is true for a non-identity committed state or a pending
     * state different from it.
     */
    public val hasChanges: Boolean get() = !committed.isIdentity || pending != null && pending != committed
}
