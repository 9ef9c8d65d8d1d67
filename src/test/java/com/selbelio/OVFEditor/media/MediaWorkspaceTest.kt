/*
 * Exercises MediaWorkspace, the model over the library that imports picked files, pages and
 * selects entries, previews, renames, deletes, saves to the device, shares and reports storage.
 * Most actions run in the background, so each test idles the main looper through until until the
 * library or operation state shows the result. imported() is the usual starting point: one entry
 * holding a photo and then a video.
 */
package com.selbelio.OVFEditor.media

import android.app.Application
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import com.alnonix.fetchengine.MediaKind
import com.selbelio.OVFEditor.library.AppStorage
import com.selbelio.OVFEditor.library.LibraryEntry
import com.selbelio.OVFEditor.library.LibraryException
import com.selbelio.OVFEditor.library.LibraryFailure
import com.selbelio.OVFEditor.library.LibraryImport
import com.selbelio.OVFEditor.services.ShareDestination
import com.selbelio.OVFEditor.services.ShareFailure
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MediaWorkspaceTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * lazy means the workspace is only built when a test first uses it, so the interruption test
     * builds only its own instance.
     */
    private val model by lazy { MediaWorkspace(app) }

    /**
     * Short byte arrays that import recognises as a photo and as a video.
     */
    private val photo = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE0.toByte()) + ByteArray(60) + byteArrayOf(0xFF.toByte(), 0xD9.toByte())
    private val video = byteArrayOf(0, 0, 0, 24) + "ftypisom".toByteArray() + ByteArray(200)

    /**
     * Same polling as in the editor tests, but it gives up after 10 seconds.
     */
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "Timed out" }
            Thread.sleep(10)
        }
    }

    /** Imports a photo and a video, as the system picker hands them over, and returns their entry. */
    private fun imported(): LibraryEntry {
        // The files are written into cacheDir and passed as file Uris, as the system picker would
        // pass them.
        val picked = listOf("a.jpg" to photo, "b.mp4" to video).map { (name, bytes) ->
            Uri.fromFile(File(app.cacheDir, name).apply { writeBytes(bytes) })
        }
        // The workspace's first library load has to finish before the import starts.
        until { !model.library.value.loading }
        model.import(picked)
        until { model.library.value.entries.isNotEmpty() && !model.operation.value.busy }
        return model.library.value.entries.single()
    }

    @Test
    fun importShowsOneEntryThatSelectAllCounts() {
        val entry = imported()
        assertEquals(2, entry.count)
        assertEquals(MediaKind.PHOTO, entry.cover.kind)
        assertEquals(MediaOperation.IMPORT, model.library.value.lastChange)
        assertEquals(2, model.library.value.imported)
        model.toggleSelecting()
        // Select all is counted in the background, so the test waits until selectedFiles reaches
        // the entry's 2 files.
        model.selectAll()
        until { model.library.value.selectedFiles == 2L }
        model.open(entry)
        until { model.library.value.group != null }
        assertEquals(listOf(MediaKind.PHOTO, MediaKind.VIDEO), model.library.value.members.map { it.kind })
        // back returns true when it closes an open group, and the group is cleared.
        assertTrue(model.back())
        assertNull(model.library.value.group)
    }

    @Test
    fun theLibraryPagesOnAndRefreshKeepsWhatWasLoaded() = runBlocking {
        until { !model.library.value.loading }
        // Entries are added through the store directly, and the workspace's list still shows them:
        // a first page of 30 with more to come.
        repeat(31) { model.store.add(listOf(LibraryImport(MediaKind.PHOTO) { photo.inputStream() }), "e$it", "") }
        until { model.library.value.entries.size == 30 && !model.library.value.loading }
        assertTrue(model.library.value.hasMore)
        model.nextPage()
        until { model.library.value.entries.size == 31 }
        assertFalse(model.library.value.hasMore)
        // A refresh keeps all 31 loaded entries rather than going back to one page.
        model.refreshNow()
        assertEquals(31, model.library.value.entries.size)
    }

    @Test
    fun aMarkerLeftByBusyWorkShowsTheInterruptionOnce() {
        // A marker file left in filesDir makes a new workspace report interrupted and delete the
        // marker. After dismissing, the flag stays false.
        File(app.filesDir, "interrupted").writeText("1")
        val next = MediaWorkspace(app)
        until { next.interrupted.value }
        until { !File(app.filesDir, "interrupted").exists() }
        next.dismissInterrupted()
        assertFalse(next.interrupted.value)
    }

    @Test
    fun theViewerShowsTheEntrysFilesFromACopy() = runBlocking {
        val entry = imported()
        val members = model.store.files(entry.id)
        // The preview index is the file's position within its entry, here 1 for the video.
        model.previewFile(members[1])
        until { model.preview.value != null }
        assertEquals(1, model.preview.value!!.index)
        // The copy has the video's exact bytes, and releasePreview gives it back before the viewer
        // closes.
        val copy = model.previewCopy(members[1])
        assertTrue(copy.readBytes().contentEquals(video))
        AppStorage.releasePreview(copy)
        model.closePreview()
        assertNull(model.preview.value)
    }

    @Test
    fun renameAndDeleteAndTheirErrors() = runBlocking {
        val entry = imported()
        // renameEntry reports success or failure as a Result rather than by throwing.
        assertTrue(model.renameEntry(entry, "Trip").isSuccess)
        assertEquals("Trip", model.store.entry(entry.id)!!.title)
        model.delete(model.selection(entry))
        until { model.library.value.entries.isEmpty() && !model.operation.value.busy }
        assertEquals(MediaOperation.DELETE, model.library.value.lastChange)
        // Once the entry has been deleted, renaming it returns a failed Result with MISSING_FILE.
        val failure = model.renameEntry(entry, "Gone").exceptionOrNull() as LibraryException
        assertEquals(LibraryFailure.MISSING_FILE, failure.reason)
    }

    @Test
    fun saveToTheDeviceRetriesOnlyTheFilesThatFailed() = runBlocking {
        val entry = imported()
        val members = model.store.files(entry.id)
        // Removing the video's stored file makes it fail on export, while the photo saves: 1
        // saved, 1 failed, and 1 file under Pictures/OVFEditor.
        model.store.filePath(members[1]).delete()
        model.requestExport(model.selection(entry))
        model.exportPermissionResult(true)
        until { model.operation.value.exported != null }
        assertEquals(1L, model.operation.value.exported!!.saved)
        assertEquals(1L, model.operation.value.exported!!.failed)
        @Suppress("DEPRECATION")
        val pictures = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "OVFEditor")
        assertEquals(1, pictures.listFiles()!!.size)
        assertTrue(model.canRetryExport)
        model.clearOperation()
        // The retry includes only the failed video, so it again reports 0 saved and 1 failed, and
        // the folder still holds one file.
        model.retryExport()
        until { model.operation.value.exported != null }
        // Only the missing video was tried again; the photo was not written a second time.
        assertEquals(0L, model.operation.value.exported!!.saved)
        assertEquals(1L, model.operation.value.exported!!.failed)
        assertEquals(1, pictures.listFiles()!!.size)
    }

    @Test
    fun deniedStoragePermissionShowsItsError() {
        val entry = imported()
        model.requestExport(model.selection(entry))
        // Refusing the permission drops the pending request and sets a PERMISSION error.
        model.exportPermissionResult(false)
        assertNull(model.requestedExport.value)
        assertEquals(LibraryFailure.PERMISSION, (model.operation.value.error as LibraryException).reason)
    }

    @Test
    fun theMemberCardsSaveAsksToSaveThatFile() = runBlocking {
        val entry = imported()
        val member = model.store.files(entry.id)[1]
        // The request is limited to this one file through memberIds.
        model.exportFileWithPermissionRequest(member)
        until { model.requestedExport.value != null }
        assertEquals(listOf(member.id), model.requestedExport.value!!.memberIds)
    }

    @Test
    fun sharedCopiesAreNamedInOrderWithTheTitle() = runBlocking {
        val entry = imported()
        model.renameEntry(entry, "Trip")
        model.share(model.selection(entry))
        assertNotNull(model.operation.value.choosingShare)
        model.chooseShare(ShareDestination.MORE)
        until { model.operation.value.shared != null }
        val media = model.operation.value.shared!!.media
        assertEquals("*/*", media.mime)
        val names = media.uris.map { it.lastPathSegment }
        assertEquals(2, names.size)
        assertTrue(names[0]!!.startsWith("1-Trip") && names[0]!!.endsWith(".jpg"))
        assertTrue(names[1]!!.startsWith("2-Trip") && names[1]!!.endsWith(".mp4"))
    }

    @Test
    fun snapchatTakesOneFileOnceItsAppIsInstalled() = runBlocking {
        val entry = imported()
        model.share(model.selection(entry))
        model.chooseShare(ShareDestination.SNAPCHAT)
        // Without the app installed, the failure is set as soon as the destination is chosen.
        assertEquals(ShareFailure.APP_UNAVAILABLE, model.operation.value.shareFailure)
        model.clearOperation()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.snapchat.android" })
        model.share(model.selection(entry))
        model.chooseShare(ShareDestination.SNAPCHAT)
        until { !model.operation.value.busy }
        // A whole entry of two files is over the limit for this destination and fails with
        // SHARE_LIMIT. Sharing one file on its own succeeds as image/jpeg.
        assertEquals(LibraryFailure.SHARE_LIMIT, (model.operation.value.error as LibraryException).reason)
        model.clearOperation()
        model.share(model.store.files(entry.id)[0])
        until { model.operation.value.choosingShare != null }
        model.chooseShare(ShareDestination.SNAPCHAT)
        until { model.operation.value.shared != null }
        assertEquals("image/jpeg", model.operation.value.shared!!.media.mime)
        assertEquals(ShareDestination.SNAPCHAT, model.operation.value.shared!!.destination)
    }

    @Test
    fun storageSnapshotAndCacheClean() = runBlocking {
        imported()
        val storage = AppStorage(app, model.store)
        val before = storage.snapshot()
        assertEquals(1L, before.entries)
        assertEquals(2L, before.files)
        assertTrue(before.temporaryBytes > 0L)
        // Cleaning temporary files with the flag set removes at least one file, and the next
        // snapshot counts 0 temporary bytes.
        val cleaned = storage.temporary(true)
        assertTrue(cleaned.files > 0)
        assertEquals(0L, storage.snapshot().temporaryBytes)
    }
}
