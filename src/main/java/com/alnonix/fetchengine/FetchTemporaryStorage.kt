/*
 * Reports on, and optionally deletes, session directories under a root folder that carry a
 * matching name and owner marker. `inspect` and `clean` both go through `run`, which checks the
 * root on the IO dispatcher and maps any `IOException` to a storage error. Each scan runs inside
 * `coordinated`, which holds an in-process lock and an OS file lock on the root at once.
 * `maintain` then walks the sessions, sizing each with `bytes`. Directories registered through
 * `registerSession` are counted in the total but are never treated as stale.
 */
package com.alnonix.fetchengine

import java.io.File
import java.io.IOException
import java.nio.channels.FileChannel
import java.nio.channels.OverlappingFileLockException
import java.nio.file.FileVisitResult
import java.nio.file.Files
import java.nio.file.LinkOption.NOFOLLOW_LINKS
import java.nio.file.NoSuchFileException
import java.nio.file.Path
import java.nio.file.SimpleFileVisitor
import java.nio.file.StandardOpenOption.CREATE
import java.nio.file.StandardOpenOption.WRITE
import java.nio.file.attribute.BasicFileAttributes
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.io.path.exists
import kotlin.io.path.isDirectory
import kotlin.io.path.isRegularFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/** Inspects and cleans up temporary fetch session directories. */
object FetchTemporaryStorage {
    private val localCoordination = ReentrantLock()
    /**
     * Holds live session directories, compared by `File` path equality, only weakly, so an entry
     * can disappear once its `File` key is no longer referenced elsewhere; access is always under
     * `localCoordination`.
     */
    private val activeSessions = Collections.newSetFromMap(WeakHashMap<File, Boolean>())
    private val sessionName = Regex(
        "fetchengine-session-[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}",
    )

    /**
     * Returns true only when the directory was not already registered.
     */
    internal fun registerSession(directory: File): Boolean =
        localCoordination.withLock { activeSessions.add(directory) }

    internal fun unregisterSession(directory: File): Boolean =
        localCoordination.withLock { activeSessions.remove(directory) }

    suspend fun inspect(directory: File): TemporaryStorageReport = run(directory, removing = false)

    suspend fun clean(directory: File): TemporaryStorageReport = run(directory, removing = true)

    private suspend fun run(
        directory: File,
        removing: Boolean,
    ): TemporaryStorageReport = withContext(Dispatchers.IO) {
        coroutineContext.ensureActive()
        try {
            // A missing root is not an error: it yields an empty report.
            if (!directory.toPath().exists(NOFOLLOW_LINKS)) return@withContext TemporaryStorageReport()
            if (!directory.toPath().isDirectory(NOFOLLOW_LINKS)) fail(FetchErrorCode.INVALID_CONFIGURATION)
            // Canonicalising gives the `.coordination` lock file and session paths one stable
            // location even when the caller passed a relative or indirect path.
            val root = directory.canonicalFile
            val report = coordinated(root) { maintain(root, removing) }
            coroutineContext.ensureActive()
            report
        } catch (_: IOException) {
            fail(FetchErrorCode.STORAGE)
        }
    }

    /**
     * The `ReentrantLock` serialises threads in this process, and the blocking `channel.lock()` on
     * `.coordination` excludes other processes; `block` runs only while both are held.
     */
    internal fun <T> coordinated(root: File, block: () -> T): T = localCoordination.withLock {
        FileChannel.open(File(root, ".coordination").toPath(), CREATE, WRITE, NOFOLLOW_LINKS)
            .use { channel -> channel.lock().use { block() } }
    }

    /**
     * With the default `olderThanMillis` of 0, no session is ever too young to count as stale.
     */
    internal fun maintain(
        root: File,
        removing: Boolean,
        olderThanMillis: Long = 0L,
    ): TemporaryStorageReport {
        var total = 0L
        var stale = 0L
        var reclaimed = 0L
        var skipped = 0
        var cleaned = 0
        // A null listing (unreadable root) becomes an `IOException`, which `run` reports as a
        // storage error.
        for (directory in root.listFiles() ?: throw IOException()) {
            if (!sessionName.containsMatchIn(directory.name)) continue
            if (!directory.toPath().isDirectory(NOFOLLOW_LINKS)) continue
            val owner = File(directory, "owner")
            val lock = File(directory, "lock")
            // A session is only considered if `owner` is a regular file of at most 64 bytes and
            // any `lock` is a regular file; otherwise it is left alone and not counted.
            if (!owner.toPath().isRegularFile(NOFOLLOW_LINKS) || owner.length() > 64L ||
                lock.toPath().exists(NOFOLLOW_LINKS) && !lock.toPath().isRegularFile(NOFOLLOW_LINKS)
            ) continue
            val failed = try {
                if (owner.readText() != "FetchEngineAndroid-v1") continue
                val size = bytes(directory)
                total += size
                // The size is already in `total` before this check, so young or active sessions
                // count toward total but not stale. For example, with `olderThanMillis` = 60000
                // and a directory modified 30000 ms ago, 30000 < 60000 and it is skipped.
                if (directory in activeSessions || System.currentTimeMillis() - directory.lastModified() < olderThanMillis) continue
                // With no lock file, nothing can be holding the session, so it is stale at once.
                if (!lock.toPath().exists(NOFOLLOW_LINKS)) {
                    stale += size
                    if (!removing) continue
                    try {
                        FetchStorage.deleteTree(directory)
                        reclaimed += size
                        cleaned++
                        false
                    } catch (_: IOException) {
                        true
                    }
                } else {
                    FileChannel.open(lock.toPath(), WRITE, NOFOLLOW_LINKS).use { channel ->
                        val owned = try { channel.tryLock() } catch (_: OverlappingFileLockException) { null }
                        if (owned == null) continue
                        owned.use {
                            stale += size
                            // In inspect mode, the stale size is recorded but nothing is deleted,
                            // and nothing counts as failed.
                            if (!removing) return@use false
                            try {
                                FetchStorage.deleteTree(directory)
                                reclaimed += size
                                cleaned++
                                false
                            } catch (_: IOException) { true }
                        }
                    }
                }
            } catch (_: IOException) {
                // A read or sizing error counts as a skip only when cleaning; inspection ignores
                // it.
                removing
            }
            if (failed) skipped++
        }
        return TemporaryStorageReport(total, stale, reclaimed, skipped, cleaned)
    }

    /**
     * Sums the sizes of regular files only. Entries that vanish mid-walk (`NoSuchFileException`)
     * are ignored, and any other I/O error propagates to `maintain`.
     */
    private fun bytes(directory: File): Long {
        var total = 0L
        Files.walkFileTree(directory.toPath(), object : SimpleFileVisitor<Path>() {
            override fun visitFile(file: Path, attributes: BasicFileAttributes): FileVisitResult {
                if (attributes.isRegularFile) total += attributes.size()
                return FileVisitResult.CONTINUE
            }

            override fun visitFileFailed(file: Path, error: IOException): FileVisitResult =
                if (error is NoSuchFileException) FileVisitResult.CONTINUE else throw error

            override fun postVisitDirectory(dir: Path, error: IOException?): FileVisitResult =
                if (error is NoSuchFileException) FileVisitResult.CONTINUE else error?.let { throw it }
                    ?: FileVisitResult.CONTINUE
        })
        return total
    }
}
