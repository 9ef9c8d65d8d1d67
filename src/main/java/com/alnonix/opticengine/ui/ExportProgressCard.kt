/*
 * Shows a modal export progress dialog with a dimmed backdrop, a title, a progress indicator and a
 * cancel button, fading in and out as `visible` changes. A single visibility transition drives the
 * opacity of the backdrop and card together. The dialog stays composed until the fade-out
 * finishes. A null `progress` shows a spinner; a number shows a bar and a locale-formatted
 * percentage. Both the back press and the button call the same `cancel` callback.
 */
package com.alnonix.opticengine.ui

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import java.text.NumberFormat

/**
 * `progress` is a fraction where 1 means done, or null when unknown; `cancel` can run from either
 * the back press or the button, so callers should expect it more than once.
 */
@Composable
internal fun ExportProgressCard(
    visible: Boolean,
    progress: Float?,
    cancel: () -> Unit,
) {
    // Fade the scrim and card in and out.
    val transition = updateTransition(visible, label = "Export progress")
    // Maps the target state to opacity, true to 1 and false to 0, over 240 ms with the
    // `InspectorSpring` easing.
    val opacity by
        transition.animateFloat(
            transitionSpec = { tween(durationMillis = 240, easing = InspectorSpring) },
            label = "Opacity",
        ) { if (it) 1f else 0f }
    // Leaves only when the target and the settled state are both false. When `visible` turns
    // false, `currentState` stays true until the fade ends, so the dialog keeps drawing while
    // opacity falls to 0.
    if (!visible && !transition.currentState) return

    // The dialog gets its own composition, so carry the layout direction over.
    val layoutDirection = LocalLayoutDirection.current
    // Full-screen dialog that ignores taps outside; back press still cancels.
    Dialog(
        onDismissRequest = cancel,
        properties =
            DialogProperties(
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false,
                decorFitsSystemWindows = false,
            ),
    ) {
        // Without this the dialog content would fall back to the default direction, and
        // right-to-left layouts would flip inside the card.
        CompositionLocalProvider(LocalLayoutDirection provides layoutDirection) {
            // The safe cast gives null when the view's parent is not a dialog window; the dim then
            // stays unchanged.
            val dialogWindowProvider = LocalView.current.parent as? DialogWindowProvider
            // The scrim is drawn below, so the window's own dim is turned off.
            SideEffect { dialogWindowProvider?.window?.setDimAmount(0f) }
            // Alpha is set on one graphics layer for the backdrop and the card, so both fade as a
            // unit. At half-way opacity the black backdrop shows at 0.25 effective alpha.
            Box(
                Modifier.fillMaxSize()
                    .graphicsLayer { alpha = opacity }
                    .background(Color.Black.copy(alpha = 0.5f)),
                contentAlignment = Alignment.Center,
            ) {
                // The safe-drawing insets plus a 12 dp margin keep the card clear of system bars
                // and cutouts, since the dialog window draws behind them.
                EditorModalViewport(
                    Modifier.fillMaxSize()
                        .windowInsetsPadding(WindowInsets.safeDrawing)
                        .padding(12.dp),
                ) {
                    // `widthIn` caps `fillMaxWidth`, so the card fills narrow screens but stops at
                    // 300 dp on wide ones.
                    Surface(
                        modifier =
                            Modifier.widthIn(max = 300.dp)
                                .fillMaxWidth()
                                .testTag("optic.progress.card"),
                        shape = RoundedCornerShape(16.dp),
                        color = MaterialTheme.colorScheme.surfaceContainerHigh,
                    ) {
                        // Scrolling lets the title, progress and button stay reachable when the
                        // available height is small, such as in landscape or with large font
                        // scales.
                        Column(
                            Modifier.verticalScroll(rememberScrollState()).padding(20.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // Marking the title as a heading lets screen-reader users jump to it.
                            Text(
                                stringResource(R.string.optic_exporting),
                                modifier = Modifier.semantics { heading() },
                                textAlign = TextAlign.Center,
                                style = editorText(17, FontWeight.SemiBold),
                            )
                            Spacer(Modifier.height(12.dp))
                            if (progress == null) {
                                // Indeterminate when no progress is known.
                                CircularProgressIndicator(
                                    modifier = Modifier.size(24.dp),
                                    strokeWidth = 2.dp,
                                )
                            } else {
                                // Out-of-range input is pinned, so 1.3 draws a full bar and -0.2
                                // an empty one.
                                val clamped = progress.coerceIn(0f, 1f)
                                // The value is truncated to whole percent before formatting, so
                                // 0.4567 becomes 45 and then 0.45, shown as "45%" in that locale.
                                // A value of 0.999 shows 99% instead of rounding up to 100%.
                                val formatted =
                                    NumberFormat.getPercentInstance(LocalOpticLocale.current)
                                        .format((clamped * 100).toInt() / 100.0)
                                // The bar's accessibility description reuses the visible
                                // percentage text, so screen readers announce the same value. The
                                // gap and stop marker are removed to give a plain track.
                                LinearProgressIndicator(
                                    progress = { clamped },
                                    modifier =
                                        Modifier.fillMaxWidth()
                                            .height(4.dp)
                                            .semantics { contentDescription = formatted },
                                    trackColor = MaterialTheme.colorScheme.surfaceVariant,
                                    gapSize = 0.dp,
                                    drawStopIndicator = {},
                                )
                                Text(
                                    formatted,
                                    modifier = Modifier.padding(top = 4.dp),
                                    color = MaterialTheme.colorScheme.onSurface,
                                    style = editorText(12, FontWeight.Medium),
                                )
                            }
                            // The 44 dp minimum height keeps the touch target usable even with the
                            // compact card.
                            TextButton(
                                onClick = cancel,
                                modifier = Modifier.fillMaxWidth().heightIn(min = 44.dp),
                            ) { Text(text = stringResource(R.string.optic_cancel)) }
                        }
                    }
                }
            }
        }
    }
}
