/*
 * Keeps fixed composable lambdas: two render a localized label for RowScope slots, and one renders
 * the whole OVFApp screen.
 */
package com.selbelio.OVFEditor.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.selbelio.OVFEditor.R

/** Shared composable content lambdas for the app screen and its update prompt. */
internal object ComposableSingletonsOVFApp {

    internal val lambdaUpdateLater: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.update_later))
    }

    internal val lambdaUpdateAction: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.update_action))
    }

    /**
     * It takes no receiver or arguments, so it fits any plain composable content slot, and it
     * calls OVFApp with no arguments.
     */
    internal val lambdaOVFApp: @Composable () -> Unit = {
        OVFApp()
    }
}
