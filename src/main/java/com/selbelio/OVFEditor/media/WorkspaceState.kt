package com.selbelio.OVFEditor.media

import com.alnonix.fetchengine.FetchSelection
import com.alnonix.opticengine.codecs.CodecPictures
import com.selbelio.OVFEditor.library.LibraryEntry
import com.selbelio.OVFEditor.library.LibraryFile
import com.selbelio.OVFEditor.library.LibrarySelection
import com.selbelio.OVFEditor.library.LibraryStore
import com.selbelio.OVFEditor.library.LibraryTransfers
import com.selbelio.OVFEditor.library.TransferProgress
import com.selbelio.OVFEditor.services.PreparedShare
import com.selbelio.OVFEditor.services.ShareDestination
import com.selbelio.OVFEditor.services.ShareFailure
import com.selbelio.OVFEditor.services.SnapchatVideoParts

/** The work that the workspace's operation dialog runs. */
enum class MediaOperation { IMPORT, SHARE, EXPORT, DELETE, RENAME }

/** The Library page: loaded entries, the opened group and the selection. */
data class LibraryState(
    val loading: Boolean = true,
    val entries: List<LibraryEntry> = emptyList(),
    val hasMore: Boolean = false,
    val error: Throwable? = null,
    val counts: LibraryStore.Counts = LibraryStore.Counts(0L, 0L, 0L),
    /** The group whose [members] are shown, while one is open. */
    val group: LibraryEntry? = null,
    val members: List<LibraryFile> = emptyList(),
    val selecting: Boolean = false,
    val selection: LibrarySelection = LibrarySelection(),
    val selectedFiles: Long = 0L,
    /** The last finished change, told in the page's header. */
    val lastChange: MediaOperation? = null,
    val imported: Int = 0,
)

/** The running (or just finished) library operation. */
data class OperationState(
    val busy: Boolean = false,
    val kind: MediaOperation? = null,
    val progress: TransferProgress = TransferProgress(),
    /** The files are being recorded; the operation can no longer be cancelled. */
    val committing: Boolean = false,
    val completed: Boolean = false,
    val error: Throwable? = null,
    val exported: LibraryTransfers.SaveResult? = null,
    /** The selection whose share destination is being chosen. */
    val choosingShare: LibrarySelection? = null,
    val destination: ShareDestination? = null,
    val shared: PreparedShare? = null,
    val shareFailure: ShareFailure? = null,
    val pictures: CodecPictures? = null,
    val videoParts: SnapchatVideoParts? = null,
    val videoEncodingFraction: Float? = null,
)

/** The viewer: the files of one entry from the library, or one item of a link being saved. */
data class MediaPreview(
    val index: Int = 0,
    val library: List<LibraryFile> = emptyList(),
    val remote: FetchSelection? = null,
    val fromSave: Boolean = false,
)
