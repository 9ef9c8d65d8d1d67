/*
 * Imports one medium from a content, file or resource URI into a temporary lease folder and
 * prepares it natively. The source is copied in 64 KiB chunks under size, free-space and
 * cancellation checks. When native preparation reports unsupported media or a failed preview, or
 * the converter prefers the original, the converter rewrites the copy and preparation runs again.
 * The folder is deleted on any failure and passed into the prepared media on success.
 */
package com.alnonix.opticengine.android

import android.content.ContentResolver
import android.net.Uri
import android.os.storage.StorageManager
import com.alnonix.opticengine.core.OpticConfiguration
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import java.io.BufferedOutputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

internal class OpticEnginePrepareJob(
    private val uri: Uri,
    private val engine: OpticEngine,
    private val configuration: OpticConfiguration,
    private val onVideoProgress: (Float) -> Unit,
    private val onProgress: ((Long, Long?) -> Unit)?
) : suspend () -> PreparedMedia {

    override suspend fun invoke(): PreparedMedia {
        // Any other scheme is rejected before a folder is created, so nothing needs cleaning up.
        if (uri.scheme !in listOf(ContentResolver.SCHEME_CONTENT, ContentResolver.SCHEME_FILE, "android.resource")) {
            throw OpticException(OpticErrorCode.UNREADABLE_INPUT)
        }

        var lease: TempLease? = null
        // Set only in the conversion fallback; importFailure reads it so that any later failure is
        // marked as an SDR conversion failure.
        var videoColorFailed = false
        return try {
            val directory = try {
                TempLease.create(engine.tempRoot, "input")
            } catch (source: IOException) {
                throw OpticException(OpticErrorCode.STORAGE, source)
            }
            lease = directory
            val expectedLength = engine.inputLength(uri)
            if (expectedLength != null) {
                if (expectedLength > configuration.maxInputBytes) throw OpticException(OpticErrorCode.MEDIA_TOO_LARGE)
                // Free space is only queried above 16 MiB. A 20 MiB input with 10 MiB allocatable
                // on the temp root's volume fails with STORAGE, while a failed or denied query
                // counts as unknown and the copy proceeds.
                if (expectedLength > 16 * 1024 * 1024) {
                    val storageManager = engine.context.getSystemService(StorageManager::class.java)
                    val allocatable = storageManager?.let {
                        try {
                            it.getAllocatableBytes(it.getUuidForPath(engine.tempRoot))
                        } catch (_: IOException) {
                            null
                        } catch (_: SecurityException) {
                            null
                        }
                    }
                    if (allocatable != null && expectedLength > allocatable) {
                        throw OpticException(OpticErrorCode.STORAGE)
                    }
                }
            }
            engine.context.contentResolver.openInputStream(uri)?.use { input ->
                try {
                    BufferedOutputStream(FileOutputStream(directory.file)).use { output ->
                        val buffer = ByteArray(64 * 1024)
                        onProgress?.invoke(0L, expectedLength)
                        var copied = 0L
                        while (true) {
                            // Checked before each read, so cancellation stops the copy within one
                            // 64 KiB chunk.
                            coroutineContext.ensureActive()
                            val count = try {
                                input.read(buffer)
                            } catch (source: IOException) {
                                // Read errors become UNREADABLE_INPUT here; a raw IOException from
                                // the read would otherwise reach the handler below and be
                                // relabelled as STORAGE.
                                throw OpticException(OpticErrorCode.UNREADABLE_INPUT, source)
                            }
                            if (count < 0) break
                            copied += count
                            // The running count is checked before the chunk is written, so the
                            // temporary file never holds more than maxInputBytes.
                            if (copied > configuration.maxInputBytes) throw OpticException(OpticErrorCode.MEDIA_TOO_LARGE)
                            output.write(buffer, 0, count)
                            onProgress?.invoke(copied, expectedLength)
                        }
                        // An empty source is treated as unreadable rather than passed to native
                        // preparation.
                        if (copied == 0L) throw OpticException(OpticErrorCode.UNREADABLE_INPUT)
                    }
                } catch (source: IOException) {
                    // Failures on the temporary copy are storage problems, not input problems.
                    throw OpticException(OpticErrorCode.STORAGE, source)
                }
            } ?: throw OpticException(OpticErrorCode.UNREADABLE_INPUT)
            coroutineContext.ensureActive()
            val media = try {
                val converter = engine.formatConverter
                // Sends the input straight into the conversion fallback below.
                if (converter != null && converter.prefersOriginal(directory.file)) {
                    throw OpticException(OpticErrorCode.UNSUPPORTED_MEDIA)
                }
                engine.prepareNative(directory, configuration)
            } catch (error: OpticException) {
                // Only these two codes fall back to conversion; any other failure, such as STORAGE
                // or MEDIA_TOO_LARGE, propagates unchanged.
                if (error.code !in setOf(OpticErrorCode.UNSUPPORTED_MEDIA, OpticErrorCode.PREVIEW_FAILED)) throw error
                videoColorFailed =
                    error.videoColorFailure != null && engine.formatConverter != null
                // Without a converter, or when it returns null, the first error is rethrown as is.
                val converter = engine.formatConverter ?: throw error
                val converted = converter.convert(
                    directory.file, directory.directory, configuration, onVideoProgress
                ) ?: throw error
                coroutineContext.ensureActive()
                // The result must be a non-empty regular file directly inside the lease folder and
                // must not be the input itself. Deleting the lease then covers it, and the move
                // below stays within one folder.
                if (
                    converted.canonicalFile.parentFile != directory.directory.canonicalFile ||
                    converted == directory.file ||
                    !converted.isFile ||
                    converted.length() == 0L
                ) {
                    throw OpticException(OpticErrorCode.UNREADABLE_INPUT)
                }
                if (converted.length() > configuration.maxInputBytes) {
                    throw OpticException(OpticErrorCode.MEDIA_TOO_LARGE)
                }
                try {
                    // Replaces the copied input in place, so the second preparation reads the same
                    // directory.file path.
                    Files.move(
                        converted.toPath(), directory.file.toPath(),
                        StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING
                    )
                } catch (source: IOException) {
                    throw OpticException(OpticErrorCode.STORAGE, source)
                }
                engine.prepareNative(directory, configuration)
            }
            // If a cancellation arrives after preparation, the new media is closed before
            // rethrowing. The lease is still set at that point, so finally deletes the folder as
            // well.
            try {
                coroutineContext.ensureActive()
            } catch (cancelled: CancellationException) {
                media.close()
                throw cancelled
            }
            // The prepared media now owns the lease.
            lease = null
            media
        } catch (cancelled: CancellationException) {
            // Caught first so that the catch-all Exception branch below never turns a cancellation
            // into UNSUPPORTED_MEDIA.
            throw cancelled
        } catch (source: OpticException) {
            throw source.importFailure(videoColorFailed)
        } catch (source: SecurityException) {
            throw OpticException(OpticErrorCode.UNREADABLE_INPUT, source)
                .importFailure(videoColorFailed)
        } catch (source: IOException) {
            throw OpticException(OpticErrorCode.UNREADABLE_INPUT, source)
                .importFailure(videoColorFailed)
        } catch (source: OutOfMemoryError) {
            throw OpticException(OpticErrorCode.MEDIA_TOO_LARGE, source)
                .importFailure(videoColorFailed)
        } catch (source: Exception) {
            throw OpticException(OpticErrorCode.UNSUPPORTED_MEDIA, source)
                .importFailure(videoColorFailed)
        } finally {
            // The lease is null after success, so only failed or cancelled runs delete the folder.
            lease?.close()
        }
    }
}

/**
 * With the flag, the exception is rebuilt with the same code and the SDR_CONVERSION marker,
 * keeping the original cause or the exception itself; without the flag it is returned unchanged.
 */
private fun OpticException.importFailure(videoColorFailed: Boolean): OpticException {
    return if (videoColorFailed) {
        OpticException(
            code,
            OpticException.VideoColorFailure.SDR_CONVERSION,
            cause ?: this
        )
    } else {
        this
    }
}
