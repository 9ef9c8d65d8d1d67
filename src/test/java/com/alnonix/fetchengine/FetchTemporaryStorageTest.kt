/*
 * Checks that FetchTemporaryStorage tells stale session directories from live and foreign ones,
 * both when measuring and when cleaning. The session helper fakes a left-over session directory
 * with an owner file and one part file. The live session comes from FetchStorage.openSession. The
 * report from inspect then fixes exactly what clean must reclaim.
 */
package com.alnonix.fetchengine

import java.io.File
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class FetchTemporaryStorageTest {
    @get:Rule val folder = TemporaryFolder()

    private fun session(owner: String = FetchStorage.OWNER, bytes: Int = 100): File =
        File(folder.root, "fetchengine-session-${UUID.randomUUID()}").apply {
            mkdirs()
            File(this, "owner").writeText(owner)
            File(this, "0.part").writeBytes(ByteArray(bytes))
        }

    @Test
    fun staleSessionsAreCountedAndCleanedWhileLiveOnesStay() = runBlocking {
        val stale = session()
        val foreign = session(owner = "someone else")
        val live = FetchStorage.openSession(folder.root)
        File(live.directory, "0.part").writeBytes(ByteArray(40))
        val report = FetchTemporaryStorage.inspect(folder.root)
        // The total counts the stale and live sessions: 100 plus 40 part bytes, plus one owner
        // file each. The stale figure counts only the 100 bytes and one owner file. The foreign
        // session's bytes appear in neither.
        assertEquals(TemporaryStorageReport(totalBytes = 100 + 40 + FetchStorage.OWNER.length * 2L, staleBytes = 100 + FetchStorage.OWNER.length.toLong()), report)
        val cleaned = FetchTemporaryStorage.clean(folder.root)
        assertEquals(1 to report.staleBytes, cleaned.cleanedSessions to cleaned.reclaimedBytes)
        assertFalse(stale.exists())
        assertTrue(foreign.exists() && live.directory.exists())
        live.close()
        assertFalse(live.directory.exists())
        // A missing root yields an empty report, but a root that is a regular file fails with
        // INVALID_CONFIGURATION.
        assertEquals(TemporaryStorageReport(), FetchTemporaryStorage.inspect(File(folder.root, "missing")))
        assertEquals(FetchErrorCode.INVALID_CONFIGURATION, code { FetchTemporaryStorage.inspect(File(live.directory.parentFile, "x").apply { writeText("") }) })
    }
}
