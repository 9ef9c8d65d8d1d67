package com.alnonix.opticengine.android

import java.io.Closeable
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicBoolean

/** A private temporary folder holding one media [file]; closing it deletes the folder. */
internal class TempLease private constructor(
    val directory: File,
    val file: File,
) : Closeable {
    private val closed = AtomicBoolean(false)

    override fun close() {
        if (closed.compareAndSet(false, true)) directory.deleteRecursively()
    }

    companion object {
        /** Creates a new folder under [root] whose media file has the [extension]. */
        fun create(root: File, extension: String): TempLease {
            if (!root.isDirectory && !root.mkdirs() && !root.isDirectory) throw IOException("Cannot create $root")
            val directory = Files.createTempDirectory(root.toPath(), "lease-").toFile()
            return TempLease(directory, File(directory, "media.$extension"))
        }
    }
}
