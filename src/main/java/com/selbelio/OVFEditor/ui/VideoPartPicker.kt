/*
 * Shows a sheet that lists the parts of a source video and offers a manual trim button as an
 * alternative. VideoPartPicker passes a content lambda to ShareActionSheet, which supplies the
 * layout flags, a handle and a dismiss function. Each row passes dismiss a VideoPartChoice, the
 * trim button passes ManualTrim, and the heading's cancel passes null. onChoice maps the choice
 * sent to onSelect either to onPart with the zero-based index or to onTrim. VideoPartRow measures
 * each part's range against parts.source to get its label times and the position of its bar.
 */
package com.selbelio.OVFEditor.ui

import android.content.res.Configuration
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selbelio.OVFEditor.R
import com.selbelio.OVFEditor.services.SnapchatVideoParts
import com.selbelio.OVFEditor.ui.components.backDrag
import com.selbelio.OVFEditor.ui.theme.border
import com.selbelio.OVFEditor.ui.theme.ink
import com.selbelio.OVFEditor.ui.theme.secondaryInk
import java.util.Locale

/**
 * onPart receives the zero-based part index, and the row labels add one to it; onCancel goes
 * straight to ShareActionSheet.
 */
@Composable
fun VideoPartPicker(parts: SnapchatVideoParts, onPart: (Int) -> Unit, onTrim: () -> Unit, onCancel: () -> Unit) {
    val title = stringResource(R.string.choose_video_part)
    // Keyed on both callbacks, so the sheet gets the same onSelect instance across recompositions
    // until one of them changes.
    val onChoice = remember(onPart, onTrim) {
        { choice: VideoPartChoice ->
            when (choice) {
                is VideoPartChoice.Part -> onPart(choice.index)
                VideoPartChoice.ManualTrim -> onTrim()
            }
        }
    }

    ShareActionSheet(title = title, testTag = "sharePartSheet", onSelect = onChoice, onCancel = onCancel) {
            centered: Boolean, compact: Boolean, handle: @Composable () -> Unit, dismiss: (VideoPartChoice?) -> Unit ->
            val density = LocalDensity.current
            Column(
                modifier = Modifier
                    .padding(horizontal = 20.dp, vertical = if (compact) 10.dp else 16.dp),
            ) {
                // The drag handle appears only in the layout that is neither centered nor compact.
                if (!centered && !compact) {
                    handle()
                    Spacer(Modifier.height(12.dp))
                }
                val cancel = remember(dismiss) { { dismiss(null) } }
                VideoPartHeading(title, cancel)
                Spacer(Modifier.height(if (compact) 8.dp else 12.dp))
                // The cap applies only with more than three parts, a non-compact layout and a font
                // scale below 1.6; at fontScale 1.2 the limit is 318dp.
                val listModifier = if (!compact && density.fontScale < 1.6f && parts.count > 3) {
                    // Caps the list height, scaled with the font size.
                    Modifier.heightIn(max = (265f * density.fontScale).dp)
                } else {
                    Modifier
                }
                // Weight without fill lets the list give up space to the heading and the trim
                // button but never grow taller than its content.
                LazyColumn(
                    modifier = Modifier.weight(1f, fill = false).then(listModifier).testTag("shareVideoParts"),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    item { Spacer(Modifier.height(2.dp)) }
                    // Rows are built from the indices 0 until parts.count, and each row's click
                    // lambda is remembered per index and dismiss.
                    items(parts.count) { index ->
                        val select = remember(dismiss, index) { { dismiss(VideoPartChoice.Part(index)) } }
                        VideoPartRow(parts, index, select)
                    }
                }
                Spacer(Modifier.height(if (compact) 8.dp else 12.dp))
                // Remembered on dismiss, like cancel, so the button's onClick stays the same
                // instance between recompositions.
                val trim = remember(dismiss) { { dismiss(VideoPartChoice.ManualTrim) } }
                OutlinedButton(
                    onClick = trim,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp)
                        .testTag("trimShareManually"),
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.outlinedButtonColors(containerColor = Color.Transparent, contentColor = ink),
                    border = BorderStroke(1.dp, border),
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                painter = painterResource(R.drawable.ic_scissors),
                                contentDescription = null,
                                modifier = Modifier.size(20.dp),
                                tint = ink
                            )
                            Spacer(Modifier.width(8.dp))
                            Text(stringResource(R.string.trim_share_manually), fontSize = 17.sp)
                        }
                    }
                }
            }
        }
}

@Composable
private fun VideoPartRow(parts: SnapchatVideoParts, index: Int, select: () -> Unit) {
    // The first configured locale sets how the digits in the time labels are formatted.
    val locale = LocalConfiguration.current.locales[0]
    val range = parts.range(index)
    // Offsets are relative to the source start, so a part's times are positions within the whole
    // video.
    val startOffset = range.startMillis - parts.source.startMillis
    val endOffset = range.endMillis - parts.source.startMillis
    val sourceDuration = parts.source.durationMillis
    // The hours field depends on the source length rather than the part, so every row uses the
    // same format once the source reaches one hour.
    val includeHours = sourceDuration >= 3_600_000L
    val start = formatPartTime(startOffset / 1_000L, includeHours, locale)
    // Start rounds down and end rounds up to whole seconds: an end offset of 61,001 ms gives 62
    // (01:02), while exactly 61,000 ms gives 60 + 1 = 61 (01:01), because of the minus one.
    val end = formatPartTime(((endOffset - 1L) / 1_000L) + 1L, includeHours, locale)
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = Color.Transparent,
        border = BorderStroke(1.dp, border),
    ) {
        Column(
            modifier = Modifier
                .clickable(role = Role.Button, onClick = select)
                .testTag("shareVideoPart_${index + 1}")
                .padding(horizontal = 14.dp, vertical = 10.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        stringResource(R.string.video_part_number, index + 1),
                        color = secondaryInk,
                        style = MaterialTheme.typography.labelMedium.copy(fontSize = 13.sp, fontWeight = FontWeight.Medium),
                    )
                    // The U+2066 and U+2069 isolate marks keep "start – end" in left-to-right
                    // order inside right-to-left text.
                    Text(
                        "\u2066$start \u2013 $end\u2069",
                        color = ink,
                        style = MaterialTheme.typography.titleMedium.copy(fontSize = 20.sp, fontWeight = FontWeight.SemiBold, lineHeight = 25.sp),
                    )
                }
                Icon(painter = painterResource(R.drawable.ic_chevron_right), contentDescription = null, modifier = Modifier.size(20.dp), tint = secondaryInk)
            }
            Spacer(Modifier.height(7.dp))
            // A full-width track is drawn at 13% alpha, and the part's bar is drawn over it in
            // solid ink.
            Canvas(modifier = Modifier.fillMaxWidth().height(5.dp)) {
                val radius = size.height / 2f
                val cornerRadius = CornerRadius(radius, radius)
                drawRoundRect(color = ink.copy(alpha = 0.13f), cornerRadius = cornerRadius)
                // Part bar: at least 4dp wide, never past the track's end.
                val partWidth = (size.width.toDouble() * (endOffset - startOffset) / sourceDuration.toDouble()).toFloat()
                    .coerceAtLeast(4.dp.toPx())
                    .coerceAtMost(size.width)
                // The left edge is proportional to the start offset: with a 300px track, a 60,000
                // ms source and a part at 15,000–30,000 ms, left = 75 and width = 75. When the
                // minimum width enlarges a bar near the end, the clamp moves it back so that it
                // ends exactly at the track's edge.
                val left = (size.width.toDouble() * startOffset / sourceDuration.toDouble()).toFloat()
                    .coerceAtMost(size.width - partWidth)
                drawRoundRect(
                    color = ink,
                    topLeft = Offset(left, 0f),
                    size = Size(partWidth, size.height),
                    cornerRadius = cornerRadius,
                )
            }
        }
    }
}

/**
 * A title row with the app icon, the sheet title marked as a heading for accessibility, and a
 * close button.
 */
@Composable
private fun VideoPartHeading(title: String, cancel: () -> Unit) {
    // backDrag is given the same cancel as the close button, so both paths end in dismiss(null).
    Row(modifier = Modifier.fillMaxWidth().backDrag(onBack = cancel), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Image(painter = painterResource(R.drawable.snapchat_app_icon), contentDescription = null, modifier = Modifier.size(40.dp).clip(RoundedCornerShape(16.dp)))
        Text(
            text = title,
            modifier = Modifier.weight(1f).semantics {
                heading()
            },
            color = ink,
            style = MaterialTheme.typography.titleLarge.copy(fontSize = 24.sp),
        )
        IconButton(onClick = cancel, modifier = Modifier.size(48.dp).testTag("cancelSharePart")) {
            Icon(painter = painterResource(R.drawable.ic_x_mark), contentDescription = stringResource(R.string.close), modifier = Modifier.size(24.dp), tint = ink)
        }
    }
}

/**
 * Turns whole seconds into mm:ss, or hh:mm:ss when includeHours is set: 3,725 s gives 01:02:05.
 * Without hours, the minutes are not wrapped at 60.
 */
private fun formatPartTime(seconds: Long, includeHours: Boolean, locale: Locale): String =
    if (includeHours) {
        String.format(locale, "%02d:%02d:%02d", seconds / 3_600L, (seconds / 60L) % 60L, seconds % 60L)
    } else {
        String.format(locale, "%02d:%02d", seconds / 60L, seconds % 60L)
    }
