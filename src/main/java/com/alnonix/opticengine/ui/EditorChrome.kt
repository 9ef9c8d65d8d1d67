package com.alnonix.opticengine.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale

/** The host's look for the editor: its colours, language and export button. */
public data class OpticEditorStyle(
    val accent: Color = Color(0xFF8AB4FF),
    val onAccent: Color = Color(0xFF0B1220),
    val selectedSurface: Color = Color(0xFF243247),
    val background: Color = Color(0xFF0E1116),
    val content: Color = Color(0xFFF2F4F7),
    val surface: Color = Color(0xFF161A21),
    val elevatedSurface: Color = Color(0xFF20252D),
    val secondaryContent: Color = Color(0xFFA7AFBA),
    val border: Color = Color(0xFF333A44),
    val tertiarySurface: Color = Color(0xFF272D36),
    /** A language tag the editor's texts follow instead of the device's; null keeps the device's. */
    val languageIdentifier: String? = null,
    /** The export button's text; null shows the export glyph alone. */
    val exportButtonTitle: String? = null,
    val showsExportIcon: Boolean = true,
    /** Draws the preview edge to edge behind the system bars. */
    val immersive: Boolean = false,
)

/** Text colours of a rail: the selected item, the others, and marks. */
internal data class OpticColors(val fg: Color, val ink2: Color, val ink3: Color)

/** The editor's text style at [size] sp. */
internal fun editorText(size: Int, weight: FontWeight? = null): TextStyle =
    TextStyle(fontSize = size.sp, lineHeight = (size + 4).sp, fontWeight = weight)

/** A fold of the window, in window pixels; [isVerticalSeam] when it runs top to bottom. */
internal data class EditorFold(val bounds: IntRect, val isVerticalSeam: Boolean)

/** The media and controls panes of an editor split by folds, relative to the editor. */
internal data class EditorPanes(val media: IntRect, val controls: IntRect)

/** What the precise-value entry sets: [range] and [neutral] in entry units. */
internal class PrecisionEffect(
    val label: String,
    val range: ClosedFloatingPointRange<Double>,
    val neutral: Float,
    val unit: String,
    val onChange: (Double) -> Unit,
)

/** The number format of the precise-value entry: up to two decimals, no grouping. */
internal fun precisionFormat(locale: Locale): NumberFormat =
    DecimalFormat("0.##", DecimalFormatSymbols.getInstance(locale)).apply { isGroupingUsed = false }

/** [degrees] brought into -180..180. */
internal fun normalizedAngle(degrees: Float): Float {
    val turned = ((degrees + 180f) % 360f + 360f) % 360f - 180f
    return if (turned == -180f && degrees > 0f) 180f else turned
}

/** One aspect of the ratio rail; a null [ratio] leaves the crop free. */
internal data class RatioChoice(val id: String, val title: String, val ratio: Float?)

internal const val FreeRatio = "free"
internal const val OriginalRatio = "original"

/** A seek of the video preview; [sequence] tells repeated seeks to one position apart. */
public data class VideoSeek(val sequence: Long, val positionMillis: Long)

/** The width that fits the longest of [labels] at [size] sp, at least [minimum]. */
@Composable
internal fun choiceWidth(labels: List<String>, minimum: Dp, size: Int): Dp {
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    val style = editorText(size)
    val widest = labels.maxOfOrNull { measurer.measure(it, style).size.width } ?: 0
    return maxOf(minimum, with(density) { widest.toDp() } + 12.dp)
}

/** Scrolls the rail so that the item at [index] shows, [centered] in the rail or just in view. */
internal suspend fun LazyListState.revealChoice(index: Int, centered: Boolean = true, animated: Boolean = true) {
    val info = layoutInfo
    val visible = info.visibleItemsInfo.firstOrNull { it.index == index }
    val viewport = info.viewportEndOffset - info.viewportStartOffset
    val offset = when {
        centered -> -(viewport - (visible?.size ?: 0)) / 2
        visible != null && visible.offset >= info.viewportStartOffset &&
            visible.offset + visible.size <= info.viewportEndOffset -> return
        else -> 0
    }
    if (animated) animateScrollToItem(index, offset) else scrollToItem(index, offset)
}

/** One choice of a tool rail: its glyph over its label, with marks for locked and edited choices. */
@Composable
internal fun InspectorChoice(
    label: String,
    glyph: Glyph,
    selected: Boolean,
    locked: Boolean,
    edited: Boolean,
    compact: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    val premium = stringResource(R.string.optic_premium)
    val tint = if (selected) colors.primary else colors.onSurfaceVariant
    Column(
        modifier
            .heightIn(min = 44.dp)
            .clickable(role = Role.Tab, onClick = onClick)
            .semantics { if (locked) stateDescription = premium }
            .padding(vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier.size(if (compact) 36.dp else 44.dp)
                .background(if (selected) colors.secondaryContainer else Color.Transparent, RoundedCornerShape(12.dp)),
            contentAlignment = Alignment.Center,
        ) {
            CompositionLocalProvider(LocalContentColor provides tint.copy(alpha = if (locked) 0.5f else 1f)) {
                EditorGlyph(glyph, Modifier.size(if (compact) 20.dp else 22.dp))
            }
            if (locked) {
                CompositionLocalProvider(LocalContentColor provides colors.outline) {
                    EditorGlyph(Glyph.LOCK, Modifier.align(Alignment.TopEnd).size(10.dp))
                }
            } else if (edited) {
                Box(Modifier.align(Alignment.TopEnd).padding(4.dp).size(5.dp).background(colors.primary, CircleShape))
            }
        }
        Text(
            label,
            Modifier.padding(top = 4.dp),
            color = tint,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = editorText(10, if (selected) FontWeight.SemiBold else null),
        )
    }
}

/** A round glyph button of the editor's bars. */
@Composable
internal fun GlyphButton(
    glyph: Glyph,
    description: String,
    tag: String,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    Box(
        Modifier.size(44.dp)
            .testTag(tag)
            .clickable(enabled = enabled, role = Role.Button, onClickLabel = description, onClick = onClick)
            .semantics { this.contentDescription = description },
        contentAlignment = Alignment.Center,
    ) {
        CompositionLocalProvider(
            LocalContentColor provides MaterialTheme.colorScheme.onSurface.copy(alpha = if (enabled) 1f else 0.35f),
        ) { EditorGlyph(glyph, Modifier.size(22.dp)) }
    }
}

/**
 * The frame of a tool's panel: its glyph and title, reset, cancel and apply, over [content], which
 * learns whether the panel is wide enough to lay its parts side by side. A [floating] panel is a
 * card over the preview.
 */
@Composable
internal fun EffectPanel(
    title: Int,
    glyph: Glyph,
    identifier: String,
    modifier: Modifier,
    floating: Boolean,
    onReset: () -> Unit,
    onCancel: () -> Unit,
    onApply: () -> Unit,
    resetLabel: Int = R.string.optic_reset,
    content: @Composable (wide: Boolean) -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    BoxWithConstraints(
        modifier
            .testTag("optic.panel.$identifier")
            .then(if (floating) Modifier.padding(8.dp).background(colors.surface, RoundedCornerShape(16.dp)) else Modifier)
            .padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        val wide = maxWidth >= 600.dp
        Column(Modifier.fillMaxWidth()) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                CompositionLocalProvider(LocalContentColor provides colors.primary) {
                    EditorGlyph(glyph, Modifier.size(18.dp))
                }
                Text(
                    stringResource(title),
                    Modifier.padding(start = 8.dp).weight(1f),
                    style = editorText(15, FontWeight.SemiBold),
                )
                val reset = stringResource(resetLabel)
                Row(
                    Modifier.heightIn(min = 44.dp)
                        .testTag("optic.$identifier.reset")
                        .clickable(role = Role.Button, onClick = onReset)
                        .padding(horizontal = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CompositionLocalProvider(LocalContentColor provides colors.onSurfaceVariant) {
                        EditorGlyph(Glyph.RESET, Modifier.size(18.dp))
                    }
                    Text(reset, Modifier.padding(start = 4.dp), color = colors.onSurfaceVariant, style = editorText(12))
                }
                Spacer(Modifier.width(4.dp))
                GlyphButton(Glyph.CLOSE, stringResource(R.string.optic_cancel), "optic.$identifier.cancel", onClick = onCancel)
                GlyphButton(Glyph.CHECK, stringResource(R.string.optic_apply), "optic.$identifier.apply", onClick = onApply)
            }
            content(wide)
        }
    }
}

