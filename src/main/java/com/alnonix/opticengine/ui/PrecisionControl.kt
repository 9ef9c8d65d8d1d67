/*
 * Renders one editor value control: a label row whose tappable value text opens precise numeric
 * entry, a track drawn on a Canvas beneath an invisible Material3 Slider that handles input, and
 * optional endpoint and neutral captions. EffectValue wraps PrecisionControl. It builds a
 * PrecisionEffect whose range and neutral are multiplied by entryScale, and it opens entry through
 * the PrecisionEntryState read from LocalPrecisionEntry. While that entry's control equals this
 * tag, EffectValue either dismisses the entry (when disabled) or sets itself as the entry's
 * effect. A PrecisionEntryState must be provided above any EffectValue, or reading the local
 * throws.
 */
package com.alnonix.opticengine.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlin.math.abs

/**
 * There is no default: reading it with no provider calls error and throws IllegalStateException.
 * Being static, a newly provided value recomposes the whole subtree under the provider.
 */
internal val LocalPrecisionEntry: ProvidableCompositionLocal<PrecisionEntryState> = staticCompositionLocalOf {
    error("Missing editor input state")
}

@Composable
internal fun EffectValue(
    label: String,
    value: Float,
    range: ClosedFloatingPointRange<Float>,
    display: String,
    tag: String,
    neutral: Float,
    endpoints: Pair<String, String>,
    steps: Int = 0,
    enabled: Boolean = true,
    showNeutral: Boolean = true,
    showEndpoints: Boolean = true,
    neutralLabel: String? = null,
    entryScale: Float = 1f,
    unit: String = "",
    onChange: (Float) -> Unit
) {
    val entry = LocalPrecisionEntry.current
    val locale = LocalOpticLocale.current
    // The remembered PrecisionEffect reads onChange through this state, so a new lambda on each
    // recomposition reaches the callback without rebuilding the effect.
    val updatedChange = rememberUpdatedState(onChange)
    // Entry works in scaled units and results are divided back. With range 0f..1f and entryScale
    // 100, the effect spans 0.0..100.0, and an entered 45 calls onChange(0.45f).
    val precision = remember(label, range, neutral, entryScale, unit) {
        PrecisionEffect(
            label = label,
            range = (range.start * entryScale).toDouble()..(range.endInclusive * entryScale).toDouble(),
            neutral = neutral * entryScale,
            unit = unit
        ) { updatedChange.value(it.toFloat() / entryScale) }
    }
    // The value is a key, so the lambda always opens with the current scaled value: 0.3f at scale
    // 100 opens at 30.0.
    val openEntry = remember(entry, tag, value, entryScale, locale, precision) {
        { entry.open(tag, (value * entryScale).toDouble(), locale, precision) }
    }
    // The Slider path calls onChange directly in unscaled units; only precise entry goes through
    // the scaling above.
    PrecisionControl(
        label = label,
        value = value,
        range = range,
        display = display,
        tag = tag,
        valueTag = "$tag.precise",
        neutral = neutral,
        endpoints = endpoints,
        steps = steps,
        enabled = enabled,
        showNeutral = showNeutral,
        showEndpoints = showEndpoints,
        neutralLabel = neutralLabel,
        onPrecise = openEntry,
        onChange = onChange
    )
    // Entry-related effects run only while the shared entry is targeting this control's tag.
    if (entry.control == tag) {
        if (!enabled) {
            // The tag is checked again inside the coroutine because the entry may have switched
            // controls before it runs.
            LaunchedEffect(entry, tag) {
                if (entry.control == tag) entry.dismiss()
            }
        } else {
            // Keyed on precision, so a rebuilt effect (new label, range, neutral, scale or unit)
            // is registered again. The result passed back to DisposableEffect is the
            // PrecisionControlEntryEffectClear object.
            DisposableEffect(entry, precision) {
                entry.effect = precision
                PrecisionControlEntryEffectClear(entry, precision)
            }
        }
    }
}

@Composable
internal fun PrecisionControl(
    label: String,
    value: Float,
    range: ClosedFloatingPointRange<Float>,
    display: String,
    tag: String,
    valueTag: String,
    neutral: Float,
    endpoints: Pair<String, String>,
    steps: Int = 0,
    enabled: Boolean = true,
    showNeutral: Boolean = true,
    showEndpoints: Boolean = true,
    neutralLabel: String? = null,
    ruler: Boolean = false,
    onPrecise: () -> Unit,
    onChange: (Float) -> Unit
) {
    val accent = MaterialTheme.colorScheme.primary
    val ink = MaterialTheme.colorScheme.onSurfaceVariant
    val editorRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val haptic = LocalHapticFeedback.current
    val labelStyle = editorText(13, FontWeight.Normal)
    // Tabular figures keep digit widths fixed while the value changes. Forced LTR keeps signs and
    // decimals in order under an RTL layout.
    val valueStyle = editorText(13, FontWeight.Medium).copy(
        fontFeatureSettings = "tnum",
        textDirection = TextDirection.Ltr
    )
    val endpointStyle = editorText(9).copy(
        fontFeatureSettings = "tnum",
        textDirection = TextDirection.Ltr
    )
    // In RTL the Row puts the value on the left, so Left alignment keeps it at the outer edge.
    val valueAlign = if (editorRtl) TextAlign.Left else TextAlign.Right
    // At font scale 1.5 or more, the track area grows from 40dp to 52dp.
    val enlargedText = LocalDensity.current.fontScale >= 1.5f
    val sliderHeight = if (enlargedText) 52.dp else 40.dp
    // This flag remembers whether the last drag position was inside the snap zone, so the haptic
    // fires only on entering it.
    val atNeutral = remember(tag) { mutableStateOf(false) }
    // The state is recreated only when tag, steps or range change. The assignment below pushes
    // every external value, such as a precise entry, into the existing state.
    val sliderState = remember(tag, steps, range) {
        SliderState(value, steps, range)
    }
    sliderState.value = value

    // When disabled, the whole control is drawn at 40% opacity.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .alpha(if (enabled) 1f else 0.4f),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minWidth = 24.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = label,
                modifier = Modifier.weight(1f),
                style = labelStyle
            )
            Text(
                text = display,
                modifier = Modifier
                    .weight(1f)
                    .testTag(valueTag)
                    .clickable(
                        enabled = enabled,
                        role = Role.Button,
                        onClick = onPrecise
                    )
                    .padding(vertical = 2.dp),
                color = accent,
                textAlign = valueAlign,
                style = valueStyle
            )
        }
        // The Canvas and the Slider overlap in this Box. The Slider's thumb and track are empty
        // Spacers, so it supplies only touch input and semantics, and every visible part comes
        // from the Canvas.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(sliderHeight),
            contentAlignment = Alignment.Center
        ) {
            Canvas(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(sliderHeight)
                    .padding(horizontal = 8.dp)
            ) {
                // Example: range -100..100 with value 50 gives fraction 0.75.
                val fraction = (value - range.start) / (range.endInclusive - range.start)
                // With neutral 0 in -100..100 this is 0.5. When showNeutral is false, the fill
                // starts at the range start (0f).
                val neutralLimit = if (showNeutral) {
                    (neutral - range.start) / (range.endInclusive - range.start)
                } else 0f
                val centerY = size.height / 2f
                // This mirrors positions under RTL: progress 0.75 maps to 0.25 of the width.
                fun x(progress: Float) = size.width * if (editorRtl) 1f - progress else progress
                // Ruler mode ignores value. It draws 41 ticks at 1/40 steps, with every fifth tick
                // 15dp tall instead of 9dp, plus a fixed accent line at the center.
                if (ruler) {
                    repeat(41) { index ->
                        val tickHeight = (if (index % 5 == 0) 15 else 9).dp.toPx()
                        val tickX = size.width * index / 40f
                        drawLine(
                            color = ink,
                            start = Offset(tickX, centerY - tickHeight / 2f),
                            end = Offset(tickX, centerY + tickHeight / 2f),
                            strokeWidth = 1.dp.toPx()
                        )
                    }
                    val centerX = size.width / 2f
                    drawLine(
                        color = accent,
                        start = Offset(centerX, centerY - 12.dp.toPx()),
                        end = Offset(centerX, centerY + 12.dp.toPx()),
                        strokeWidth = 2.dp.toPx()
                    )
                } else {
                    // A full-width rail sits underneath. The accent fill then runs from the
                    // neutral point to the value, so it extends left or right of neutral depending
                    // on the value's side.
                    val railColor = Color(0xFF414852)
                    drawLine(
                        color = railColor,
                        start = Offset(0f, centerY),
                        end = Offset(size.width, centerY),
                        strokeWidth = 3.dp.toPx(),
                        cap = StrokeCap.Round
                    )
                    drawLine(
                        color = accent,
                        start = Offset(x(neutralLimit), centerY),
                        end = Offset(x(fraction), centerY),
                        strokeWidth = 3.dp.toPx(),
                        cap = StrokeCap.Round
                    )
                    // The neutral tick is 11dp tall and centered on the track.
                    if (showNeutral) {
                        val neutralX = x(neutralLimit)
                        drawLine(
                            color = ink,
                            start = Offset(neutralX, centerY - 5.5f.dp.toPx()),
                            end = Offset(neutralX, centerY + 5.5f.dp.toPx()),
                            strokeWidth = 1.dp.toPx()
                        )
                    }
                    // The thumb is a translucent shadow circle shifted 1.5dp down, under two
                    // lighter concentric circles.
                    val thumb = Offset(x(fraction), centerY)
                    drawCircle(
                        color = Color.Black.copy(alpha = 0.24f),
                        radius = 9.dp.toPx(),
                        center = thumb + Offset(0f, 1.5f.dp.toPx())
                    )
                    drawCircle(Color(0xFFDCEAFF), 8.5f.dp.toPx(), thumb)
                    drawCircle(Color(0xFFEFF5FF), 6.5f.dp.toPx(), thumb)
                }
            }
            // Example: range -100..100 gives a snap threshold of 200 × 0.008 = 1.6, so a drag to
            // 1.2 reports 0 when neutral is 0. Snapping does not depend on showNeutral.
            Slider(
                state = sliderState,
                onValueChange = { next ->
                    // Snaps to the neutral value within 0.8% of the range, with one haptic tick on entry.
                    val onNeutral = abs(next - neutral) <= (range.endInclusive - range.start) * 0.008f
                    if (onNeutral && !atNeutral.value) {
                        // This fires only on the transition from outside to inside the zone.
                        // atNeutral is updated afterwards, so further moves within the zone stay
                        // silent.
                        haptic.performHapticFeedback(HapticFeedbackType.SegmentFrequentTick)
                    }
                    atNeutral.value = onNeutral
                    onChange(if (onNeutral) neutral else next)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag(tag)
                    .semantics(mergeDescendants = false) {
                        // Screen readers get the label plus the formatted display text instead of
                        // the Slider's raw float.
                        contentDescription = label
                        stateDescription = display
                    },
                enabled = enabled,
                thumb = { Spacer(Modifier.size(16.dp, 24.dp)) },
                track = { Spacer(Modifier.fillMaxWidth().height(24.dp)) }
            )
        }
        // Endpoint captions are hidden from accessibility; the Slider's semantics already carry
        // the label and state.
        if (showEndpoints) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clearAndSetSemantics {},
                contentAlignment = Alignment.BottomStart
            ) {
                // Start alignment follows layout direction, so in RTL the first caption sits on
                // the right, matching the mirrored Canvas.
                Text(
                    endpoints.first,
                    modifier = Modifier.align(Alignment.BottomStart),
                    color = ink,
                    style = endpointStyle
                )
                // The neutral caption is omitted when neutral equals either range end or lies
                // outside the range.
                if (showNeutral && neutral > range.start && neutral < range.endInclusive) {
                    // neutralLabel takes precedence. Otherwise the caption is "0" when neutral is
                    // exactly 0f, else the optic_neutral string resource.
                    val neutralText = neutralLabel
                        ?: if (neutral == 0f) "0" else stringResource(R.string.optic_neutral)
                    Text(
                        neutralText,
                        modifier = Modifier.align(Alignment.BottomCenter),
                        color = ink,
                        style = endpointStyle
                    )
                }
                // The second caption sits at the end edge, which is the left side under RTL.
                Text(
                    endpoints.second,
                    modifier = Modifier.align(Alignment.BottomEnd),
                    color = ink,
                    style = endpointStyle
                )
            }
        }
    }
}
