/*
 * Renders the focus tool panel: a horizontally scrolling rail with one choice per focus mode, then
 * an amount slider and one slider specific to the mode, and a note when the mode is DEPTH. Every
 * edit builds a new FocusState and passes it to session.updateFocus, so the panel keeps no focus
 * state of its own and redraws from the state it is given. Reset, cancel and apply are sent to the
 * session through EffectPanel. The configuration decides which modes are locked, and a lazy list
 * state keeps the selected choice scrolled into view.
 */
package com.alnonix.opticengine.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.alnonix.opticengine.android.EditorSession
import com.alnonix.opticengine.core.FocusMode
import com.alnonix.opticengine.core.FocusState
import com.alnonix.opticengine.core.OpticConfiguration
import java.text.NumberFormat
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

// Modes without a dedicated glyph use the glyph of the same name.
private val FocusMode.glyph: Glyph
    get() = when (this) {
        // Three modes use glyphs with other names. For every other mode, Glyph.valueOf needs a
        // Glyph constant with exactly the same name, or it throws IllegalArgumentException.
        FocusMode.RADIAL -> Glyph.FOCUS
        FocusMode.IRIS_BLADES -> Glyph.IRIS
        FocusMode.EDGE_PROTECT -> Glyph.EDGE
        else -> Glyph.valueOf(name)
    }

@Composable
internal fun FocusPanel(
    session: EditorSession,
    state: FocusState,
    config: OpticConfiguration,
    modifier: Modifier,
    floating: Boolean,
    onLocked: (() -> Unit)?,
) {
    val mode = state.mode
    val locale = LocalOpticLocale.current
    // This is a percent formatter in the editor locale, so a strength of 0.4 shows as "40%".
    val numbers = NumberFormat.getPercentInstance(locale)
    // The labels are read by ordinal further down. This works because entries lists the modes in
    // ordinal order.
    val labels = FocusMode.entries.map { stringResource(it.label) }
    // Every choice in the rail gets this same width. The minimum passed is 104dp at font scale 1.5
    // or larger and 58dp otherwise.
    val itemWidth = choiceWidth(labels, if (LocalDensity.current.fontScale >= 1.5f) 104.dp else 58.dp, 10)
    val modes = rememberLazyListState()
    val modeScope = rememberCoroutineScope()
    val update = session::updateFocus
    // The Unit key makes this run once, on first composition, so the mode that is already set
    // starts in view. OFF is not scrolled to. Later selections scroll from the click handler
    // instead.
    LaunchedEffect(Unit) { if (mode != FocusMode.OFF) modes.revealChoice(mode.ordinal, true, false) }

    // Reset replaces the whole state with the defaults for the current mode and keeps that mode.
    EffectPanel(R.string.optic_focus, Glyph.FOCUS, "focus", modifier, floating, onReset = { update(FocusState(mode)) }, onCancel = session::cancelTool, onApply = session::applyTool) { wide ->
        LazyRow(
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp).testTag("optic.focus.modes"),
            state = modes,
            horizontalArrangement = Arrangement.spacedBy(11.dp),
        ) {
            val entries = FocusMode.entries
            // Each item is keyed by its enum name, so items stay stable across recompositions.
            items(
                entries.size,
                { entries[it].name },
                FocusPanelModeItemContentType(FocusPanelModeNullContentType, entries),
            ) { index ->
                val value = entries[index]
                // Premium modes are locked unless the configuration is premium.
                val locked = value != FocusMode.OFF && !config.isPremium && config.premiumFocusModes.contains(value)
                InspectorChoice(
                    labels[value.ordinal], value.glyph,
                    selected = mode == value,
                    locked = locked,
                    edited = false,
                    compact = true,
                    modifier = Modifier.width(itemWidth).testTag("optic.focus.${value.name}"),
                ) {
                    // A locked choice only reports the lock; otherwise the mode is selected and revealed in the rail.
                    if (locked) {
                        onLocked?.invoke()
                    } else {
                        // Picking a different mode replaces the whole state with that mode's
                        // defaults, so slider values from the previous mode are dropped. Tapping
                        // the current mode sends no update but still scrolls it into view.
                        if (mode != value) update(FocusState(value))
                        modeScope.launch { modes.revealChoice(value.ordinal, true, true) }
                    }
                }
            }
        }
        // These defaults are rebuilt only when the mode changes. The sliders use them as neutral
        // values.
        val defaults = remember(mode) { FocusState(mode) }

        // The slider works from 0 to 100, while state.strength runs from 0 to 1. A slider value of
        // 40 is stored as 0.4 and displayed as "40%".
        fun amount(control: Boolean) = @Composable {
            EffectValue(
                label = stringResource(R.string.optic_focus_amount),
                value = state.strength * 100f,
                range = 0f..100f,
                display = numbers.format(state.strength),
                tag = "optic.focus.amount",
                neutral = defaults.strength * 100f,
                endpoints = numbers.format(0L) to numbers.format(1L),
                showNeutral = false,
                unit = "%",
                onChange = { value ->
                    update(state.copy(strength = value / 100f))
                },
            )
        }

        fun extra(control: Boolean) = @Composable {
            // The angle is shown rounded to a whole degree, so 12.6 displays as "13°".
            fun degrees(value: Float) = String.format(locale, "%.0f°", value)

            // A multiplier is shown with two decimals, so 1.5 displays as "×1.50".
            fun times(value: Float) = String.format(locale, "×%.2f", value)

            when (mode) {
                // The blade range is 3 to 9. With steps = 5 there are five stops between the ends,
                // which gives seven positions, one per whole blade count. roundToInt snaps any
                // value in between to a count.
                FocusMode.IRIS_BLADES -> EffectValue(
                    label = stringResource(R.string.optic_focus_blades),
                    value = state.blades.toFloat(),
                    range = 3f..9f,
                    display = pluralStringResource(R.plurals.optic_blade_count, state.blades, state.blades),
                    tag = "optic.focus.blades",
                    neutral = defaults.blades.toFloat(),
                    endpoints = pluralStringResource(R.plurals.optic_blade_count, 3, 3) to pluralStringResource(R.plurals.optic_blade_count, 9, 9),
                    steps = 5,
                    onChange = { value ->
                        update(state.copy(blades = value.roundToInt()))
                    },
                )

                // The motion angle runs from -180 to 180 degrees, with 0 as the neutral value.
                FocusMode.MOTION -> EffectValue(
                    label = stringResource(R.string.optic_focus_angle),
                    value = state.angleDegrees,
                    range = -180f..180f,
                    display = degrees(state.angleDegrees),
                    tag = "optic.focus.angle",
                    neutral = 0f,
                    endpoints = degrees(-180f) to degrees(180f),
                    unit = "°",
                    onChange = { value ->
                        update(state.copy(angleDegrees = value))
                    },
                )

                // These modes share a single multiplier slider. Each mode picks which state
                // property the slider reads, and feather is used for every mode not named in the
                // when.
                FocusMode.RADIAL, FocusMode.EDGE_PROTECT, FocusMode.BOKEH, FocusMode.DEPTH, FocusMode.LINEAR, FocusMode.MIRRORED -> {
                    val (label, key, value) = when (mode) {
                        FocusMode.EDGE_PROTECT -> Triple(R.string.optic_focus_sensitivity, "sensitivity", state.sensitivity)
                        FocusMode.BOKEH -> Triple(R.string.optic_focus_highlights, "highlights", state.highlights)
                        FocusMode.DEPTH -> Triple(R.string.optic_focus_depth, "depth", state.depth)
                        else -> Triple(R.string.optic_focus_feather, "feather", state.feather)
                    }
                    // Only BOKEH uses the 1 to 4 range, and its neutral value is the default
                    // highlights. Every other mode here runs from 0 to 1 with a neutral value of
                    // 0.5.
                    val range = if (mode == FocusMode.BOKEH) 1f..4f else 0f..1f
                    EffectValue(
                        label = stringResource(label),
                        value = value,
                        range = range,
                        display = times(value),
                        tag = "optic.focus.$key",
                        neutral = if (mode == FocusMode.BOKEH) defaults.highlights else 0.5f,
                        endpoints = times(range.start) to times(range.endInclusive),
                        onChange = { updated ->
                            when (mode) {
                                // This when must write the same property that the Triple above
                                // reads for each mode. If it does not, the slider would show one
                                // value and change another.
                                FocusMode.EDGE_PROTECT -> update(state.copy(sensitivity = updated))
                                FocusMode.BOKEH -> update(state.copy(highlights = updated))
                                FocusMode.DEPTH -> update(state.copy(depth = updated))
                                else -> update(state.copy(feather = updated))
                            }
                        },
                    )
                }

                else -> Unit
            }
        }

        // When the mode is OFF, no sliders are shown.
        if (mode != FocusMode.OFF) {
            // In a wide layout the two sliders sit side by side in equal-weight halves. Otherwise
            // they are stacked in a column.
            if (wide) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(28.dp)) {
                    Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                        amount(true)()
                    }
                    Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                        extra(true)()
                    }
                }
            } else {
                Column {
                    amount(false)()
                    extra(false)()
                }
            }
        }

        // The DEPTH note appears under the sliders, and only for that mode.
        if (mode == FocusMode.DEPTH) {
            Text(
                text = stringResource(R.string.optic_focus_depth_note),
                modifier = Modifier.padding(top = 8.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = editorText(11),
            )
        }
    }
}
