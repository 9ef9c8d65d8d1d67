/*
 * Stores photos and videos as entries with ordered files, keeping rows in SQLite and bytes in
 * per-entry folders. All database work goes through locked. locked opens the database on first
 * use, finishes pending folder deletions, and turns SQLException into UNAVAILABLE. add copies
 * sources into a private working folder outside the lock and sniffs each file's type. Under the
 * lock, it hands that folder and a JSON manifest to LibraryStoreAddCommit. Its finally step
 * removes the working folder and any moved folder left without a row. Reads page through entries
 * by seq or by bytes, each joined to the file at position 0 as its cover.
 */
package com.selbelio.OVFEditor.library

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DefaultDatabaseErrorHandler
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import com.alnonix.fetchengine.MediaKind
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * The library: entries and their files in `library.sqlite` (version 2), the files under
 * `files/library/<entry>/<file>.<extension>`. Every access runs on the IO dispatcher under one lock.
 */
class LibraryStore(context: Context) {
    /**
     * Entry folders and the .incoming working area both live here; entryDirectory and filePath
     * build every path inside it.
     */
    private val root = File(context.filesDir, "library")
    /**
     * The helper gets this store so that its version 1 to 2 upgrade can resolve file paths and
     * test GIFs.
     */
    private val helper = LibraryDatabaseHelper("library.sqlite", this, context, DefaultDatabaseErrorHandler())
    /**
     * Mutex is not reentrant. Code already inside locked must use the db it was given rather than
     * call locked again.
     */
    private val lock = Mutex()
    /**
     * Set on the first locked call, and read or written only while holding lock.
     */
    private var opened: SQLiteDatabase? = null

    /** Raised after every change of the library. */
    val revision = MutableStateFlow(0L)
    /**
     * Observers collect this read-only view; writers such as rename bump revision.
     */
    val changes: StateFlow<Long> = revision.asStateFlow()

    /** The entry a save or import made, and how many files it holds. */
    class Added(val entryId: String, val count: Int)
    /**
     * hasMore is true when the query found at least one row beyond those in entries.
     */
    class Page(val entries: List<LibraryEntry>, val hasMore: Boolean)
    class Counts(val entries: Long, val files: Long, val bytes: Long)

    /**
     * Switches to IO before taking the lock, so blocking SQLite work never runs on the caller's
     * dispatcher. The first call opens the writable database, creating or upgrading it. It then
     * finishes pending deletions before block sees the db. Only SQLException becomes UNAVAILABLE;
     * other exceptions pass through.
     */
    private suspend fun <T> locked(block: suspend (SQLiteDatabase) -> T): T = withContext(Dispatchers.IO) {
        lock.withLock {
            try {
                val db = opened ?: helper.writableDatabase.also {
                    opened = it
                    finishAllDeletions(it)
                }
                block(db)
            } catch (e: SQLException) {
                throw LibraryException(LibraryFailure.UNAVAILABLE)
            }
        }
    }

    /**
     * Copies [sources] into a new entry named [title]. The entry takes [operationId] as its id, so
     * adding again with the same id returns the entry saved before instead of a second copy.
     */
    suspend fun add(
        sources: List<LibraryImport>,
        operationId: String,
        title: String,
        progress: suspend (TransferProgress) -> Unit = {},
        committing: suspend () -> Unit = {},
    ): Added {
        // An empty source list is refused before any folder is made.
        if (sources.isEmpty()) throw LibraryException(LibraryFailure.INVALID_MEDIA)
        // If an entry with this operation id is already recorded, its stored count is returned
        // without copying anything.
        locked { db -> existing(db, operationId) }?.let { return Added(operationId, it) }
        // Runs before the try. An operation id that is not a safe name throws MISSING_FILE here,
        // and nothing is copied or cleaned up.
        val destination = entryDirectory(operationId)
        // Each call copies into its own random folder under .incoming, so concurrent adds never
        // share working files.
        val working = File(root, ".incoming/${UUID.randomUUID()}")
        // The finally block treats true as files having reached destination. It then removes them
        // when no entry row exists.
        val moved = AtomicReference<Boolean?>(null)
        try {
            val files = JSONArray()
            var bytes = 0L
            // Copying runs on IO but outside lock, so long transfers do not hold up other library
            // calls.
            withContext(Dispatchers.IO) {
                if (!working.mkdirs()) throw LibraryException(LibraryFailure.STORAGE)
                sources.forEachIndexed { position, source ->
                    progress(TransferProgress(position.toLong(), sources.size.toLong()))
                    // The random id names the file on disk and becomes its media row's primary
                    // key.
                    val id = UUID.randomUUID().toString()
                    // Bytes go to a .part file first. It is renamed once sniff has found the type,
                    // so the extension comes from the content.
                    val part = File(working, "$id.part")
                    try {
                        // IOException from opening, reading or writing fails the whole add as
                        // STORAGE.
                        source.open().use { input -> part.outputStream().use { input.copyToCancellable(it) } }
                    } catch (e: IOException) {
                        throw LibraryException(LibraryFailure.STORAGE)
                    }
                    // Unrecognised content, or a file of fewer than 12 bytes, fails the whole add
                    // with INVALID_MEDIA.
                    val type = sniff(part) ?: throw LibraryException(LibraryFailure.INVALID_MEDIA)
                    val kind = when {
                        // A GIF is a video when the source says so, or when a second image follows
                        // a nonzero delay. For example, two frames with delay 10 give VIDEO, while
                        // a single frame stays PHOTO.
                        type.second == "image/gif" -> if (source.kind == MediaKind.VIDEO || isTimedGif(part)) MediaKind.VIDEO else MediaKind.PHOTO
                        type.second.startsWith("video/") -> MediaKind.VIDEO
                        else -> MediaKind.PHOTO
                    }
                    if (!part.renameTo(File(working, "$id.${type.first}"))) throw LibraryException(LibraryFailure.STORAGE)
                    // The length is read after the rename, and bytes sums these lengths into the
                    // entry's total.
                    val length = File(working, "$id.${type.first}").length()
                    bytes += length
                    // position is the source's index, so the files keep the order of sources.
                    files.put(
                        JSONObject().put("id", id).put("position", position).put("kind", kind.name)
                            .put("extension", type.first).put("mime", type.second).put("bytes", length),
                    )
                }
            }
            // created is wall-clock milliseconds at the moment the manifest is built.
            val manifest = JSONObject().put("id", operationId).put("title", limitTitle(title))
                .put("created", System.currentTimeMillis()).put("bytes", bytes).put("files", files)
            // Checked again under the lock, because another add with the same id may have
            // committed meanwhile. In that case nothing is recorded, and the finally block drops
            // this copy.
            locked { db ->
                existing(db, operationId)?.let { return@locked }
                coroutineScope {
                    // Receives committing, the working and destination folders, moved, the open
                    // db, the manifest, progress and sources, and runs in this coroutine scope
                    // while the lock is held.
                    LibraryStoreAddCommit(committing, working, destination, moved, this@LibraryStore, db, manifest, progress, sources)(this)
                }
            }
            // Falls back to the number of sources when no row is found.
            return Added(operationId, locked { db -> existing(db, operationId) } ?: sources.size)
        } catch (e: CancellationException) {
            throw e
        } catch (e: LibraryException) {
            throw e
        } catch (e: Exception) {
            throw LibraryException(LibraryFailure.STORAGE)
        } finally {
            // NonCancellable lets cleanup, including the locked lookup, finish even when the add
            // was cancelled.
            withContext(Dispatchers.IO + kotlinx.coroutines.NonCancellable) {
                working.deleteRecursively()
                // Files moved into place but not recorded are removed again.
                if (moved.get() == true && locked { db -> existing(db, operationId) } == null) {
                    destination.deleteRecursively()
                }
            }
        }
    }

    /**
     * Returns the stored file count for the entry id, or null when no such entry exists.
     */
    private fun existing(db: SQLiteDatabase, id: String): Int? =
        db.rawQuery("SELECT count FROM entries WHERE id=?", arrayOf(id)).use { if (it.moveToFirst()) it.getInt(0) else null }

    /** Records the entry and its files described by [manifest]. */
    internal fun insertManifest(db: SQLiteDatabase, manifest: JSONObject) {
        val files = manifest.getJSONArray("files")
        // Entry and media rows are written in one transaction. A failing insert, such as a
        // duplicate id or a repeated position within the entry, leaves none of them.
        db.beginTransaction()
        try {
            db.insertOrThrow("entries", null, ContentValues().apply {
                put("id", manifest.getString("id"))
                put("title", manifest.getString("title"))
                put("created", manifest.getLong("created"))
                // count comes from the length of the manifest's file array.
                put("count", files.length())
                put("bytes", manifest.getLong("bytes"))
            })
            for (index in 0 until files.length()) {
                val file = files.getJSONObject(index)
                db.insertOrThrow("media", null, ContentValues().apply {
                    put("id", file.getString("id"))
                    put("entry", manifest.getString("id"))
                    put("position", file.getInt("position"))
                    put("kind", file.getString("kind"))
                    put("extension", file.getString("extension"))
                    put("mime", file.getString("mime"))
                    put("bytes", file.getLong("bytes"))
                })
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /** Removes the selected entries; returns the revision before the change. */
    suspend fun delete(selection: LibrarySelection): Long = locked { db ->
        coroutineScope { LibraryStoreDeleteSelection(db, this@LibraryStore, selection)(this) }
    }

    /** Deletes the files of the entries listed for deletion, then their rows in `deleting`. */
    internal fun finishAllDeletions(db: SQLiteDatabase) {
        // Ids are collected into a list first, so rows are deleted after the cursor is closed.
        val ids = db.rawQuery("SELECT id FROM deleting", null).use { cursor ->
            buildList { while (cursor.moveToNext()) add(cursor.getString(0)) }
        }
        ids.forEach { id ->
            val directory = try {
                entryDirectory(id)
            } catch (_: LibraryException) {
                null
            }
            // A row is cleared when its id cannot name a folder, or when deleteRecursively reports
            // success. Otherwise the id stays and is tried again on the next database open.
            if (directory == null || directory.deleteRecursively()) db.delete("deleting", "id=?", arrayOf(id))
        }
    }

    /** Calls [action] with each selected entry, newest first. */
    internal suspend fun forEntries(db: SQLiteDatabase, selection: LibrarySelection, action: suspend (LibraryEntry) -> Unit) {
        // A through selection takes every entry with seq up to through, minus the excluded ones.
        // An explicit selection queries its ids in groups of 500, keeping each query's
        // placeholders at 500 or fewer.
        val entries = if (selection.through != null) {
            query(db, "e.seq<=? ORDER BY e.seq DESC", arrayOf(selection.through.toString()))
                .filter { it.sequence !in selection.excluded }
        } else {
            selection.ids.chunked(500).flatMap { part ->
                query(db, "e.seq IN (${part.joinToString(",") { "?" }}) ORDER BY e.seq DESC", part.map { it.toString() }.toTypedArray())
            }
        }
        // The entries are read in full before action runs on any of them.
        entries.forEach { action(it) }
    }

    /** Calls [action] with each selected file, its entry and where it is kept. */
    suspend fun forSelected(selection: LibrarySelection, action: suspend (LibraryEntry, LibraryFile, File) -> Unit) = locked { db ->
        coroutineScope { forEntries(db, selection, LibraryStoreSelectedFileVisitor(this@LibraryStore, db, this, selection, action)) }
    }

    /**
     * Takes the db from locked, and returns the entry's files ordered by position.
     */
    internal fun filesLocked(db: SQLiteDatabase, entryId: String): List<LibraryFile> =
        db.rawQuery(
            "SELECT entry,id,position,kind,extension,mime,bytes FROM media WHERE entry=? ORDER BY position",
            arrayOf(entryId),
        ).use { cursor -> buildList { while (cursor.moveToNext()) add(file(cursor, 0)) } }

    suspend fun files(entryId: String): List<LibraryFile> = locked { db -> filesLocked(db, entryId) }

    /**
     * An id or extension that is empty, "." or "..", or contains a slash or backslash throws
     * MISSING_FILE. That keeps each part a single name within the entry folder.
     */
    fun filePath(file: LibraryFile): File {
        if (!safeName(file.id) || !safeName(file.extension)) throw LibraryException(LibraryFailure.MISSING_FILE)
        return File(entryDirectory(file.entryId), "${file.id}.${file.extension}")
    }

    private fun entryDirectory(id: String): File {
        if (!safeName(id)) throw LibraryException(LibraryFailure.MISSING_FILE)
        return File(root, id)
    }

    private fun safeName(value: String) = value.isNotEmpty() && value != "." && value != ".." && '/' !in value && '\\' !in value

    /** Whether [file] is a GIF of more than one frame with a delay between them. */
    fun isTimedGif(file: File): Boolean = try {
        // A file that cannot be opened, or that ends early (the EOFException from readFully or
        // readUnsignedByte is an IOException), counts as not timed.
        RandomAccessFile(file, "r").use { gif -> timedGif(gif) }
    } catch (_: IOException) {
        false
    }

    private fun timedGif(gif: RandomAccessFile): Boolean {
        val header = ByteArray(6).also { gif.readFully(it) }.toString(Charsets.ISO_8859_1)
        if (header != "GIF87a" && header != "GIF89a") return false
        // Skips the logical screen width and height, two bytes each, to reach the packed flags.
        gif.skipBytes(4)
        val flags = gif.readUnsignedByte()
        // Skips the background colour index and the pixel aspect ratio.
        gif.skipBytes(2)
        // With flag 0x80 set, the global colour table holds 2^(n+1) RGB triples, where n is the
        // low three bits. For example, n = 7 gives 256 × 3 = 768 bytes.
        if (flags and 0x80 != 0) gif.skipBytes(3 * (1 shl ((flags and 7) + 1)))
        var frames = 0
        var delayed = false
        while (true) {
            // Dispatches on the block introducer: 0x21 is an extension and 0x2C an image. Any
            // other byte, including the 0x3B trailer, ends the scan with false.
            when (gif.readUnsignedByte()) {
                0x21 -> {
                    val label = gif.readUnsignedByte()
                    // In a graphic control extension, bytes 1 and 2 of the block hold the delay,
                    // low byte first. For example, 0x0A 0x00 is delay 10, and any nonzero delay
                    // sets delayed.
                    if (label == 0xF9) {
                        val size = gif.readUnsignedByte()
                        val block = ByteArray(size).also { gif.readFully(it) }
                        if (size >= 3 && ((block[1].toInt() and 0xFF) or ((block[2].toInt() and 0xFF) shl 8)) > 0) delayed = true
                    }
                    // For a graphic control block this only reads the terminator; for other
                    // extensions it skips all their data sub-blocks.
                    skipSubBlocks(gif)
                }
                0x2C -> {
                    frames += 1
                    // Checked at each image descriptor, so a delay seen before the second or any
                    // later image makes the file timed.
                    if (frames > 1 && delayed) return true
                    // Skips left, top, width and height, two bytes each, to reach the image's
                    // packed flags.
                    gif.skipBytes(8)
                    val image = gif.readUnsignedByte()
                    if (image and 0x80 != 0) gif.skipBytes(3 * (1 shl ((image and 7) + 1)))
                    // Skips the LZW minimum code size byte ahead of the image data sub-blocks.
                    gif.skipBytes(1)
                    skipSubBlocks(gif)
                }
                else -> return false
            }
        }
    }

    private fun skipSubBlocks(gif: RandomAccessFile) {
        while (true) {
            // Each sub-block begins with its length, and a zero length ends the chain.
            val size = gif.readUnsignedByte()
            if (size == 0) return
            gif.skipBytes(size)
        }
    }

    /** The number of files in the selection. */
    suspend fun selectedCount(selection: LibrarySelection): Long = locked { db ->
        val count = AtomicReference<Long?>(null)
        // If the visitor never fills count, as with an empty selection, the result is 0.
        forEntries(db, selection, LibraryStoreSelectedCountAdder(count, selection, this, db))
        count.get() ?: 0L
    }

    /**
     * Only entries with a file at position 0 can be found, because query inner-joins that cover
     * file.
     */
    suspend fun entry(id: String): LibraryEntry? = locked { db -> query(db, "e.id=?", arrayOf(id)).firstOrNull() }

    /** A page of entries, newest first, after [after]. */
    suspend fun entries(after: LibraryEntry? = null): Page = locked { db ->
        page(db, if (after == null) "1 ORDER BY e.seq DESC" else "e.seq<? ORDER BY e.seq DESC", after?.let { arrayOf(it.sequence.toString()) })
    }

    /** A page of entries, largest first, after [after]. */
    suspend fun largest(after: LibraryEntry? = null): Page = locked { db ->
        page(
            db,
            if (after == null) "1 ORDER BY e.bytes DESC, e.seq DESC" else "(e.bytes<? OR (e.bytes=? AND e.seq<?)) ORDER BY e.bytes DESC, e.seq DESC",
            after?.let { arrayOf(it.bytes.toString(), it.bytes.toString(), it.sequence.toString()) },
        )
    }

    /** The file count of each of the entries [sequences] that still exist. */
    suspend fun entryFileCounts(sequences: Set<Long>): Map<Long, Int> = locked { db ->
        val counts = mutableMapOf<Long, Int>()
        // The sequences become an explicit selection, so entries that no longer exist are simply
        // absent from the map.
        forEntries(db, LibrarySelection(sequences), LibraryStoreEntryFileCountCollector(counts))
        counts
    }

    suspend fun counts(): Counts = locked { db ->
        db.rawQuery("SELECT COUNT(*),COALESCE(SUM(count),0),COALESCE(SUM(bytes),0) FROM entries", null).use {
            // An aggregate query always yields one row, and COALESCE turns the sums of an empty
            // library into 0.
            it.moveToFirst()
            Counts(it.getLong(0), it.getLong(1), it.getLong(2))
        }
    }

    suspend fun rename(entry: LibraryEntry, title: String) = locked { db ->
        val values = ContentValues().apply { put("title", limitTitle(title.trim())) }
        // When no row is updated the entry is gone, and MISSING_FILE is thrown.
        if (db.update("entries", values, "id=?", arrayOf(entry.id)) == 0) throw LibraryException(LibraryFailure.MISSING_FILE)
        revision.value += 1
    }

    private fun page(db: SQLiteDatabase, where: String, arguments: Array<String>?): Page {
        // Asks for one row more than PAGE; that extra row only sets hasMore. For example, 31 rows
        // give 30 entries with hasMore true.
        val rows = query(db, "$where LIMIT ${PAGE + 1}", arguments)
        return Page(rows.take(PAGE), rows.size > PAGE)
    }

    /**
     * where is spliced into the SQL text, so callers pass fixed clause text and bind every value
     * through arguments. The join picks each entry's media row at position 0 as its cover: columns
     * 0–6 are that file, and columns 7–11 are the entry.
     */
    private fun query(db: SQLiteDatabase, where: String, arguments: Array<String>?): List<LibraryEntry> =
        db.rawQuery(
            "SELECT m.entry,m.id,m.position,m.kind,m.extension,m.mime,m.bytes,e.seq,e.title,e.created,e.count,e.bytes " +
                "FROM entries e JOIN media m ON m.entry=e.id AND m.position=0 WHERE $where",
            arguments,
        ).use { cursor ->
            buildList {
                while (cursor.moveToNext()) {
                    val cover = file(cursor, 0)
                    add(LibraryEntry(cover.entryId, cursor.getLong(7), cursor.getString(8), cursor.getLong(9), cursor.getInt(10), cursor.getLong(11), cover))
                }
            }
        }

    /**
     * Reads seven consecutive columns starting at from. An unknown kind string makes
     * MediaKind.valueOf throw IllegalArgumentException.
     */
    private fun file(cursor: Cursor, from: Int) = LibraryFile(
        cursor.getString(from),
        cursor.getString(from + 1),
        cursor.getInt(from + 2),
        MediaKind.valueOf(cursor.getString(from + 3)),
        cursor.getString(from + 4),
        cursor.getString(from + 5),
        cursor.getLong(from + 6),
    )

    companion object {
        private const val PAGE = 30

        fun limitTitle(value: String): String = truncateLibraryLabel(value, 120, 480)

        /** Extension and MIME type of a photo or video, read from its first bytes. */
        internal fun sniff(file: File): Pair<String, String>? {
            // Fills at most 32 bytes with a single read. An empty file returns -1, which like any
            // count under 12 gives null.
            val head = ByteArray(32)
            val read = file.inputStream().use { it.read(head) }
            if (read < 12) return null
            fun ascii(from: Int, length: Int) = String(head, from, length, Charsets.ISO_8859_1)
            return when {
                // The checks run in order, and the first matching signature wins.
                head[0] == 0xFF.toByte() && head[1] == 0xD8.toByte() -> "jpg" to "image/jpeg"
                ascii(1, 3) == "PNG" && head[0] == 0x89.toByte() -> "png" to "image/png"
                ascii(0, 4) == "GIF8" -> "gif" to "image/gif"
                ascii(0, 4) == "RIFF" && ascii(8, 4) == "WEBP" -> "webp" to "image/webp"
                ascii(0, 2) == "BM" -> "bmp" to "image/bmp"
                // Accepts both the little-endian and the big-endian TIFF byte-order mark.
                ascii(0, 4) == "II*\u0000" || ascii(0, 4) == "MM\u0000*" -> "tiff" to "image/tiff"
                head[0] == 0x1A.toByte() && head[1] == 0x45.toByte() && head[2] == 0xDF.toByte() && head[3] == 0xA3.toByte() -> "webm" to "video/webm"
                // An ftyp box at offset 4 marks an ISO base media file. Its brand at offset 8
                // picks HEIC, AVIF or QuickTime, and any other brand is treated as MP4.
                ascii(4, 4) == "ftyp" -> when (ascii(8, 4)) {
                    "heic", "heix", "mif1", "msf1", "heim", "heis" -> "heic" to "image/heic"
                    "avif", "avis" -> "avif" to "image/avif"
                    "qt  " -> "mov" to "video/quicktime"
                    else -> "mp4" to "video/mp4"
                }
                else -> null
            }
        }
    }
}

/** Copies like [java.io.InputStream.copyTo], stopping when the coroutine is cancelled. */
internal suspend fun java.io.InputStream.copyToCancellable(output: java.io.OutputStream): Long {
    val buffer = ByteArray(64 * 1024)
    var total = 0L
    while (true) {
        // Checked before every read, so a cancelled coroutine stops within one 64 KiB chunk by
        // throwing CancellationException.
        kotlinx.coroutines.currentCoroutineContext().ensureActive()
        val read = read(buffer)
        // At end of stream the total number of bytes written is returned.
        if (read < 0) return total
        output.write(buffer, 0, read)
        total += read
    }
}
