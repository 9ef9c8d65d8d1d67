package com.alnonix.opticengine.codecs

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.media.MediaMetadataRetriever
import android.os.ParcelFileDescriptor
import com.alnonix.opticengine.core.OpticConfiguration
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import io.github.renrovik.tiffrenderer.TiffLimits
import io.github.renrovik.tiffrenderer.TiffOptions
import io.github.renrovik.tiffrenderer.TiffRenderer
import io.github.renrovik.tiffrenderer.TiffSource
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * The pages of a multi-image container — an MPO file, a HEIF sequence, a TIFF, a PDF document
 * or a Windows icon: the page count and a renderer for each page.
 */
class CodecPictures private constructor(
    /** Page count. */
    val count: Int,
    /** Renders page [index]. */
    internal val image: suspend (index: Int, thumbnail: Boolean) -> Bitmap
) {

    /** A preview of page [index], rendered on [Dispatchers.IO]. */
    suspend fun thumbnail(index: Int): Bitmap =
        withContext(Dispatchers.IO, CodecPicturesThumbnailRender(index, this))

    /**
     * Writes page [index] as `page.png` into [directory] and recycles the page bitmap.
     *
     * @throws OpticException [OpticErrorCode.UNREADABLE_INPUT] on an out-of-range
     *   [index]; [OpticErrorCode.STORAGE] on a failed write.
     */
    internal suspend fun export(index: Int, directory: File): File {
        if (index !in 0..<count) {
            throw OpticException(OpticErrorCode.UNREADABLE_INPUT)
        }
        val page = image(index, false)
        val out = File(directory, "page.png")
        try {
            currentCoroutineContext().ensureActive()
            out.outputStream().use { sink ->
                if (!page.compress(Bitmap.CompressFormat.PNG, 100, sink)) {
                    throw OpticException(OpticErrorCode.STORAGE)
                }
            }
        } finally {
            page.recycle()
        }
        return out
    }

    companion object {

        /** Pictures of a container whose [count] pages are rendered from [source] in [format]. */
        internal fun decoded(
            source: File,
            count: Int,
            directory: File,
            config: OpticConfiguration,
            format: PictureFormat
        ): CodecPictures =
            CodecPictures(count, CodecPicturesDecodedPage(directory, source, format, config))

        /**
         * Classifies [file] by its leading bytes as MPO, PDF, icon or TIFF and returns its
         * pictures; `null` for other files and for a TIFF with fewer than two pages.
         */
        internal suspend fun open(
            file: File,
            configuration: OpticConfiguration
        ): CodecPictures? {
            if (file.length() < 6) return null
            val magic = RandomAccessFile(file, "r").use { it.readInt() }
            if (magic ushr 16 == 0xFFD8) {
                val frames = PictureDecoder.mpoCount(file.path.encodeToByteArray())
                if (frames > 1) {
                    return CodecPictures(frames, CodecPicturesMpoFrame(file, configuration))
                }
            }
            if (magic == 0x25504446) {
                return pdf(file, configuration)
            }
            if (magic == 256) {
                return fromIcon(file, configuration)
            }
            if (magic != 0x49492A00 && magic != 0x4D4D002A) return null
            val pixels = configuration.maxPhotoPixels.toLong() shl 2
            val limits = TiffLimits(
                minOf(configuration.maxInputBytes, 256L * 1024 * 1024),
                pixels,
                pixels,
                512L * 1024 * 1024
            )
            val options = TiffOptions(limits)
            val tiffSource = TiffSource.fromFile(file)
            val pages = TiffRenderer.withDocument(tiffSource, options, CodecPicturesTiffPageCount())
            if (pages < 2) return null
            return CodecPictures(pages, CodecPicturesTiffPage(file, options, configuration))
        }

        /** Runs [block] with a renderer over [file], closing the renderer and the descriptor afterwards. */
        internal fun <T> withPdf(file: File, block: (PdfRenderer) -> T): T {
            val descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            return descriptor.use { open ->
                PdfRenderer(open).use(block)
            }
        }

        /** Counts the pages of a PDF; the pages themselves render on demand. */
        private fun pdf(file: File, configuration: OpticConfiguration): CodecPictures {
            val pages = withPdf(file) { it.pageCount }
            return CodecPictures(pages, CodecPicturesPdfPage(file, configuration))
        }

        /** Runs [block] with a retriever over [file], released afterwards. */
        internal fun <T> heif(
            file: File,
            block: (MediaMetadataRetriever) -> T
        ): T {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(file.path)
                return block(retriever)
            } finally {
                retriever.release()
            }
        }

        internal fun heif(file: File, config: OpticConfiguration): CodecPictures? {
            // The `ftyp` box is checked before a retriever is opened.
            if (file.length() < 16 ||
                RandomAccessFile(file, "r").use { handle ->
                    handle.seek(4)
                    handle.readInt()
                } != 0x66747970
            ) {
                return null
            }
            val count = try {
                heif(file) { retriever ->
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_IMAGE_COUNT)
                        ?.toIntOrNull() ?: 0
                }
            } catch (e: RuntimeException) {
                // The platform cannot read this container.
                return null
            }
            if (count < 2) return null
            return CodecPictures(count, CodecPicturesHeifImage(config, file))
        }

        /** Pictures of a Windows icon, one per directory entry, after each entry is checked
         *  against the file size.
         *
         *  @return Null when the file does not start with an icon header.
         */
        fun fromIcon(file: File, config: OpticConfiguration = OpticConfiguration()): CodecPictures? {
            RandomAccessFile(file, "r").use { handle ->
                val fileSize = handle.length()
                if (fileSize < 4 || handle.readInt() != 256) return null
                if (fileSize < 6) throw OpticException(OpticErrorCode.UNREADABLE_INPUT)
                // Follow the file's own arithmetic only after the outer budget is in force.
                if (fileSize > config.maxInputBytes) {
                    throw OpticException(OpticErrorCode.MEDIA_TOO_LARGE)
                }
                val count = java.lang.Short.reverseBytes(handle.readShort()).toInt() and 0xFFFF
                val totalBytes = (count.toLong() shl 4) + 6L
                if (count == 0 || totalBytes > fileSize) {
                    throw OpticException(OpticErrorCode.UNREADABLE_INPUT)
                }
                for (index in 0 until count) {
                    handle.skipBytes(8)
                    val entryBytes = Integer.reverseBytes(handle.readInt()).toLong() and 0xFFFFFFFFL
                    val entryOffset = Integer.reverseBytes(handle.readInt()).toLong() and 0xFFFFFFFFL
                    // Bound each entry against the outer file.
                    if (entryBytes !in 1L..8_388_608L ||
                        entryOffset < totalBytes ||
                        entryBytes > fileSize - entryOffset
                    ) {
                        throw OpticException(OpticErrorCode.UNREADABLE_INPUT)
                    }
                }
                return CodecPictures(count, CodecPicturesIconImage(file, count, config))
            }
        }

    }
}
