/*
 * Trim stage panel with a caption of start, end and length times, a strip of frame thumbnails with
 * a retry overlay when the timeline reports an error, and two handles over a bordered selection.
 * Handle drags and accessibility setProgress both go through move. move asks the TrimState for the
 * new range and sends it to the session only if it changed. Times print as m:ss.t with tenths cut,
 * not rounded, so 83,450 ms prints as 1:23.4.
 */
package com.alnonix.opticengine.ui

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.alnonix.opticengine.android.EditorSession
import com.alnonix.opticengine.android.TimelinePreviewState
import com.alnonix.opticengine.core.TrimState
import java.util.Locale
import kotlin.math.roundToLong

/** The shortest part of a video a trim keeps. */
internal const val MinimumTrimMillis = 500L

/** [millis] as m:ss.t. */
internal fun trimTime(millis: Long, locale: Locale): String =
    String.format(locale, "%d:%02d.%d", millis / 60_000, millis / 1000 % 60, millis / 100 % 10)

/**
 * The Trim stage: the strip of preview frames with start and end handles, which keep at least
 * [MinimumTrimMillis] between them.
 */
@Composable
internal fun TrimPanel(
    session: EditorSession,
    trim: TrimState,
    durationMillis: Long,
    timeline: TimelinePreviewState,
    modifier: Modifier,
    floating: Boolean,
    onRetry: () -> Unit,
) {
    val locale = LocalOpticLocale.current
    val range = trim.range(durationMillis)
    // The drag and setProgress lambdas outlive recompositions. Reading trim through this state
    // gives them the current trim rather than the one captured when they were built.
    val latestTrim = rememberUpdatedState(trim)
    val colors = MaterialTheme.colorScheme
    EffectPanel(
        R.string.optic_trim,
        Glyph.TRIM,
        "trim",
        modifier,
        floating,
        onReset = { session.updateTrim(TrimState.Full) },
        onCancel = session::cancelTool,
        onApply = session::applyTool,
    ) { _ ->
        Text(
            stringResource(
                R.string.optic_trim_range,
                trimTime(range.startMillis, locale),
                trimTime(range.endMillis, locale),
                trimTime(range.durationMillis, locale),
            ),
            Modifier.padding(vertical = 6.dp).testTag("optic.trim.range"),
            color = colors.onSurfaceVariant,
            style = editorText(12, FontWeight.Medium),
        )
        BoxWithConstraints(Modifier.fillMaxWidth().height(56.dp).testTag("optic.trim.strip")) {
            // Strip width in pixels, used with the duration to convert between time and position.
            val stripWidth = constraints.maxWidth.toFloat()
            val density = LocalDensity.current
            Row(Modifier.fillMaxSize()) {
                // Each frame gets an equal share of the width whatever their count, and a null
                // frame shows as a plain tile.
                timeline.frames.forEach { frame -> TrimFrame(frame, Modifier.weight(1f).fillMaxHeight()) }
            }
            // The overlay sits above the frames, but the handles are composed after it and still
            // draw on top.
            if (timeline.error != null) {
                Box(Modifier.fillMaxSize().background(colors.surface.copy(alpha = 0.8f)), contentAlignment = Alignment.Center) {
                    TextButton(onRetry, Modifier.testTag("optic.trim.retry")) {
                        Text(stringResource(R.string.optic_retry), style = editorText(12))
                    }
                }
            }
            // A zero duration or width would divide by zero in the conversions, so the selection
            // and handles are drawn only when both are positive.
            if (durationMillis > 0 && stripWidth > 0f) {
                // For example, on a 1000px strip for 10,000 ms, 2,500 ms maps to 250px and then to
                // dp; millis reverses this, rounding to the nearest millisecond.
                fun x(millis: Long) = with(density) { (stripWidth * millis / durationMillis).toDp() }
                fun millis(pixels: Float) = (pixels / stripWidth * durationMillis).roundToLong()
                Box(
                    Modifier.offset(x = x(range.startMillis))
                        .width(x(range.endMillis) - x(range.startMillis))
                        .fillMaxHeight()
                        .border(2.dp, colors.primary, RoundedCornerShape(6.dp)),
                )
                // Runs for the start handle, then the end handle; the flag picks the position,
                // label, tag and which edge move changes.
                for (start in listOf(true, false)) {
                    val position = if (start) range.startMillis else range.endMillis
                    val description = stringResource(if (start) R.string.optic_trim_start else R.string.optic_trim_end)
                    // The 24dp touch target is shifted by half its width so that it centres on its
                    // time.
                    Box(
                        Modifier.offset(x = x(position) - 12.dp)
                            .width(24.dp)
                            .fillMaxHeight()
                            .testTag(if (start) "optic.trim.start" else "optic.trim.end")
                            .semantics {
                                contentDescription = description
                                // Exposes the handle's time in milliseconds over 0 to the
                                // duration. setProgress rounds the target, moves the handle
                                // through move and returns true even when move leaves the trim
                                // unchanged.
                                progressBarRangeInfo = ProgressBarRangeInfo(position.toFloat(), 0f..durationMillis.toFloat())
                                setProgress { target -> move(session, latestTrim.value, start, target.roundToLong(), durationMillis); true }
                            }
                            .pointerInput(start, durationMillis, stripWidth) {
                                // The detector restarts only when the side, duration or width
                                // change. Each drag adds its whole offset to the edge's time at
                                // drag start, so rounding does not build up across steps. For
                                // example, starting from 2,000 ms, a 100px drag on a 1000px strip
                                // of 10,000 ms asks for 3,000 ms.
                                var dragged = 0f
                                var from = 0L
                                detectHorizontalDragGestures(onDragStart = {
                                    dragged = 0f
                                    val current = latestTrim.value.range(durationMillis)
                                    from = if (start) current.startMillis else current.endMillis
                                }) { change, amount ->
                                    change.consume()
                                    dragged += amount
                                    move(session, latestTrim.value, start, from + millis(dragged), durationMillis)
                                }
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        Box(Modifier.width(6.dp).fillMaxHeight().padding(vertical = 8.dp).background(colors.primary, RoundedCornerShape(3.dp)))
                    }
                }
            }
        }
    }
}

/**
 * Asks the TrimState for the range with one edge at millis, given the duration and the minimum
 * gap. It calls updateTrim only when the result differs, so events that change nothing send no
 * update.
 */
private fun move(session: EditorSession, trim: TrimState, start: Boolean, millis: Long, duration: Long) {
    val moved = if (start) {
        trim.movingStart(millis, duration, MinimumTrimMillis)
    } else {
        trim.movingEnd(millis, duration, MinimumTrimMillis)
    }
    if (moved != trim) session.updateTrim(moved)
}

@Composable
private fun TrimFrame(frame: Bitmap?, modifier: Modifier) {
    if (frame == null) {
        Box(modifier.background(MaterialTheme.colorScheme.surfaceVariant))
    } else {
        // The conversion is remembered per bitmap, so recompositions reuse it.
        val image = remember(frame) { frame.asImageBitmap() }
        Image(image, null, modifier, contentScale = ContentScale.Crop)
    }
}
