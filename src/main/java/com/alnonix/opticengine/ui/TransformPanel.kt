/*
 * Builds the transform tools: the list of crop-ratio choices, the Transform panel with its ratio
 * rail, rotate, flip and straighten controls, and the precise-value entry used by value controls.
 * Every panel change goes through the session-bound update, and reset, cancel and apply are handed
 * to EffectPanel. parsePrecise turns the typed text into a number for PreciseValueDialog, which
 * applies it, clamped to the control's range, through the effect's onChange.
 */
package com.alnonix.opticengine.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.alnonix.opticengine.android.EditorSession
import com.alnonix.opticengine.core.OpticConfiguration
import com.alnonix.opticengine.core.PixelSize
import com.alnonix.opticengine.core.TransformState
import java.text.ParsePosition
import java.util.Locale

/** The ratio rail's choices: free, the picture's own ratio, then the configuration's aspects. */
@Composable
internal fun ratioChoices(config: OpticConfiguration, canvas: PixelSize): List<RatioChoice> {
    val free = stringResource(R.string.optic_crop_free)
    val original = stringResource(R.string.optic_original)
    // The list is rebuilt only when the configuration, canvas or the two localized titles change.
    return remember(config, canvas, free, original) {
        listOf(
            RatioChoice(FreeRatio, free, null),
            RatioChoice(OriginalRatio, original, canvas.width.toFloat() / canvas.height),
        ) + config.cropAspects.map {
            // A configured aspect uses its label as both id and title, or "width:height" without
            // one; 16:9 gives the ratio 16/9 ≈ 1.778.
            RatioChoice(it.label ?: "${it.width}:${it.height}", it.label ?: "${it.width}:${it.height}", it.width.toFloat() / it.height)
        }
    }
}

/** The Transform stage: ratio rail, rotate, flip and straighten. */
@Composable
internal fun TransformPanel(
    session: EditorSession,
    state: TransformState,
    choices: List<RatioChoice>,
    selectedRatio: String,
    onAspect: (String, Float?) -> Unit,
    modifier: Modifier,
    floating: Boolean,
) {
    val locale = LocalOpticLocale.current
    // Every control below sends its new TransformState through this one update.
    val update = EditorContentTransformUpdate(session)
    // Each choice's rail width is measured from its title.
    val widths = choices.map { choiceWidth(listOf(it.title), 48.dp, 10) }
    val rail = rememberLazyListState()
    // Reset returns to the identity transform and also selects the free ratio, so no lock stays
    // after the crop is cleared.
    EffectPanel(
        R.string.optic_transform,
        Glyph.TRANSFORM,
        "transform",
        modifier,
        floating,
        onReset = {
            update(TransformState.Identity)
            onAspect(FreeRatio, null)
        },
        onCancel = EditorContentTransformCancel(session),
        onApply = EditorContentTransformApply(session),
    ) { _ ->
        val item = RatioRailItemContent(choices, selectedRatio, widths, choices, onAspect, editorText(10))
        LazyRow(
            Modifier.fillMaxWidth().padding(top = 4.dp).testTag("optic.transform.ratios"),
            rail,
            contentPadding = PaddingValues(horizontal = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Items are keyed by choice id, so the rail keeps each item's position and state when
            // the list changes.
            val ratioKey: (Any?) -> Any = { (it as RatioChoice).id }
            items(
                choices.size,
                TransformPanelRatioItemKey(ratioKey, choices),
                TransformPanelRatioItemContentType(TransformPanelRatioNullContentType, choices),
            ) { index -> item(this, index) }
        }
        Row(Modifier.fillMaxWidth().padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            GlyphButton(Glyph.ROTATE, stringResource(R.string.optic_rotate), "optic.transform.rotate") {
                // Each press turns the current state clockwise and sends the result.
                update(state.rotateClockwise())
            }
            GlyphButton(Glyph.FLIP, stringResource(R.string.optic_flip), "optic.transform.flip") {
                update(state.flipped())
            }
            Column(Modifier.weight(1f).padding(start = 8.dp)) {
                // One decimal in the editor's locale; 12.34 gives "12.3°", with a comma as
                // separator in locales that use one.
                fun degrees(value: Float) = String.format(locale, "%.1f°", value)
                // The straighten control runs from -45 to 45 degrees with 0 as its default, and
                // each change is copied into the state as a double.
                EffectValue(
                    stringResource(R.string.optic_straighten),
                    state.straightenDegrees.toFloat(),
                    -45f..45f,
                    degrees(state.straightenDegrees.toFloat()),
                    "optic.transform.straighten",
                    0f,
                    degrees(-45f) to degrees(45f),
                    unit = "°",
                ) { update(state.copy(straightenDegrees = it.toDouble())) }
            }
        }
    }
}

/** The number typed into the precise-value entry, or null when it is not one. */
internal fun parsePrecise(text: String, locale: Locale): Double? {
    val position = ParsePosition(0)
    // The Unicode minus sign becomes an ASCII hyphen, so "−2.5" parses like "-2.5".
    val trimmed = text.trim().replace('\u2212', '-')
    val number = precisionFormat(locale).parse(trimmed, position) ?: return null
    // The whole text must be consumed: "12abc" stops parsing at index 2 of 5 and gives null, and
    // text with no number at all gives null from parse.
    return if (position.index == trimmed.length) number.toDouble() else null
}

/** The precise-value entry of the open control: a number field, applied within its range. */
@Composable
internal fun PreciseValueDialog(entry: PrecisionEntryState) {
    // Without an effect there is nothing to edit and no dialog is drawn.
    val effect = entry.effect ?: return
    val locale = LocalOpticLocale.current
    val focus = remember { FocusRequester() }
    val typed = parsePrecise(entry.value.text, locale)
    // The value is clamped before it is applied; 60 typed for a -45..45 range applies 45, and the
    // dialog closes either way.
    val apply = {
        if (typed != null) effect.onChange(typed.coerceIn(effect.range))
        entry.dismiss()
    }
    AlertDialog(
        onDismissRequest = entry::dismiss,
        confirmButton = {
            TextButton(apply, Modifier.testTag("optic.precise.apply"), enabled = typed != null) {
                Text(stringResource(R.string.optic_apply))
            }
        },
        dismissButton = {
            TextButton(entry::dismiss) { Text(stringResource(R.string.optic_cancel)) }
        },
        title = { Text(effect.label) },
        text = {
            OutlinedTextField(
                entry.value,
                { entry.value = it },
                Modifier.fillMaxWidth().focusRequester(focus).testTag("optic.precise.field"),
                singleLine = true,
                suffix = if (effect.unit.isEmpty()) null else ({ Text(effect.unit) }),
                supportingText = {
                    val format = precisionFormat(locale)
                    Text(format.format(effect.range.start) + " … " + format.format(effect.range.endInclusive))
                },
                isError = typed == null,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            )
        },
    )
    // Keyed on the remembered requester, so focus moves to the field once when the dialog opens.
    LaunchedEffect(focus) { TransformPanelPreciseValueFocusRequest(focus)(this) }
}
