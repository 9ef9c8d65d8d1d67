package com.selbelio.OVFEditor.save

import com.alnonix.fetchengine.DownloadProgress
import com.alnonix.fetchengine.FetchPost
import com.selbelio.OVFEditor.library.LibraryStore

/** Where a save from a link stands. */
enum class SaveStage {
    INPUT,
    RESOLVING,
    READY,
    DOWNLOADING,
    COMMITTING,
    RETRY,
    SAVED,
}

/** Why a running save stopped without an error. */
enum class SaveNotice {
    STOPPED,
    BACKGROUND,
}

data class SaveState(
    val input: String = "",
    val stage: SaveStage = SaveStage.INPUT,
    val error: Throwable? = null,
    val notice: SaveNotice? = null,
    val post: FetchPost? = null,
    val selected: Set<String> = emptySet(),
    val variants: Map<String, String> = emptyMap(),
    val generation: Int = 0,
    val progress: Map<String, DownloadProgress> = emptyMap(),
    val completed: Set<String> = emptySet(),
    val failed: Set<String> = emptySet(),
    val saved: LibraryStore.Added? = null,
) {
    val busy: Boolean
        get() = stage == SaveStage.RESOLVING || stage == SaveStage.DOWNLOADING ||
            stage == SaveStage.COMMITTING

    val canSelect: Boolean
        get() = post != null && (stage == SaveStage.READY || stage == SaveStage.RETRY)
}
