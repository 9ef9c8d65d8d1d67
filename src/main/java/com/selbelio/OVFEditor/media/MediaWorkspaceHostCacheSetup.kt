package com.selbelio.OVFEditor.media

import android.app.Application
import com.selbelio.OVFEditor.library.AppStorage
import java.io.IOException
import kotlinx.coroutines.CoroutineScope

/** Creates the host cache directory. */
internal class MediaWorkspaceHostCacheSetup(
    private val application: Application,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Best-effort: an I/O failure here is ignored.
        try {
            AppStorage.hostCache(application, true)
        } catch (e: IOException) {
        }
    }
}
