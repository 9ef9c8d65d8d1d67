package com.alnonix.opticengine.android

import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.OutputStream
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive

internal inline fun <T> storageOperation(block: () -> T): T =
    try {
        block()
    } catch (error: IOException) {
        throw OpticException(OpticErrorCode.STORAGE, error)
    }

internal fun copyBytes(source: File, output: OutputStream, job: Job) {
    source.inputStream().buffered().use { input ->
        val buffer = ByteArray(128 * 1024)
        while (true) {
            // Stop copying as soon as the owning job is cancelled.
            job.ensureActive()
            val read = input.read(buffer)
            if (read < 0) break
            output.write(buffer, 0, read)
        }
    }
}
