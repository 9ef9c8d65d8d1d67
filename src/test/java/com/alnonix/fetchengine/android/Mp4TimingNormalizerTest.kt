/*
 * Checks that Mp4TimingNormalizer rewrites a version 1 ctts box to version 0 in place and leaves
 * other version words untouched. It also checks that a file it cannot convert is rejected without
 * being changed. The helpers build minimal files byte by byte: box wraps payloads with a
 * big-endian size and type, ints writes big-endian words, and movie nests a single ctts as the
 * last bytes of the file.
 */
package com.alnonix.fetchengine.android

import com.alnonix.fetchengine.FetchErrorCode
import com.alnonix.fetchengine.MediaKind
import com.alnonix.fetchengine.code
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class Mp4TimingNormalizerTest {
    @get:Rule val folder = TemporaryFolder()

    private fun box(type: String, vararg payload: ByteArray): ByteArray {
        val body = payload.fold(ByteArray(0)) { all, part -> all + part }
        val out = ByteArrayOutputStream()
        // The size counts the 8-byte header of size and type, plus the payload.
        DataOutputStream(out).apply { writeInt(8 + body.size); writeBytes(type); write(body) }
        return out.toByteArray()
    }

    private fun ints(vararg values: Int): ByteArray {
        val out = ByteArrayOutputStream()
        DataOutputStream(out).apply { values.forEach(::writeInt) }
        return out.toByteArray()
    }

    /** ftyp, then a ctts inside moov/trak/mdia/minf/stbl with the given version/flags word and entries. */
    private fun movie(versionAndFlags: Int, vararg entries: Int): File {
        // Entries come as pairs of sample count and offset, so the entry count is half the ints
        // passed.
        val ctts = box("ctts", ints(versionAndFlags, entries.size / 2, *entries))
        val bytes = box("ftyp", "isom".toByteArray(), ints(0)) +
            box("moov", box("trak", box("mdia", box("minf", box("stbl", ctts)))))
        return folder.newFile().apply { writeBytes(bytes) }
    }

    /**
     * With one entry, the ctts payload ends the file as version word, count and two entry ints, 16
     * bytes in all. The version word therefore starts 16 bytes before the end; more entries would
     * break this.
     */
    private fun versionWord(file: File): Int = java.io.RandomAccessFile(file, "r").use { it.seek(file.length() - 16); it.readInt() }

    @Test
    fun versionOneCttsBecomesVersionZeroAndOthersStay() = runBlocking {
        val versionOne = movie(0x01000000, 2, 512)
        Mp4TimingNormalizer().normalize(versionOne, MediaKind.VIDEO)
        assertEquals(0, versionWord(versionOne))
        // Version 0 with flags 1 is not a version 1 box and is left as it is.
        val flagged = movie(0x00000001, 2, 512)
        val before = flagged.readBytes()
        Mp4TimingNormalizer().normalize(flagged, MediaKind.VIDEO)
        assertArrayEquals(before, flagged.readBytes())
        // A negative offset cannot become version 0: the file is rejected unchanged.
        val negative = movie(0x01000000, 1, -5)
        assertEquals(FetchErrorCode.INVALID_MEDIA, code { runBlocking { Mp4TimingNormalizer().normalize(negative, MediaKind.VIDEO) } })
        assertEquals(0x01000000, versionWord(negative))
    }
}
