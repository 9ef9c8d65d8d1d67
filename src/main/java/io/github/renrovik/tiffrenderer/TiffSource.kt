/*
 * Wraps a deferred opener so that each acquire yields a fresh TiffOpenedSource, backed either by a
 * seekable file descriptor or by a private byte-array copy. The factories build openers for URIs,
 * files, byte arrays and duplicated caller descriptors. Descriptor-backed sources pass through
 * owned, which checks seekability and reads the size via fstat. acquire rethrows TiffIOException
 * unchanged and wraps any other Exception as INPUT_UNAVAILABLE.
 */
package io.github.renrovik.tiffrenderer

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.system.Os
import android.system.OsConstants
import java.io.File

/**
 * Restartable byte source; each acquire opens the input afresh.
 */
public class TiffSource private constructor(private val opener: () -> TiffOpenedSource) {
    internal fun acquire(): TiffOpenedSource = try {
        opener()
    } catch (error: Exception) {
        if (error is TiffIOException) throw error
        throw TiffIOException("Cannot open input file", TiffError.INPUT_UNAVAILABLE, error)
    }

    public companion object {
        public fun fromUri(context: Context, uri: Uri): TiffSource {
            val resolver = context.applicationContext.contentResolver
            return TiffSource {
                val descriptor = resolver.openFileDescriptor(uri, "r")
                    ?: throw TiffIOException("Cannot open URI", TiffError.INPUT_UNAVAILABLE)
                owned(descriptor)
            }
        }

        public fun fromFile(file: File): TiffSource =
            TiffSource {
                owned(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))
            }

        public fun fromByteArray(bytes: ByteArray): TiffSource {
            requireTiffInputSize(bytes.size.toLong())
            // The size is checked before copying, and the copy keeps later changes by the caller
            // out of every acquired source.
            val immutable = bytes.copyOf()
            return TiffSource { TiffOpenedSource(null, immutable, immutable.size.toLong()) }
        }

        internal fun borrowed(pfd: ParcelFileDescriptor): TiffSource =
            TiffSource { owned(ParcelFileDescriptor.dup(pfd.fileDescriptor)) }

        private fun owned(descriptor: ParcelFileDescriptor): TiffOpenedSource {
            try {
                // Fails early when the descriptor is not seekable.
                Os.lseek(descriptor.fileDescriptor, 0, OsConstants.SEEK_CUR)
                return TiffOpenedSource(descriptor, null, Os.fstat(descriptor.fileDescriptor).st_size)
            } catch (throwable: Throwable) {
                // On any failure the opened source was never built, so the descriptor is closed
                // here before rethrowing.
                descriptor.close()
                throw throwable
            }
        }
    }
}
