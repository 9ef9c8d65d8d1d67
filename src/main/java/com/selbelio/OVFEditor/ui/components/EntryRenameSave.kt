package com.selbelio.OVFEditor.ui.components

import androidx.compose.runtime.MutableState
import com.selbelio.OVFEditor.library.LibraryEntry
import com.selbelio.OVFEditor.media.MediaWorkspace
import com.selbelio.OVFEditor.save.SaveController
import java.util.concurrent.CancellationException

/**
 * Renames the entry and closes the dialog. Cancellation is rethrown; any other failure is
 * stored for display. The saving flag is cleared in every case.
 */
internal suspend fun saveEntryRename(
    model: MediaWorkspace,
    entry: LibraryEntry,
    close: () -> Unit,
    name: MutableState<String>,
    failure: MutableState<Throwable?>,
    saving: MutableState<Boolean>,
) {
    try {
        model.rename(entry, name.value)
        // Reached only when rename returns, so a failed rename keeps the dialog open.
        close()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        failure.value = SaveController.safeError(e)
    } finally {
        saving.value = false
    }
}
