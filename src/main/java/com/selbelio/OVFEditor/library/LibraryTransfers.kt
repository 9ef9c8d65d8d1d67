/*
 * Moves media between the library and the outside world. Content URIs become LibraryImport sources
 * whose streams open only later; save gathers the selection through store.forSelected and copies
 * each file into the public Pictures or Movies folder; share copies the selection into a fresh
 * folder under the host cache and, for Snapchat, may re-render a single item through the optic
 * engine. copyCancellable deletes a partial target on failure or cancellation, and
 * withShareDirectory deletes the whole share folder if preparing it throws.
 */
package com.selbelio.OVFEditor.library

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import com.alnonix.fetchengine.MediaKind
import com.alnonix.opticengine.android.MediaAsset
import com.alnonix.opticengine.android.OpticEngine
import com.alnonix.opticengine.codecs.CodecPictures
import com.alnonix.opticengine.codecs.OpticMediaCodecs
import com.alnonix.opticengine.core.MediaEdits
import com.alnonix.opticengine.core.TrimRange
import com.alnonix.opticengine.core.TrimState
import com.selbelio.OVFEditor.editor.OVFEditorConfiguration
import com.selbelio.OVFEditor.services.ShareDestination
import com.selbelio.OVFEditor.services.SnapchatSharing
import com.selbelio.OVFEditor.services.SnapchatVideoParts
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/** Copies media into the library, out to the device's gallery and into share folders. */
class LibraryTransfers(
    val context: Context,
    private val store: LibraryStore,
    /** Asks which picture of a file with several to share with Snapchat. */
    private val choosePicture: suspend (CodecPictures) -> Int,
) {

    /**
     * After a cancellation, failed counts every file not saved, including ones never tried, e.g.
     * 10 files with 3 saved give failed 7.
     */
    class SaveResult(val saved: Long, val failed: Long, val cancelled: Boolean)

    /** A picked document or photo as a library import. */
    fun importSource(uri: Uri): LibraryImport {
        val resolver = context.contentResolver
        /**
         * Only a reported type starting with video/ marks a video; an unknown type falls back to
         * photo.
         */
        val kind = if (resolver.getType(uri)?.startsWith("video/") == true) MediaKind.VIDEO else MediaKind.PHOTO
        /**
         * The lambda opens the stream when run, not here: SecurityException becomes PERMISSION,
         * while an IOException or a null stream becomes MISSING_FILE.
         */
        return LibraryImport(kind) {
            try {
                resolver.openInputStream(uri)
            } catch (e: SecurityException) {
                throw LibraryException(LibraryFailure.PERMISSION)
            } catch (e: IOException) {
                null
            } ?: throw LibraryException(LibraryFailure.MISSING_FILE)
        }
    }

    /**
     * Saves the selected files into the public Pictures and Movies folders. A failed file is
     * counted and the next one goes on; [onSaved] hears of each file written.
     */
    suspend fun save(
        selection: LibrarySelection,
        progress: suspend (TransferProgress) -> Unit,
        videoProcessing: suspend (Boolean) -> Unit,
        onSaved: suspend (String) -> Unit,
    ): SaveResult {
        // The whole selection is gathered before copying so progress knows the total, e.g. 4 files
        // report 0/4, 1/4, 2/4, 3/4, then 4/4.
        val files = mutableListOf<Triple<LibraryEntry, LibraryFile, File>>()
        store.forSelected(selection) { entry, file, path -> files += Triple(entry, file, path) }
        var saved = 0L
        var failed = 0L
        for ((index, item) in files.withIndex()) {
            progress(TransferProgress(index.toLong(), files.size.toLong()))
            val (entry, file, path) = item
            try {
                // Each video is signalled with true before saving and false in finally, so the
                // signals pair up even when saving fails.
                if (file.kind == MediaKind.VIDEO) videoProcessing(true)
                saveOne(entry, file, path)
                saved += 1
                onSaved(file.id)
            } catch (e: CancellationException) {
                return SaveResult(saved, files.size - saved, true)
            } catch (e: Exception) {
                // Any other failure, LibraryException included, adds one failure and the loop goes
                // on with the next file.
                failed += 1
            } finally {
                // NonCancellable lets the stop signal run to completion even while the coroutine
                // is being cancelled.
                if (file.kind == MediaKind.VIDEO) withContext(NonCancellable) { videoProcessing(false) }
            }
        }
        progress(TransferProgress(files.size.toLong(), files.size.toLong()))
        return SaveResult(saved, failed, false)
    }

    /**
     * Copies the file under a dot-prefixed pending name first, then on the IO dispatcher renames
     * it to the first free title-based name and has it scanned.
     */
    private suspend fun saveOne(entry: LibraryEntry, media: LibraryFile, source: File) {
        // A missing source, or one whose length differs from the recorded bytes, fails before
        // anything is written.
        if (!source.isFile || source.length() != media.bytes) throw LibraryException(LibraryFailure.MISSING_FILE)
        // Videos go to Movies; photos and videos flagged as animated GIFs go to Pictures; both
        // under the FOLDER subfolder.
        @Suppress("DEPRECATION")
        val folder = File(
            Environment.getExternalStoragePublicDirectory(
                if (media.kind == MediaKind.VIDEO && !media.isAnimatedGif) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES,
            ),
            FOLDER,
        )
        // mkdirs returns false when it creates nothing, so the directory check first accepts an
        // existing folder.
        if (!folder.isDirectory && !folder.mkdirs()) throw LibraryException(LibraryFailure.STORAGE)
        val pending = File(folder, ".pending-${UUID.randomUUID()}.${media.extension}")
        try {
            copyCancellable(source, pending)
            // Group entries number members from 1, e.g. the first file of a three-file entry
            // titled Trip becomes Trip 1; a blank title uses FOLDER, and shareName caps the result
            // at 200.
            val title = shareName(entry.title.ifBlank { FOLDER } + if (entry.count > 1) " ${media.position + 1}" else "", 200)
            // The first name not yet on disk is taken: Trip 1.jpg, then Trip 1 (2).jpg, Trip 1
            // (3).jpg and so on.
            val output = generateSequence(1) { it + 1 }
                .map { File(folder, if (it == 1) "$title.${media.extension}" else "$title ($it).${media.extension}") }
                .first { !it.exists() }
            withContext(Dispatchers.IO) { LibraryTransfersSaveOnePublish(pending, output, this@LibraryTransfers, media)(this) }
        } finally {
            // After a successful rename the pending path no longer exists, so this only clears a
            // copy left by a failure or cancellation.
            pending.delete()
        }
    }

    /**
     * Copies the selected files into a new share folder, named `N-title.extension`. Snapchat takes
     * one JPEG or PNG photo or one MP4 video of at most five minutes: other media is rendered to fit,
     * a longer video in the part that [choosePart] picks.
     */
    suspend fun share(
        selection: LibrarySelection,
        destination: ShareDestination,
        choosePart: suspend (LibraryFile, SnapchatVideoParts) -> Int,
        onVideoProcessing: suspend (Boolean) -> Unit,
        onEncoding: (Float) -> Unit = {},
    ): SharedMedia = withShareDirectory(context) { directory ->
        val snapshots = mutableListOf<Pair<LibraryFile, File>>()
        // Each visited file is checked and copied into the share folder during the walk, so later
        // steps work only on the copies.
        store.forSelected(selection, LibraryTransfersShareSnapshotCopy(onVideoProcessing, context, snapshots, directory))
        if (snapshots.isEmpty()) throw LibraryException(LibraryFailure.MISSING_FILE)
        if (destination == ShareDestination.SNAPCHAT) {
            // Snapchat accepts a single item; two or more copies fail with SHARE_LIMIT.
            val (file, copy) = snapshots.singleOrNull() ?: throw LibraryException(LibraryFailure.SHARE_LIMIT)
            if (!fitsSnapchat(file, copy)) return@withShareDirectory renderForSnapchat(file, copy, directory, choosePart, onEncoding)
        }
        val types = snapshots.map { it.first.mime }.distinct()
        val mime = types.singleOrNull()
            ?: types.map { it.substringBefore('/') }.distinct().singleOrNull()?.let { "$it/*" }
            ?: "*/*"
        SharedMedia(context, snapshots.map { it.second }, mime, directory)
    }

    /**
     * JPEG and PNG always fit; an MP4 fits only within MAXIMUM_BYTES and with a reported duration
     * from 1 up to MAXIMUM_VIDEO_MILLIS milliseconds; a missing or unparsable duration does not
     * fit.
     */
    private fun fitsSnapchat(file: LibraryFile, copy: File): Boolean = when (file.mime) {
        "image/jpeg", "image/png" -> true
        "video/mp4" -> copy.length() <= SnapchatSharing.MAXIMUM_BYTES && MediaMetadataRetriever().run {
            // A RuntimeException from the retriever counts as not fitting, and release runs in
            // every case.
            try {
                setDataSource(copy.path)
                extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
                    ?.let { it in 1..SnapchatSharing.MAXIMUM_VIDEO_MILLIS } == true
            } catch (_: RuntimeException) {
                false
            } finally {
                release()
            }
        }
        else -> false
    }

    /** Renders [copy] through the optic engine with Snapchat's export options, in place of the copy. */
    private suspend fun renderForSnapchat(
        file: LibraryFile,
        copy: File,
        directory: File,
        choosePart: suspend (LibraryFile, SnapchatVideoParts) -> Int,
        onEncoding: (Float) -> Unit,
    ): SharedMedia {
        // The copy is moved aside so the rendered file can take its base name; the source is
        // deleted in finally whether rendering succeeds or not.
        val source = File(directory, ".source.${file.extension}")
        if (!copy.renameTo(source)) throw LibraryException(LibraryFailure.STORAGE)
        try {
            val engine = OpticEngine(context, OpticMediaCodecs(), choosePicture)
            engine.prepare(Uri.fromFile(source), OVFEditorConfiguration.make(context)).use { prepared ->
                val asset = prepared.asset
                // Only a video is trimmed: forRange splits the full duration into parts and
                // choosePart picks one; a null from forRange means no trim and the whole asset is
                // exported.
                val range = if (asset.kind == com.alnonix.opticengine.core.MediaKind.VIDEO) {
                    SnapchatVideoParts.forRange(TrimRange(0L, asset.durationMillis))?.let { parts -> parts.range(choosePart(file, parts)) }
                } else {
                    null
                }
                val edits = range?.let { MediaEdits(trim = TrimState(it.startMillis, it.endMillis)) } ?: MediaEdits()
                engine.export(prepared, edits, OVFEditorConfiguration.shareOptions(ShareDestination.SNAPCHAT), onEncoding).use { output ->
                    if (!SnapchatSharing.fitsSize(output)) throw LibraryException(LibraryFailure.SHARE_LIMIT)
                    // The result takes the copy's base name with the output's extension, e.g.
                    // 1-Trip with video/mp4 gives 1-Trip.mp4; returning inside use still closes
                    // output and prepared.
                    return SharedMedia(context, listOf(writeShareFile(output, directory, copy.nameWithoutExtension)), output.mimeType, directory)
                }
            }
        } finally {
            source.delete()
        }
    }

    companion object {
        private const val FOLDER = "OVFEditor"

        /** Stages an editor export for sharing. */
        suspend fun stageEditorShare(context: Context, asset: MediaAsset): SharedMedia =
            withShareDirectory(context, LibraryTransfersEditorShareStaging(context, asset))

        /** Runs [prepare] with a new share folder, removing the folder again if it fails. */
        suspend fun withShareDirectory(context: Context, prepare: suspend (File) -> SharedMedia): SharedMedia {
            // owned stays null until the folder exists, so a failure while creating it leaves
            // nothing to delete.
            val owned = AtomicReference<File?>(null)
            return try {
                withContext(Dispatchers.IO, LibraryTransfersShareDirectoryPrepare(context, prepare, owned))
            } catch (e: Throwable) {
                // Throwable includes cancellation, so cleanup runs under NonCancellable before the
                // original exception is rethrown; on success the folder is kept.
                withContext(Dispatchers.IO + NonCancellable, LibraryTransfersShareDirectoryCleanup(owned))
                throw e
            }
        }

        /** Writes [asset] into [directory] as [name] with the extension of its type. */
        suspend fun writeShareFile(asset: MediaAsset, directory: File, name: String): File {
            val file = File(directory, "$name.${extension(asset.mimeType)}")
            // The copy reads the retained lease's file, and use closes the lease once copying ends
            // or fails.
            asset.retain().use { lease -> copyCancellable(lease.file, file) }
            return file
        }

        /** A new, empty folder for one share under the host cache. */
        fun shareDirectory(context: Context): File {
            val directory = File(AppStorage.hostCache(context, true), "share/${UUID.randomUUID()}")
            // mkdirs also returns false for an existing folder, which fails with STORAGE too.
            if (!directory.mkdirs()) throw LibraryException(LibraryFailure.STORAGE)
            return directory
        }

        /** [title] as a file name of at most [available] characters and bytes. */
        fun shareName(title: String, available: Int): String {
            // Control characters, slash, backslash and : * ? " < > | become underscores, then
            // outer spaces and leading dots go, e.g. ' ..a/b ' becomes 'a_b'.
            val clean = title.map { if (it < ' ' || it in "/\\:*?\"<>|") '_' else it }.joinToString("").trim().trimStart('.')
            // A name left empty, such as '...', becomes _ before truncateLibraryLabel applies the
            // limit.
            return truncateLibraryLabel(clean.ifEmpty { "_" }, available, available)
        }

        /** Copies [source] to [target], stopping when the coroutine is cancelled. */
        suspend fun copyCancellable(source: File, target: File) = withContext(Dispatchers.IO) {
            try {
                source.inputStream().use { input -> target.outputStream().use { input.copyToCancellable(it) } }
            } catch (e: IOException) {
                // The partial target is removed; the error is STORAGE while the source still
                // exists and MISSING_FILE once it has gone.
                target.delete()
                throw LibraryException(if (source.isFile) LibraryFailure.STORAGE else LibraryFailure.MISSING_FILE)
            } catch (e: CancellationException) {
                target.delete()
                throw e
            }
        }

        /**
         * Other types use the subtype without parameters: video/mp4 gives mp4, audio/ogg;
         * codecs=opus gives ogg, and nothing after the slash gives bin.
         */
        private fun extension(mime: String) = when (mime) {
            "image/jpeg" -> "jpg"
            "image/png" -> "png"
            "image/gif" -> "gif"
            "image/webp" -> "webp"
            "image/heic" -> "heic"
            "video/quicktime" -> "mov"
            "video/webm" -> "webm"
            else -> mime.substringAfter('/').substringBefore(';').ifEmpty { "bin" }
        }
    }
}
