/*
 * Shared building blocks for pages: a title marked as an accessibility heading, a white bordered
 * card, and a round yellow badge for an icon. FillingPage is a custom layout that measures the
 * header first and gives the art the height that is left. The art never gets less than minimumArt,
 * and the two can be stacked in either order with a fixed gap between them.
 */
package com.selbelio.OVFEditor.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.selbelio.OVFEditor.ui.theme.Ink
import com.selbelio.OVFEditor.ui.theme.StudioYellow
import kotlin.math.max

/** The title of a page. */
@Composable
internal fun PageHeading(text: String, modifier: Modifier = Modifier) {
    Text(text, modifier.semantics { heading() }, color = Ink, style = MaterialTheme.typography.headlineSmall)
}

/** A white card that groups a part of a page. */
@Composable
internal fun PagePanel(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The outline is Ink at 7% opacity, and the 14 dp padding applies inside the 18 dp rounded
    // corners.
    Surface(modifier, RoundedCornerShape(18.dp), androidx.compose.ui.graphics.Color.White, border = androidx.compose.foundation.BorderStroke(1.dp, Ink.copy(alpha = .07f))) {
        Column(Modifier.padding(14.dp), content = content)
    }
}

/** A round badge with a drawable [icon]. */
@Composable
internal fun Emblem(icon: Int, modifier: Modifier = Modifier) {
    // A 72 dp circle with a 32 dp icon tinted Ink, centred in it.
    Surface(modifier.size(72.dp), CircleShape, StudioYellow) {
        Box(contentAlignment = Alignment.Center) {
            Icon(painterResource(icon), null, Modifier.size(32.dp), tint = Ink)
        }
    }
}

/**
 * A page of a [header] and an [art] that takes the height left of [maxHeight], at least
 * [minimumArt]; with [artFirst] the art stands above the header.
 */
@Composable
internal fun FillingPage(
    maxHeight: Dp,
    minimumArt: Dp,
    artFirst: Boolean,
    gap: Dp,
    modifier: Modifier = Modifier,
    header: @Composable () -> Unit,
    art: @Composable () -> Unit,
) {
    // Each slot is wrapped in a Box, so measurables always has exactly two entries: header first,
    // then art.
    Layout({ Box { header() }; Box { art() } }, modifier) { measurables, constraints ->
        val width = constraints.maxWidth
        val space = gap.roundToPx()
        // The header may be as tall as it needs, bounded only by the width.
        val heading = measurables[0].measure(Constraints(maxWidth = width))
        // Example at density 1: maxHeight 600 dp, heading 100 px and gap 16 px leave 484 px for
        // the art. With a 590 px heading and minimumArt 200 dp, the art gets 200 px instead.
        val artHeight = max(minimumArt.roundToPx(), maxHeight.roundToPx() - heading.height - space)
        val picture = measurables[1].measure(Constraints.fixed(width, artHeight))
        // The page is as tall as the header, gap and art together, so it exceeds maxHeight
        // whenever minimumArt wins.
        layout(width, heading.height + space + picture.height) {
            if (artFirst) {
                picture.place(0, 0)
                heading.place(0, picture.height + space)
            } else {
                heading.place(0, 0)
                picture.place(0, heading.height + space)
            }
        }
    }
}
