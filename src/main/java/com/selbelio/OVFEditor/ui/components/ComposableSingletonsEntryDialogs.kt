/*
 * Supplies composable text lambdas for a rename dialog's title, name-field label and save, cancel
 * and done buttons. Each is stored as a top-level value, so callers reuse one lambda instance, and
 * each looks up its string when composed, so the text follows the current locale.
 */
package com.selbelio.OVFEditor.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.selbelio.OVFEditor.R

internal val renameDialogTitle: @Composable () -> Unit = {
    Text(stringResource(R.string.rename))
}

internal val renameNameLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.item_name))
}

internal val renameSaveButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.nav_save))
}

internal val renameCancelButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel))
}

internal val renameDoneButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.done))
}
