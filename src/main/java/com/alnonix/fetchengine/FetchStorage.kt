/*
 * Creates per-session working folders and removes them again. openSession makes the root if
 * needed, then inside FetchTemporaryStorage.coordinated creates a uniquely named folder, writes
 * OWNER into its owner file, and opens and locks a fresh lock file. It registers the folder before
 * returning a FetchSession. FetchSession.close undoes this in reverse order: lock, channel, folder
 * tree, then registration, and only its first call does anything.
 */
package com.alnonix.fetchengine

import java.io.Closeable
import java.io.File
import java.io.IOException
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.file.FileVisitResult
import java.nio.file.Files
import java.nio.file.LinkOption.NOFOLLOW_LINKS
import java.nio.file.Path
import java.nio.file.SimpleFileVisitor
import java.nio.file.StandardOpenOption.CREATE_NEW
import java.nio.file.StandardOpenOption.WRITE
import java.nio.file.attribute.BasicFileAttributes
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

internal object FetchStorage {
    /**
     * Text written into every session's owner marker file.
     */
    const val OWNER = "FetchEngineAndroid-v1"

    /** Deletes [directory] and everything under it, without following links. */
    fun deleteTree(directory: File) {
        // A missing path is a no-op. With NOFOLLOW_LINKS, a link at directory still counts as
        // present, and the walk, which does not follow links, then deletes the link rather than
        // its target.
        if (!Files.exists(directory.toPath(), NOFOLLOW_LINKS)) return
        Files.walkFileTree(directory.toPath(), object : SimpleFileVisitor<Path>() {
            override fun visitFile(file: Path, attributes: BasicFileAttributes): FileVisitResult {
                Files.deleteIfExists(file)
                return FileVisitResult.CONTINUE
            }

            override fun postVisitDirectory(dir: Path, error: IOException?): FileVisitResult {
                // A failure while listing a directory is rethrown, which ends the walk before that
                // directory is deleted.
                if (error != null) throw error
                // Runs after all of dir's entries were visited, so the contents are deleted first.
                Files.deleteIfExists(dir)
                return FileVisitResult.CONTINUE
            }
        })
    }

    /**
     * Creates a session folder under [root] with its owner marker and a held lock, so that
     * [FetchTemporaryStorage] counts it as live until it is closed.
     */
    fun openSession(root: File): FetchSession = try {
        if (!root.isDirectory && !root.mkdirs()) throw IOException("Cannot create $root")
        val canonical = root.canonicalFile
        FetchTemporaryStorage.coordinated(canonical) {
            val directory = File(canonical, "fetchengine-session-${UUID.randomUUID()}")
            Files.createDirectory(directory.toPath())
            File(directory, "owner").writeText(OWNER)
            // CREATE_NEW and NOFOLLOW_LINKS make opening fail if a lock file or a link already
            // stands there.
            val channel = FileChannel.open(File(directory, "lock").toPath(), CREATE_NEW, WRITE, NOFOLLOW_LINKS)
            val lock = try {
                channel.lock()
            } catch (error: IOException) {
                channel.close()
                throw error
            }
            FetchTemporaryStorage.registerSession(directory)
            FetchSession(directory, channel, lock)
        }
    } catch (_: IOException) {
        fail(FetchErrorCode.STORAGE)
    }
}

/** A live session folder; [close] releases its lock and deletes it. */
internal class FetchSession(
    val directory: File,
    private val channel: FileChannel,
    private val lock: FileLock,
) : Closeable {
    private val closed = AtomicBoolean(false)

    fun file(name: String): File = File(directory, name)

    override fun close() {
        if (!closed.compareAndSet(false, true)) return
        try {
            lock.release()
            channel.close()
            FetchStorage.deleteTree(directory)
        } catch (_: IOException) {
            // A folder left behind is stale once unregistered; a later clean removes it.
        } finally {
            FetchTemporaryStorage.unregisterSession(directory)
        }
    }
}
