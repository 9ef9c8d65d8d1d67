/*
 * Runs the Storage page's load, selection, delete and cache-clean actions against a real
 * LibraryStore and AppStorage, keeping the page's state in plain mutableStateOf fields. Each
 * action is built with the states it reads or writes and is invoked at once. Each test checks the
 * states an action leaves behind, then reads again to see what was stored.
 */
package com.selbelio.OVFEditor.ui.screens

import androidx.compose.runtime.mutableStateOf
import com.alnonix.fetchengine.MediaKind
import com.selbelio.OVFEditor.library.AppStorage
import com.selbelio.OVFEditor.library.CacheReport
import com.selbelio.OVFEditor.library.LibraryEntry
import com.selbelio.OVFEditor.library.LibraryImport
import com.selbelio.OVFEditor.library.LibraryStore
import com.selbelio.OVFEditor.library.StorageSnapshot
import java.io.ByteArrayInputStream
import java.io.File
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The Storage page's work: its reading, the cache clean and deleting the largest entries. */
@RunWith(RobolectricTestRunner::class)
class StoragePageTest {
    private val context = RuntimeEnvironment.getApplication()
    private val store = LibraryStore(context)
    private val storage = AppStorage(context, store)
    private val snapshot = mutableStateOf<StorageSnapshot?>(null)
    private val selected = mutableStateOf<Map<Long, Int>>(emptyMap())
    private val entries = mutableStateOf<List<LibraryEntry>>(emptyList())
    private val more = mutableStateOf(false)
    private val error = mutableStateOf(false)
    private val confirm = mutableStateOf(false)
    private val cleaned = mutableStateOf<CacheReport?>(null)
    private val deleted = mutableStateOf(false)

    /**
     * An import made of three leading bytes followed by size zero bytes, so size sets each photo's
     * length.
     */
    private fun photo(size: Int) = LibraryImport(MediaKind.PHOTO) {
        ByteArrayInputStream(byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte()) + ByteArray(size))
    }

    private suspend fun read() = coroutineScope {
        // coroutineScope waits for the work the load starts in this scope, so every state is set
        // by the time read() returns.
        StoragePageLoad(storage, store, snapshot, selected, entries, more, error, confirm)(this)
    }

    @Test
    fun largestEntriesAreDeletedFromThePage() = runBlocking {
        store.add(listOf(photo(10)), "small", "")
        store.add(listOf(photo(5000), photo(10)), "large", "")
        read()
        // Entries come largest first: large holds a photo with 5000 extra bytes, while small holds
        // only one of 10.
        assertEquals(listOf("large", "small"), entries.value.map { it.id })
        assertEquals(2L, snapshot.value!!.entries)
        StoragePageEntryToggle(entries.value[0], selected, deleted)()
        // Toggling the large entry maps its sequence to 2, matching its two photos.
        assertEquals(mapOf(entries.value[0].sequence to 2), selected.value)
        // The delete takes both the selection's current value and its state. It clears the state
        // and sets deleted.
        StoragePageSelectionDelete(store, selected.value, selected, deleted, cleaned)()
        assertTrue(deleted.value)
        assertTrue(selected.value.isEmpty())
        read()
        assertEquals(listOf("small"), entries.value.map { it.id })
        assertFalse(error.value)
    }

    @Test
    fun cleaningReportsTheTemporaryFilesRemoved() = runBlocking {
        // A single 100-byte file left in the cache directory is counted as temporary bytes.
        File(context.cacheDir, "left.tmp").writeBytes(ByteArray(100))
        read()
        assertEquals(100L, snapshot.value!!.temporaryBytes)
        StoragePageCacheClean(storage, cleaned, deleted)()
        // The report counts one file and 100 bytes removed, and the next read finds no temporary
        // bytes left.
        assertEquals(CacheReport(1, 100L), cleaned.value)
        read()
        assertEquals(0L, snapshot.value!!.temporaryBytes)
    }
}
