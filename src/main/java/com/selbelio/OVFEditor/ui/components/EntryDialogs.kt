/*
 * Two Compose dialogs act on a single library entry: one renames it through the workspace and one
 * shows read-only facts about it. The rename dialog keeps the edited text, a busy flag and the
 * last error in state, launches the rename in a coroutine, and closes only when the rename
 * succeeds. The info dialog logs one analytics event per entry, then shows the creation time,
 * size, file type or file count, and any media dimensions and duration found for the file.
 */
package com.selbelio.OVFEditor.ui.components

import android.text.format.Formatter
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selbelio.OVFEditor.R
import com.selbelio.OVFEditor.library.LibraryEntry
import com.selbelio.OVFEditor.library.LibraryFile
import com.selbelio.OVFEditor.library.LibraryStore
import com.selbelio.OVFEditor.media.MediaWorkspace
import com.selbelio.OVFEditor.services.OVFAnalytics
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

@Composable
fun EntryRenameDialog(
    model: MediaWorkspace,
    entry: LibraryEntry,
    close: () -> Unit
) {
    val initial = entryTitle(entry)
    // Keyed by entry.id so typed text survives recreation but starts over from the entry's current
    // title when a different entry is shown.
    val title = rememberSaveable(entry.id) { mutableStateOf(initial) }
    val scope = rememberCoroutineScope()
    // Plain remember, so after recreation this resets to false even if a rename was in flight.
    val working = remember { mutableStateOf(false) }
    val failure = remember { mutableStateOf<Throwable?>(null) }

    // The busy flag is set before launching so the field, both buttons and dismissal lock at once.
    // Success closes the dialog. Failure records the error and unlocks the controls so the user
    // can edit and retry.
    fun save() {
        working.value = true
        scope.launch {
            model.renameEntry(entry, title.value)
                .onSuccess { close() }
                .onFailure {
                    failure.value = it
                    working.value = false
                }
        }
    }

    // Back presses and outside taps are ignored while busy, so the dialog cannot vanish
    // mid-rename.
    AlertDialog(
        onDismissRequest = { if (!working.value) close() },
        title = { Text(stringResource(R.string.rename_title)) },
        text = {
            Column {
                // Each edit passes through LibraryStore.limitTitle and clears any shown error, so
                // a stale failure disappears as soon as the text changes. Save stays disabled for
                // blank text such as "   ".
                TextField(
                    value = title.value,
                    onValueChange = {
                        title.value = LibraryStore.limitTitle(it)
                        failure.value = null
                    },
                    singleLine = true,
                    enabled = !working.value,
                    modifier = Modifier.testTag("libraryRenameName"),
                    label = { Text(stringResource(R.string.rename_name)) }
                )
                Text(
                    text = stringResource(R.string.rename_detail),
                    style = MaterialTheme.typography.bodySmall
                )
                // The error card stays visible until the next edit or a successful save.
                failure.value?.let { NoticeCard(errorMessage(it), true) }
            }
        },
        confirmButton = {
            TextButton(
                onClick = ::save,
                enabled = title.value.isNotBlank() && !working.value,
                modifier = Modifier.testTag("libraryRenameSave")
            ) { Text(stringResource(R.string.rename_save)) }
        },
        dismissButton = {
            TextButton(
                onClick = close,
                enabled = !working.value
            ) { Text(stringResource(R.string.cancel)) }
        }
    )
}

@Composable
fun EntryInfoDialog(
    model: MediaWorkspace,
    entry: LibraryEntry,
    file: LibraryFile?,
    close: () -> Unit
) {
    // Saveable and keyed by entry, so when the effect reruns after recreation the flag is already
    // true and nothing is logged again.
    val logged = rememberSaveable(entry.id) { mutableStateOf(false) }
    // Report the info view only once per entry
    LaunchedEffect(entry.id) {
        if (!logged.value) {
            logged.value = true
            OVFAnalytics.log(
                OVFAnalytics.Event.LIBRARY_OPERATION,
                OVFAnalytics.Outcome.OPENED,
                action = OVFAnalytics.Action.INFO
            )
        }
    }
    val context = LocalContext.current
    // The first configured locale drives both the date-time and duration formatting below.
    val locale = LocalConfiguration.current.locales[0]
    // Medium date style with short time style.
    val formatter = DateFormat.getDateTimeInstance(
        DateFormat.MEDIUM,
        DateFormat.SHORT,
        locale
    )
    // May be null; the dimension and duration rows appear only when their values exist.
    val details = rememberLibraryMediaDetails(model.store, file)
    AlertDialog(
        onDismissRequest = close,
        title = { Text(entryTitle(entry)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(
                    R.string.added_date,
                    formatter.format(Date(entry.created))
                ))
                // The file's own size is preferred and the entry's stored size is used when no
                // file is given.
                Text(
                    Formatter.formatShortFileSize(
                        context,
                        file?.bytes ?: entry.bytes
                    )
                )
                // A single file shows its extension uppercased with Locale.ROOT, so the result
                // does not depend on locale case rules. Otherwise the entry count is passed twice:
                // once to choose the plural form and once as the format argument.
                if (file != null) {
                    Text(file.extension.uppercase(Locale.ROOT))
                } else {
                    Text(
                        pluralStringResource(
                            R.plurals.ordered_files,
                            entry.count,
                            entry.count
                        )
                    )
                }
                details?.dimensions?.let {
                    Text(stringResource(R.string.info_pixels, it.width, it.height))
                }
                details?.durationMillis?.let { Text(formatLibraryDuration(it, locale)) }
                Text(stringResource(R.string.library_local_notice))
            }
        },
        confirmButton = {
            TextButton(onClick = close) {
                Text(stringResource(R.string.close))
            }
        }
    )
}
