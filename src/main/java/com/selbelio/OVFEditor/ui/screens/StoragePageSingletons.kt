/*
 * Holds the storage page's fixed composable content as values built once with the object, so the
 * same instances can be passed every time. Two RowScope lambdas supply the delete and cancel
 * button labels, and one plain lambda supplies the delete title. Three LazyItemScope lambdas
 * render lazy list items.
 */
package com.selbelio.OVFEditor.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.selbelio.OVFEditor.R

object StoragePageSingletons {
    @JvmField
    val lambda1088943217: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.delete))
    }

    @JvmField
    val lambda1702925773: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    @JvmField
    val lambda1655008536: @Composable () -> Unit = {
        Text(stringResource(R.string.delete_title))
    }

    /**
     * The small body style sets this item and the next apart from the default-styled item below
     * them.
     */
    @JvmField
    val lambda1123462367: @Composable LazyItemScope.() -> Unit = {
        Text(stringResource(R.string.storage_kept), style = MaterialTheme.typography.bodySmall)
    }

    @JvmField
    val lambda1506135837: @Composable LazyItemScope.() -> Unit = {
        Text(stringResource(R.string.storage_foot), style = MaterialTheme.typography.bodySmall)
    }

    @JvmField
    val lambda1792906536: @Composable LazyItemScope.() -> Unit = {
        Text(stringResource(R.string.library_empty))
    }
}
