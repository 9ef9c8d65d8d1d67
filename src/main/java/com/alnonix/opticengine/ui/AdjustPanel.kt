/*
 * Builds the Adjust stage of the editor: a horizontal rail with one chip per AdjustTool and, under
 * or beside it, a value control for the active tool. The caller owns the selection (`choice`,
 * `select`) and the rail's scroll state. Values come from `Adjustments`, and every edit goes back
 * through `EditorSession.updateAdjustment`. Premium locking picks which tool is actually shown,
 * and `formatted` produces the readouts and range-end labels.
 */
package com.alnonix.opticengine.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.alnonix.opticengine.android.EditorSession
import com.alnonix.opticengine.core.AdjustTool
import com.alnonix.opticengine.core.Adjustments
import com.alnonix.opticengine.core.OpticConfiguration

import java.text.NumberFormat
import java.util.Locale

import kotlinx.coroutines.launch

/**
 * Four tools map to glyphs with different names; every other tool needs a Glyph constant with
 * exactly its enum name, because `valueOf` throws IllegalArgumentException when none matches.
 */
internal val AdjustTool.glyph: Glyph
    get() = when (this) {
        AdjustTool.BRIGHTNESS -> Glyph.SUN
        AdjustTool.TEMPERATURE -> Glyph.WARMTH
        AdjustTool.WHITES -> Glyph.CIRCLE
        AdjustTool.VIGNETTE_SIZE -> Glyph.SIZE
        else -> Glyph.valueOf(name)
    }

/**
 * Formats a raw tool value for display, e.g. EXPOSURE 0.5 gives "+0.50 EV", GAMMA 1.2 gives
 * "×1.20", a zero-neutral tool at 0.25 gives "+25", and a tool with non-zero neutral at 0.75 gives
 * the locale's percent form such as "75%".
 */
private fun formatted(tool: AdjustTool, value: Float, locale: Locale): String = when (tool) {
    AdjustTool.EXPOSURE -> String.format(locale, "%+.2f EV", value)
    AdjustTool.GAMMA, AdjustTool.CONTRAST -> String.format(locale, "×%.2f", value)
    AdjustTool.TEMPERATURE -> String.format(locale, "%+.0f", value)
    else -> if (value == 0f && tool.neutral == 0f) {
        NumberFormat.getIntegerInstance(locale).format(0L)
    } else if (tool.neutral == 0f) {
        String.format(locale, "%+.0f", value * 100f)
    } else {
        NumberFormat.getPercentInstance(locale).format(value)
    }
}

/** True when this adjustment is Premium-gated and not unlocked. */
internal fun adjustPanelLocked(config: OpticConfiguration, tool: AdjustTool): Boolean =
    !config.isPremium && config.premiumAdjustTools.contains(tool)

/** The Adjust stage: tool rail plus the active tool's control. */
@Composable
internal fun AdjustPanel(
    session: EditorSession,
    state: Adjustments,
    config: OpticConfiguration,
    modifier: Modifier,
    floating: Boolean,
    choice: AdjustTool,
    select: (AdjustTool) -> Unit,
    rail: LazyListState,
    onLocked: (() -> Unit)?,
) {
    // Local shorthand so the fallback and the rail share one lock rule bound to this `config`.
    fun locked(tool: AdjustTool): Boolean = adjustPanelLocked(config, tool)

    // A locked choice falls back to the first unlocked tool.
    val tool = choice.takeUnless { locked(it) }
        ?: AdjustTool.entries.firstOrNull { t -> !locked(t) }
    // Labels are resolved for every tool in enum order, so `labels[tool.ordinal]` below finds the
    // matching label.
    val labels = AdjustTool.entries.map { stringResource(it.label) }
    // Large font scales get wider chips and a shorter temperature readout.
    val largeText = LocalDensity.current.fontScale >= 1.5f
    // The chip width is computed from all labels together rather than per chip.
    val choiceWidth = choiceWidth(labels, if (largeText) 100.dp else 60.dp, 10)
    val locale = LocalOpticLocale.current
    // Remembered across recompositions and handed, together with `rail`, to each rail item.
    val scope = rememberCoroutineScope()
    // Reset, cancel and apply are passed as session method references; the content lambda receives
    // whether the panel is laid out wide.
    EffectPanel(
        R.string.optic_adjust,
        Glyph.ADJUST, "adjust",
        modifier,
        floating,
        session::resetAdjustments, session::cancelTool, session::applyTool,
        R.string.optic_reset_all,
    ) { wide ->
        val toolRail: @Composable (Modifier) -> Unit = { area ->
            LazyRow(
                modifier = area.padding(top = 4.dp).testTag("optic.adjust.tools"),
                state = rail,
                contentPadding = PaddingValues(horizontal = 6.dp),
                reverseLayout = false,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Item keys are built from the enum name, so chip identity follows the tool rather
                // than its index.
                val entries = AdjustTool.entries
                val toolKey: (Any?) -> Any = { (it as AdjustTool).name }
                // If every tool is locked `tool` is null, so the rail still marks the caller's
                // `choice` as selected.
                items(
                    entries.size,
                    AdjustPanelToolItemKey(toolKey, entries),
                    AdjustPanelToolItemContentType(AdjustPanelToolNullContentType, entries),
                ) { index ->
                    AdjustPanelToolItem(
                        entries, labels, tool ?: choice, state, choiceWidth, config, onLocked, select, scope, rail,
                    )(this, index)
                }
            }
        }
        val controls: @Composable (Modifier) -> Unit = { area ->
            Column(area) {
                // With every tool locked, the control column stays empty.
                if (tool != null) {
                    val value = state.get(tool)
                    // Tools in this set show and accept their raw value; all others are fractions
                    // entered and shown as percent, e.g. 0.3 entered as 30.
                    val scale = if (setOf(
                            AdjustTool.EXPOSURE, AdjustTool.GAMMA, AdjustTool.CONTRAST, AdjustTool.TEMPERATURE,
                        ).contains(tool)
                    ) 1f else 100f
                    // Temperature shows warmth plus the Kelvin figure, e.g. "+12 · 5500 K"; with
                    // large text only the Kelvin part is kept to save width.
                    val readout = if (tool == AdjustTool.TEMPERATURE) {
                        val kelvin = String.format(locale, "%.0f K", state.kelvin)
                        if (largeText) kelvin else formatted(tool, value, locale!!) + " · " + kelvin
                    } else {
                        formatted(tool, value, locale!!)
                    }
                    // Keying on the tool discards any state remembered inside EffectValue when the
                    // active tool changes, so nothing carries over between tools.
                    key(tool) {
                        // The slider spans the tool's minimum to maximum with a neutral mark, the
                        // two ends labelled through `formatted`; the unit is "%" for percent
                        // tools, "EV" for exposure and empty for gamma, contrast and temperature.
                        EffectValue(
                            labels[tool.ordinal], value, tool.minimum..tool.maximum, readout, "optic.adjust.value",
                            tool.neutral,
                            formatted(tool, tool.minimum, locale!!) to formatted(tool, tool.maximum, locale),
                            entryScale = scale,
                            unit = if (scale == 100f) "%" else if (tool == AdjustTool.EXPOSURE) "EV" else "",
                        ) { session.updateAdjustment(tool, it) }
                    }
                    // Temperature gets preset chips instead of the precision hint.
                    if (tool == AdjustTool.TEMPERATURE) {
                        // Kelvin presets.
                        Row(
                            modifier = Modifier.horizontalScroll(rememberScrollState()).heightIn(min = 44.dp),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Each preset is turned into a warmth value by
                            // `Adjustments.warmthFromKelvin` and then stored like a slider edit.
                            for (kelvin in listOf(3200, 5500, 6500, 7500)) {
                                // The clickable box keeps at least a 64×44 dp touch area around
                                // the smaller pill-shaped label.
                                Box(
                                    modifier = Modifier.widthIn(min = 64.dp).heightIn(min = 44.dp)
                                        .clickable(role = Role.Button) {
                                            session.updateAdjustment(tool, Adjustments.warmthFromKelvin(kelvin))
                                        },
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Text(
                                        String.format(locale, "%d K", kelvin),
                                        Modifier.background(MaterialTheme.colorScheme.surfaceVariant, CircleShape)
                                            .padding(horizontal = 8.dp, vertical = 4.dp),
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        style = editorText(11, FontWeight.Medium),
                                    )
                                }
                            }
                        }
                    } else if (wide) {
                        // Only the wide layout has room for the precision hint under the control.
                        Text(
                            stringResource(R.string.optic_precision_hint),
                            Modifier.padding(top = 10.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = editorText(11),
                        )
                    }
                }
            }
        }
        // Wide layout puts rail and control side by side, the rail weighted 1.12 against 1 with a
        // fixed-height divider between them.
        if (wide) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(24.dp),
            ) {
                toolRail(Modifier.weight(1.12f))
                VerticalDivider(Modifier.height(95.dp), color = MaterialTheme.colorScheme.outlineVariant)
                controls(Modifier.weight(1f))
            }
        } else {
            // Narrow layout stacks the rail above the control, both at full width.
            Column {
                toolRail(Modifier.fillMaxWidth())
                controls(Modifier.fillMaxWidth())
            }
        }
    }
}
