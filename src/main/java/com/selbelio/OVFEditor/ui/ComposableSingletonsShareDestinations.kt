/*
 * Holds four composable lambdas for a share-destination panel. Each is built once by
 * composableLambdaInstance and kept in this object, so every composition receives the same
 * instance. The six-argument lambda turns one dismiss callback into three remembered button
 * callbacks. It passes them, with two layout flags and a handle slot, to SharePanel. The other
 * three lambdas draw a Snapchat icon, a three-dot glyph and a Cancel label. Every body runs only
 * when shouldExecute reports changed inputs or a forced pass; otherwise it calls skipToGroupEnd
 * and keeps its previous output.
 */
@file:Suppress("FunctionName", "UNCHECKED_CAST")

package com.selbelio.OVFEditor.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.selbelio.OVFEditor.R
import com.selbelio.OVFEditor.services.ShareDestination
import com.selbelio.OVFEditor.ui.theme.ink

internal object `ComposableSingletons$ShareDestinationsKt` {
    /**
     * Takes the centered and compact flags, a composable handle slot and a dismiss callback that
     * receives the chosen ShareDestination or null; the final Composer and Int arguments drive the
     * skip check below.
     */
    internal val `lambda$1408813507`: Function6<Boolean, Boolean, @Composable (() -> Unit), (ShareDestination?) -> Unit, Composer, Int, Unit> = composableLambdaInstance(
        1408813507,
        false,
        { centered: Boolean, compact: Boolean, handle: @Composable (() -> Unit), dismiss: (ShareDestination?) -> Unit, `$composer`: Composer, `$changed`: Int ->
            if (`$composer`.shouldExecute(`$changed` and 0x2493 != 9362, `$changed` and 1)) {
                // Callbacks are kept for as long as the dismiss handler stays the same
                val onSnapchat = remember(dismiss) { { dismiss(ShareDestination.SNAPCHAT) } }
                val onMore = remember(dismiss) { { dismiss(ShareDestination.MORE) } }
                // Cancel reports null instead of a destination, so the dismiss handler has to
                // treat null as nothing chosen.
                val onCancel = remember(dismiss) { { dismiss(null) } }
                // Arguments are positional, and onSnapchat, onMore and onCancel share one type, so
                // reordering SharePanel's parameters would silently swap which button reports
                // which destination.
                SharePanel(
                    centered,
                    compact,
                    handle,
                    onSnapchat,
                    onMore,
                    onCancel,
                )
            } else {
                // When nothing changed, the earlier panel and its remembered callbacks stay as
                // they were and no new callbacks are created.
                `$composer`.skipToGroupEnd()
            }
        }
    ) as Function6<Boolean, Boolean, @Composable (() -> Unit), (ShareDestination?) -> Unit, Composer, Int, Unit>

    /**
     * Draws the Snapchat app icon across the full available width, clipped to a circle; with a
     * null contentDescription the image is treated as decorative.
     */
    internal val `lambda$-1152731207`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1152731207,
        false,
        { `$composer`: Composer, `$changed`: Int ->
            if (`$composer`.shouldExecute(`$changed` and 3 != 2, `$changed` and 1)) {
                Image(
                    painter = painterResource(id = R.drawable.snapchat_app_icon),
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth().clip(shape = CircleShape),
                )
            } else {
                `$composer`.skipToGroupEnd()
            }
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Three 3 dp dots with 2 dp gaps make a row 13 dp wide (3 × 3 + 2 × 2), so changing either
     * size changes the glyph's width.
     */
    internal val `lambda$-732499856`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -732499856,
        false,
        { `$composer`: Composer, `$changed`: Int ->
            if (`$composer`.shouldExecute(`$changed` and 3 != 2, `$changed` and 1)) {
                // Three small round ink-coloured dots
                Row(
                    horizontalArrangement = Arrangement.spacedBy(space = 2.0f.dp),
                    content = {
                        repeat(
                            times = 3,
                            action = {
                                Spacer(
                                    modifier = Modifier.size(size = 3.0f.dp).background(color = ink, shape = CircleShape)
                                )
                            }
                        )
                    }
                )
            } else {
                `$composer`.skipToGroupEnd()
            }
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * The content for an OutlinedButton, receiving the button's RowScope.
     */
    internal val `lambda$-913645651`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -913645651,
        false,
        { `$this$OutlinedButton`: RowScope, `$composer`: Composer, `$changed`: Int ->
            if (`$composer`.shouldExecute(`$changed` and 0x11 != 16, `$changed` and 1)) {
                // copy changes only the weight, so the theme's labelLarge size and spacing still
                // apply to the cancel text.
                Text(
                    text = stringResource(id = R.string.cancel),
                    style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.SemiBold),
                )
            } else {
                `$composer`.skipToGroupEnd()
            }
        }
    ) as Function3<RowScope, Composer, Int, Unit>
}
