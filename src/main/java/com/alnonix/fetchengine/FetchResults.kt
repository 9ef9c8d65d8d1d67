package com.alnonix.fetchengine

import java.io.Closeable
import java.io.File
import java.net.URI
import java.util.Locale

enum class MediaKind { PHOTO, VIDEO }

/**
 * A resolved post. [requestedItemId] names the item the link pointed at;
 * [unverifiedRequestedItemId] is set instead when the page could not confirm which item it was.
 */
class FetchPost(
    val url: URI,
    val items: List<FetchMediaItem>,
    val requestedItemId: String? = null,
    val unverifiedRequestedItemId: String? = null,
    val title: String? = null,
) {
    override fun toString(): String = "FetchPost(items=${items.size})"
}

/** One photo or video of a post, with its downloadable variants (best first). */
class FetchMediaItem(
    val id: String,
    ordinal: Int,
    val kind: MediaKind,
    val variants: List<FetchVariant>,
    val thumbnail: MediaResource? = null,
    val title: String? = null,
) {
    /** 1-based place of the item in its post. */
    val position: Int = ordinal

    fun select(variantId: String): FetchSelection =
        FetchSelection(id, variants.firstOrNull { it.id == variantId } ?: fail(FetchErrorCode.INVALID_SELECTION), kind)

    override fun toString(): String = "FetchMediaItem($id)"
}

/** One variant of one item chosen for download. */
class FetchSelection(
    val itemId: String,
    val variant: FetchVariant,
    val kind: MediaKind,
) {
    override fun toString(): String = "FetchSelection($itemId)"
}

/** A downloaded file accepted by the validator, with its file type. */
data class ValidatedMedia(
    val kind: MediaKind,
    val extension: String,
    val mimeType: String,
)

/** Bytes received so far; [fraction] is known when the server gave the length. */
data class DownloadProgress(
    val bytesReceived: Long,
    val fraction: Double? = null,
)

data class BatchProgress(
    val itemId: String,
    val transfer: DownloadProgress,
)

/**
 * A downloaded, validated file. A file from [FetchEngine.download] is a lease: [close] deletes
 * it. Files of a [FetchBatch] belong to the batch and go when the batch is closed.
 */
class FetchedMedia internal constructor(
    val itemId: String,
    val file: File,
    val media: ValidatedMedia,
    private val release: () -> Unit = {},
) : Closeable {
    override fun close() = release()

    override fun toString(): String = "FetchedMedia($itemId)"
}

/** An item of a batch that failed, with its error. */
class FetchItemFailure(
    val itemId: String,
    val error: FetchException,
)

/**
 * The result of one [FetchBatch.run]: every file the batch holds so far, the failures of this
 * run and the items still to download.
 */
class BatchOutcome internal constructor(
    val completed: List<FetchedMedia>,
    val failures: List<FetchItemFailure>,
    val pendingItemIds: List<String>,
) : Closeable {
    val isComplete: Boolean get() = pendingItemIds.isEmpty()

    /** The files stay with their batch; an outcome holds nothing of its own to release. */
    override fun close() = Unit
}

/** A batch that ended with items not downloaded. */
class FetchBatchFailure(
    val failures: List<FetchItemFailure>,
    val pendingItemIds: List<String>,
    val totalItems: Int,
) : Exception("FetchBatchFailure"), FetchLocalizedError {
    override fun localizedMessage(locale: Locale): String =
        failures.firstOrNull()?.error?.localizedMessage(locale)
            ?: FetchLocalization.text(FetchErrorCode.INCOMPLETE_FILE.messageKey, locale)
}

/** Inspection or clean-up of temporary sessions: bytes in all, stale bytes, bytes freed. */
data class TemporaryStorageReport(
    val totalBytes: Long = 0,
    val staleBytes: Long = 0,
    val reclaimedBytes: Long = 0,
    val skippedSessions: Int = 0,
    val cleanedSessions: Int = 0,
)
