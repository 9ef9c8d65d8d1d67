package com.selbelio.OVFEditor.library

import com.alnonix.fetchengine.MediaKind
import java.io.InputStream
import java.text.BreakIterator
import java.util.Locale

internal fun truncateLibraryLabel(value: String, maxCharacters: Int, maxBytes: Int): String {
    if (value.length <= maxCharacters && value.length <= maxBytes / 3) return value
    val boundaries = BreakIterator.getCharacterInstance(Locale.ROOT)
        .apply { setText(value) }
    var end = boundaries.first()
    var count = 0
    var bytes = maxBytes
    while (count < maxCharacters) {
        val next = boundaries.next()
        if (next == BreakIterator.DONE) return value.substring(0, end)
        val character = value.substring(end, next)
        val characterBytes = character.toByteArray().size
        if (characterBytes > bytes) break
        count += 1
        bytes -= characterBytes
        end = next
    }
    return value.substring(0, end)
}

/** One saved post or import: a group of [count] files, shown by its [cover]. */
data class LibraryEntry(
    val id: String,
    val sequence: Long,
    val title: String,
    val created: Long,
    val count: Int,
    val bytes: Long,
    val cover: LibraryFile,
)

/** One stored file of an entry, kept at [LibraryStore.filePath]. */
data class LibraryFile(
    val entryId: String,
    val id: String,
    val position: Int,
    val kind: MediaKind,
    val extension: String,
    val mime: String,
    val bytes: Long,
    // Timed GIFs are stored as videos; they are converted before playback.
    val isAnimatedGif: Boolean = kind == MediaKind.VIDEO && mime == "image/gif",
)

/** A source to copy into the library; [open] is called once, when the copy starts. */
class LibraryImport(val kind: MediaKind, val open: suspend () -> InputStream)

/**
 * Selected entries by sequence: the [ids] given, or, once everything was selected, every entry up
 * to [through] but the [excluded] ones. [memberIds] narrows the files of the entries, null for all.
 */
data class LibrarySelection(
    val ids: Set<Long> = emptySet(),
    val through: Long? = null,
    val excluded: Set<Long> = emptySet(),
    val memberIds: List<String>? = null,
) {
    fun contains(sequence: Long): Boolean =
        if (through != null) sequence <= through && sequence !in excluded else sequence in ids
}

enum class LibraryFailure { UNAVAILABLE, STORAGE, INVALID_MEDIA, MISSING_FILE, OFFLINE, SHARE, SHARE_LIMIT, PERMISSION }

data class TransferProgress(val completed: Long = 0L, val total: Long = 0L)

/** Temporary files found (and removed, when asked) in the app's caches. */
data class CacheReport(val files: Int, val bytes: Long)

/** What the app keeps on the device, and the space left there. */
data class StorageSnapshot(
    val entries: Long,
    val files: Long,
    val libraryBytes: Long,
    val temporaryBytes: Long,
    val availableBytes: Long,
)
