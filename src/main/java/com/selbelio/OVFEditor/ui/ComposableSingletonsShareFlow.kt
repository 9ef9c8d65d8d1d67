/*
 * Holds six composable text lambdas used in a sharing flow. Each is built once with
 * composableLambdaInstance and shared across compositions instead of being rebuilt as a new
 * lambda. Two show the couldn't-share message. The other four are TextButton labels: retry, ok
 * twice and open Google Play. Each body resolves its string resource only when shouldExecute lets
 * it run; otherwise skipToGroupEnd keeps the text it showed before.
 */
@file:Suppress("FunctionName", "UNCHECKED_CAST")

package com.selbelio.OVFEditor.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource

import com.selbelio.OVFEditor.R

internal object `ComposableSingletons$ShareFlowKt` {
    /**
     * Shows the couldn't-share string in the default Text style.
     */
    internal val `lambda$1462097356`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1462097356,
        false,
        { `$composer`: Composer, `$changed`: Int ->
            if (`$composer`.shouldExecute(`$changed` and 3 != 2, `$changed` and 1)) {
                Text(stringResource(id = R.string.couldnt_share))
            } else {
                `$composer`.skipToGroupEnd()
            }
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * The same text as the previous lambda, but under a different key, so it is a separate
     * instance with its own group.
     */
    internal val `lambda$-190273860`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -190273860,
        false,
        { `$composer`: Composer, `$changed`: Int ->
            if (`$composer`.shouldExecute(`$changed` and 3 != 2, `$changed` and 1)) {
                Text(stringResource(id = R.string.couldnt_share))
            } else {
                `$composer`.skipToGroupEnd()
            }
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * The retry label for a TextButton, which supplies RowScope as the receiver.
     */
    internal val `lambda$2031288115`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        2031288115,
        false,
        { `$this$TextButton`: RowScope, `$composer`: Composer, `$changed`: Int ->
            if (`$composer`.shouldExecute(`$changed` and 0x11 != 16, `$changed` and 1)) {
                Text(stringResource(id = R.string.retry))
            } else {
                `$composer`.skipToGroupEnd()
            }
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * This ok label and the next one render identical text, yet each has its own key and instance,
     * so each use site keeps its own group.
     */
    internal val `lambda$1127301621`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        1127301621,
        false,
        { `$this$TextButton`: RowScope, `$composer`: Composer, `$changed`: Int ->
            if (`$composer`.shouldExecute(`$changed` and 0x11 != 16, `$changed` and 1)) {
                Text(stringResource(id = R.string.ok))
            } else {
                `$composer`.skipToGroupEnd()
            }
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$1446516465`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        1446516465,
        false,
        { `$this$TextButton`: RowScope, `$composer`: Composer, `$changed`: Int ->
            if (`$composer`.shouldExecute(`$changed` and 0x11 != 16, `$changed` and 1)) {
                Text(stringResource(id = R.string.ok))
            } else {
                `$composer`.skipToGroupEnd()
            }
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * This lambda only renders the open Google Play label and runs no action itself; any click
     * behaviour belongs to the enclosing TextButton.
     */
    internal val `lambda$627737746`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        627737746,
        false,
        { `$this$TextButton`: RowScope, `$composer`: Composer, `$changed`: Int ->
            if (`$composer`.shouldExecute(`$changed` and 0x11 != 16, `$changed` and 1)) {
                Text(stringResource(id = R.string.open_google_play))
            } else {
                `$composer`.skipToGroupEnd()
            }
        }
    ) as Function3<RowScope, Composer, Int, Unit>
}
