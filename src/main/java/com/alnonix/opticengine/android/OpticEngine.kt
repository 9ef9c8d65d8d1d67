package com.alnonix.opticengine.android

import android.content.Context
import android.graphics.Matrix
import android.net.Uri
import com.alnonix.opticengine.codecs.CodecPictures
import com.alnonix.opticengine.core.ExportOptions
import com.alnonix.opticengine.core.MediaEdits
import com.alnonix.opticengine.core.OpticConfiguration
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import com.alnonix.opticengine.core.PixelSize
import com.alnonix.opticengine.core.TransformGeometry
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.job
import kotlinx.coroutines.withContext

/**
 * Imports media into private temporary files ([prepare]) and writes edited copies ([export]).
 * A [formatConverter] takes inputs the platform can't read; a [chooser] picks one picture of a
 * file that holds several (0 when there is none).
 */
class OpticEngine(
    context: Context,
    internal val formatConverter: FormatConverter? = null,
    internal val chooser: (suspend (CodecPictures) -> Int)? = null,
) {
    /** Converts inputs into a format the engine reads. */
    interface FormatConverter {
        /** True when [file] should be converted before the engine tries to read it. */
        fun prefersOriginal(file: File): Boolean

        /** Writes a converted copy of [file] into [directory], or null when it can't. */
        suspend fun convert(file: File, directory: File, configuration: OpticConfiguration, onProgress: (Float) -> Unit): File?
    }

    internal val context: Context = context.applicationContext ?: context
    internal val tempRoot: File = File(this.context.cacheDir, "optic")

    suspend fun prepare(
        uri: Uri,
        configuration: OpticConfiguration = OpticConfiguration(),
        onProgress: ((Long, Long?) -> Unit)? = null,
    ): PreparedMedia = ownedResult(Dispatchers.IO) {
        OpticEnginePrepareJob(uri, this, configuration, {}, onProgress).invoke()
    }

    suspend fun export(
        media: PreparedMedia,
        edits: MediaEdits,
        options: ExportOptions,
        onProgress: (Float) -> Unit = {},
    ): MediaAsset = ownedResult(Dispatchers.IO) {
        OpticEngineExportJob(media, edits, options, this, onProgress).invoke()
    }

    /** The byte length the provider reports for [uri], if any. */
    internal fun inputLength(uri: Uri): Long? = try {
        context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { descriptor ->
            descriptor.length.takeIf { it >= 0 }
        }
    } catch (error: Exception) {
        null
    }

    internal suspend fun copyCancellable(source: File, destination: File) {
        val job = currentCoroutineContext().job
        storageOperation { FileOutputStream(destination).buffered().use { copyBytes(source, it, job) } }
    }
}

// Runs block on the dispatcher; if the result is produced but never handed back, it is closed.
internal suspend fun <T : Closeable> ownedResult(
    dispatcher: CoroutineDispatcher,
    block: suspend () -> T
): T {
    var pending: T? = null
    try {
        return withContext(dispatcher) {
            block().also { pending = it }
        }.also { pending = null }
    } catch (error: Throwable) {
        pending?.close()
        throw error
    }
}

fun photoMatrix(
    geometry: TransformGeometry,
    bitmapWidth: Int,
    bitmapHeight: Int,
    output: PixelSize = geometry.output
): Matrix = Matrix().apply {
    setValues(geometry.matrix())
    preScale(
        geometry.source.width.toFloat() / bitmapWidth,
        geometry.source.height.toFloat() / bitmapHeight
    )
    postScale(
        output.width.toFloat() / geometry.output.width,
        output.height.toFloat() / geometry.output.height
    )
}
