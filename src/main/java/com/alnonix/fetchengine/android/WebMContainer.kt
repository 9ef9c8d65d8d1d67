package com.alnonix.fetchengine.android

import com.alnonix.fetchengine.FetchErrorCode
import com.alnonix.fetchengine.FetchException
import java.io.File
import java.io.RandomAccessFile

/** Checks the EBML structure of a WebM/Matroska file: its header, DocType and a Segment after it. */
internal object WebMContainer {
    private const val EBML = 0x1A45DFA3L
    private const val DOC_TYPE = 0x4282L
    private const val SEGMENT = 0x18538067L

    fun validate(file: File) {
        RandomAccessFile(file, "r").use { raf ->
            if (readId(raf) != EBML) invalid()
            val headerSize = readSize(raf)
            val headerEnd = raf.filePointer + headerSize
            if (headerSize <= 0 || headerEnd > raf.length()) invalid()
            var docType: String? = null
            while (raf.filePointer < headerEnd) {
                val id = readId(raf)
                val size = readSize(raf)
                if (size < 0 || raf.filePointer + size > headerEnd) invalid()
                if (id == DOC_TYPE) {
                    val bytes = ByteArray(size.toInt())
                    raf.readFully(bytes)
                    docType = bytes.toString(Charsets.US_ASCII).trimEnd('\u0000')
                } else {
                    raf.seek(raf.filePointer + size)
                }
            }
            if (docType != "webm" && docType != "matroska") invalid()
            if (readId(raf) != SEGMENT) invalid()
            // An unknown size (all ones) is allowed for live-written segments.
            if (readSize(raf) == 0L) invalid()
        }
    }

    /** An element id keeps its length marker; ids are 1 to 4 bytes. */
    private fun readId(raf: RandomAccessFile): Long {
        val first = raf.read()
        if (first <= 0) invalid()
        val length = Integer.numberOfLeadingZeros(first) - 23
        if (length !in 1..4) invalid()
        var value = first.toLong()
        repeat(length - 1) { value = (value shl 8) or next(raf).toLong() }
        return value
    }

    /** A size drops its length marker; sizes are 1 to 8 bytes, and all ones means unknown (-1). */
    private fun readSize(raf: RandomAccessFile): Long {
        val first = raf.read()
        if (first <= 0) invalid()
        val length = Integer.numberOfLeadingZeros(first) - 23
        if (length !in 1..8) invalid()
        var value = (first and (0xFF shr length)).toLong()
        var allOnes = value == (0xFF shr length).toLong()
        repeat(length - 1) {
            val byte = next(raf)
            if (byte != 0xFF) allOnes = false
            value = (value shl 8) or byte.toLong()
        }
        return if (allOnes) -1L else value
    }

    private fun next(raf: RandomAccessFile): Int = raf.read().also { if (it < 0) invalid() }

    private fun invalid(): Nothing = throw FetchException(FetchErrorCode.INVALID_MEDIA)
}
