/*
 * Runs LibraryStore against the Robolectric app's storage. It covers importing sources into one
 * entry, skipping a repeated operation id, rolling back when any source is not media, counting and
 * deleting selections, renaming, and the two paged orderings. Each test starts from an empty
 * store, which is why exact entry counts such as 1L and 0L hold.
 */
package com.selbelio.OVFEditor.library

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.alnonix.fetchengine.MediaKind
import java.io.ByteArrayInputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryStoreTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val store = LibraryStore(context)

    /**
     * A short byte array that the store accepts as a photo with the jpg extension.
     */
    private val jpeg = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE0.toByte()) + ByteArray(60) + byteArrayOf(0xFF.toByte(), 0xD9.toByte())
    /**
     * A short byte array that the store accepts as a photo with the png extension.
     */
    private val png = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10) + ByteArray(40)

    /** A GIF of two frames, the first with a delay of [delay] hundredths. */
    private fun gif(delay: Int): ByteArray {
        val frame = byteArrayOf(0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 0x01, 0)
        val control = byteArrayOf(0x21, 0xF9.toByte(), 4, 0, delay.toByte(), 0, 0, 0)
        return "GIF89a".toByteArray() + byteArrayOf(1, 0, 1, 0, 0, 0, 0) + control + frame + control + frame + byteArrayOf(0x3B)
    }

    /**
     * The lambda opens a new stream each time it is called, so the store reads the bytes whenever
     * it needs them.
     */
    private fun source(bytes: ByteArray, kind: MediaKind = MediaKind.PHOTO) = LibraryImport(kind) { ByteArrayInputStream(bytes) }

    @Test
    fun importedFilesBecomeOneEntryWithItsCoverAndCount() = runBlocking {
        val added = store.add(listOf(source(jpeg), source(png), source(gif(10))), "post-1", "Beach")
        assertEquals(3, added.count)
        val entry = store.entries().entries.single()
        assertEquals("Beach", entry.title)
        assertEquals(3, entry.count)
        assertEquals("image/jpeg", entry.cover.mime)
        val files = store.files(entry.id)
        // Files keep the order of their sources, and the first file is the entry's cover.
        assertEquals(listOf("jpg", "png", "gif"), files.map { it.extension })
        // A GIF with timed frames is kept as a video that plays once converted.
        assertEquals(MediaKind.VIDEO, files[2].kind)
        assertTrue(files[2].isAnimatedGif)
        // The entry's byte total is the sum of its files' sizes, and each size matches the length
        // of the file on disk.
        assertEquals(files.sumOf { it.bytes }, entry.bytes)
        files.forEach { assertEquals(it.bytes, store.filePath(it).length()) }
    }

    @Test
    fun addingAgainWithTheSameOperationKeepsOneCopy() = runBlocking {
        store.add(listOf(source(jpeg)), "post-1", "First")
        // Reusing the operation id "post-1" adds nothing: the result counts the one file already
        // stored, and there is still one entry.
        val again = store.add(listOf(source(jpeg), source(png)), "post-1", "Second")
        assertEquals(1, again.count)
        assertEquals(1L, store.counts().entries)
    }

    @Test
    fun unknownContentIsRefusedAndLeavesNothingBehind() = runBlocking {
        try {
            // A valid JPEG followed by unknown bytes makes the whole add fail, so the JPEG is not
            // kept either.
            store.add(listOf(source(jpeg), source("not media at all".toByteArray())), "bad", "")
            fail()
        } catch (e: LibraryException) {
            assertEquals(LibraryFailure.INVALID_MEDIA, e.reason)
        }
        assertEquals(0L, store.counts().entries)
        // No file is left anywhere under filesDir/library, so the JPEG that was written first has
        // been removed as well.
        assertTrue(context.filesDir.resolve("library").walkTopDown().none { it.isFile })
    }

    /**
     * Entries come newest first, so destructuring gives b and then a. c is added after that
     * snapshot. Through b's sequence, a's 2 files and b's 1 file make 3, and c is left out.
     * Excluding a leaves b's 1 file. Selecting a but only its cover member gives 1. The unknown
     * sequence 999 is missing from the map.
     */
    @Test
    fun selectAllCountsEntriesUpToItsMarkButTheExcludedOnes() = runBlocking {
        store.add(listOf(source(jpeg), source(png)), "a", "")
        store.add(listOf(source(jpeg)), "b", "")
        val (b, a) = store.entries().entries
        store.add(listOf(source(png)), "c", "")
        assertEquals(3L, store.selectedCount(LibrarySelection(through = b.sequence)))
        assertEquals(1L, store.selectedCount(LibrarySelection(through = b.sequence, excluded = setOf(a.sequence))))
        val cover = listOf(a.cover.id)
        assertEquals(1L, store.selectedCount(LibrarySelection(setOf(a.sequence), memberIds = cover)))
        assertEquals(mapOf(a.sequence to 2), store.entryFileCounts(setOf(a.sequence, 999L)))
    }

    @Test
    fun deleteRemovesRowsAndFiles() = runBlocking {
        store.add(listOf(source(jpeg), source(png)), "a", "")
        val entry = store.entries().entries.single()
        val paths = store.files(entry.id).map { store.filePath(it) }
        // Each delete increases the revision counter by exactly one.
        val before = store.revision.value
        store.delete(LibrarySelection(setOf(entry.sequence)))
        assertNull(store.entry(entry.id))
        assertTrue(store.files(entry.id).isEmpty())
        paths.forEach { assertFalse(it.exists()) }
        assertEquals(before + 1, store.revision.value)
    }

    @Test
    fun renameLimitsTheTitleAndFailsForAMissingEntry() = runBlocking {
        store.add(listOf(source(jpeg)), "a", "")
        val entry = store.entries().entries.single()
        // The padded title of 304 characters is stored as 120 characters.
        store.rename(entry, "  " + "x".repeat(300) + "  ")
        assertEquals(120, store.entry("a")!!.title.length)
        store.delete(LibrarySelection(setOf(entry.sequence)))
        try {
            // Renaming an entry that has been deleted throws MISSING_FILE.
            store.rename(entry, "Gone")
            fail()
        } catch (e: LibraryException) {
            assertEquals(LibraryFailure.MISSING_FILE, e.reason)
        }
    }

    @Test
    fun pagesGoOnAfterTheLastEntryNewestOrLargestFirst() = runBlocking {
        // Entry e5 is a PNG with 500 extra bytes, which makes it the largest of the 31 entries.
        repeat(31) { store.add(listOf(source(if (it == 5) png + ByteArray(500) else jpeg)), "e$it", "") }
        val first = store.entries()
        assertEquals(30, first.entries.size)
        assertTrue(first.hasMore)
        // A page holds 30 entries, newest first, so the first page starts at e30, and the page
        // after its last entry holds only e0.
        assertEquals("e30", first.entries.first().id)
        val rest = store.entries(first.entries.last())
        assertEquals(listOf("e0"), rest.entries.map { it.id })
        assertFalse(rest.hasMore)
        val largest = store.largest()
        assertEquals("e5", largest.entries.first().id)
        val after = store.largest(largest.entries.last())
        // Largest-first paging, continued after its last entry, reaches all 31 distinct entries
        // over the two pages.
        assertEquals(31, (largest.entries + after.entries).map { it.id }.toSet().size)
    }
}
