/*
 * Composes one card in the filter list: a thumbnail box with the filter's name below it, and
 * tapping the card selects that filter in the session. A card is selected when its shader id
 * equals the current filter state's. Selection adds a primary border, a check badge and a primary
 * name colour. Thumbnails come from a shared map keyed by shader id that can fill in over time;
 * until a card's bitmap is there it shows only the surfaceVariant background. items and names are
 * read with the same index, so they must be parallel lists of equal length.
 */
package com.alnonix.opticengine.ui

import android.graphics.Bitmap

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.alnonix.opticengine.android.EditorSession
import com.alnonix.opticengine.core.FilterDefinition
import com.alnonix.opticengine.core.FilterState

class FilterPanelFilterCard(
    private val items: List<FilterDefinition>,
    private val filter: FilterState,
    private val width: Dp,
    private val session: EditorSession,
    private val large: Boolean,
    private val wide: Boolean,
    private val colors: ColorScheme,
    private val names: List<String>,
    private val caption: TextStyle,
    private val thumbnailsDelegate: State<Map<Int, Bitmap>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val definition = items[index]
        // Matching on shaderId rather than id means several definitions sharing one shader all
        // show as selected together.
        val selected = definition.shaderId == filter.shaderId
        Column(
            modifier = Modifier
                .width(width)
                .testTag("optic.filter." + definition.id)
                .selectable(
                    selected = selected,
                    role = Role.Button,
                    onClick = remember(session, definition) {
                        // Remembered per session and definition, so the click handler keeps one
                        // instance across recompositions instead of being rebuilt each time.
                        FilterPanelSelectFilter(session, definition)
                    },
                ),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // One shape serves both the clip and the selection border, so the border follows the
            // rounded corners.
            val thumbnailShape = RoundedCornerShape(9.dp)
            // Height is 102dp when large, otherwise 88dp when wide, otherwise 74dp; large wins
            // when both flags are set.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(if (large) 102.dp else if (wide) 88.dp else 74.dp)
                    .clip(thumbnailShape)
                    .background(colors.surfaceVariant)
                    .then(if (selected) Modifier.border(2.dp, colors.primary, thumbnailShape) else Modifier),
            ) {
                // Thumbnails are keyed by shader id.
                val bitmap: Bitmap? = thumbnailsDelegate.value[definition.shaderId]
                // Reading the map through the State makes the card recompose when a new map
                // arrives; a missing entry leaves the box empty.
                if (bitmap != null) {
                    Image(
                        bitmap = bitmap.asImageBitmap(),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                }
                if (selected) {
                    // Badge marking the selected filter.
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(5.dp)
                            .size(17.dp)
                            .background(colors.primary, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The provider tints the check with onPrimary, since Icon draws with the
                        // local content colour by default.
                        CompositionLocalProvider(LocalContentColor provides colors.onPrimary) {
                            Icon(Icons.Filled.Check, contentDescription = null)
                        }
                    }
                }
            }
            // The label comes from names at the same index, not from the definition.
            Text(
                text = names[index],
                modifier = Modifier
                    .padding(top = 5.dp)
                    .heightIn(min = 19.dp),
                color = if (selected) colors.primary else colors.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = caption,
            )
        }
    }
}
