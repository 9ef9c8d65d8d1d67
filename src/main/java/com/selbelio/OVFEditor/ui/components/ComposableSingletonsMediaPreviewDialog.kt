/*
 * Supplies composable text lambdas for a media preview screen and its delete dialog: back,
 * more-sharing, rename and info labels, plus a delete title and confirm and cancel buttons. The
 * ones with a RowScope receiver fit button content slots, and the plain ones fit menu-item text or
 * dialog titles.
 */
package com.selbelio.OVFEditor.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.selbelio.OVFEditor.R

internal val previewBackButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.back))
}

/**
 * Shows the same back string as the value above, but is kept as its own lambda.
 */
internal val previewSecondBackButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.back))
}

internal val previewMoreSharingButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.more_sharing))
}

internal val previewRenameMenuText: @Composable () -> Unit = {
    Text(stringResource(R.string.rename))
}

internal val previewInfoMenuText: @Composable () -> Unit = {
    Text(stringResource(R.string.info))
}

internal val deleteDialogTitle: @Composable () -> Unit = {
    Text(stringResource(R.string.delete_title))
}

internal val deleteConfirmButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.delete))
}

internal val deleteCancelButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel))
}
