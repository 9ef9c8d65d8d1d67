/*
 * Defines fixed composable lambdas that each show one localized string resource as Text;
 * stringResource resolves at composition, so the label follows the current locale and
 * configuration.
 */
package com.selbelio.OVFEditor.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.selbelio.OVFEditor.R

/** Shared composable content lambdas for the media overlay dialogs. */
internal object ComposableSingletonsMediaOverlays {

    /**
     * The RowScope receiver means this fits only slots typed as row content, such as a Material
     * button's content lambda.
     */
    internal val lambdaOk: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.ok))
    }

    /**
     * This one has no receiver, so it and lambdaInterrupted fit plain () -> Unit slots.
     */
    internal val lambdaStopped: @Composable () -> Unit = {
        Text(stringResource(R.string.stopped))
    }

    internal val lambdaInterrupted: @Composable () -> Unit = {
        Text(stringResource(R.string.interrupted_operation))
    }

    internal val lambdaDone: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.done))
    }

    internal val lambdaCancel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    internal val lambdaOpenSettings: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.open_settings))
    }

    internal val lambdaRetry: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.retry))
    }
}
