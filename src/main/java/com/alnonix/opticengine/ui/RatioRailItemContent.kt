/*
 * Renders one chip of a horizontal lazy rail of aspect-ratio choices, called once per lazy item
 * with that item's index. The chip looks up its choice and sets its width from the entry at the
 * same position in choices. It shows either a stock image icon, when the choice has no ratio, or
 * an outlined frame drawn in that ratio, with the title below. Tapping reports the choice's id and
 * ratio through onAspect, and the chip alone carries the title for accessibility.
 */
package com.alnonix.opticengine.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoSizeSelectActual
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Each entry of items must also appear in choices, because widths lines up with choices rather
 * than items; a missing entry gives indexOf -1 and the widths lookup throws.
 */
internal class RatioRailItemContent(
  private val items:     List<RatioChoice>,
  private val selected:  String,
  private val widths:    List<Dp>,
  private val choices:   List<RatioChoice>,
  private val onAspect:  (String, Float?) -> Unit,
  private val textStyle: TextStyle,
) {
  @Composable
  operator fun invoke(
    itemScope: LazyItemScope, index: Int
  ) {
    val choice = items[index]
    // Selection is matched by id string, so the chip highlights whenever its id equals selected.
    val isSelected = selected == choice.id
    // One colour tints the icon, the drawn frame and the label together.
    val chipColor = if (isSelected) MaterialTheme.colorScheme.primary
    else MaterialTheme.colorScheme.onSurfaceVariant
    val itemWidth = widths[choices.indexOf(choice)]
    val chipBase  = Modifier.width(itemWidth).clip(RoundedCornerShape(11.dp))
    // Keyed on onAspect and choice, so the click lambda is rebuilt only when one of them changes.
    val onClick    = remember(onAspect, choice) { { onAspect(choice.id, choice.ratio) } }
    val chipClick = chipBase.selectable(
      selected = isSelected, role = Role.Tab, onClick = onClick
    )
    val onSelectSemantics = remember<SemanticsPropertyReceiver.() -> Unit>(choice) {
      { contentDescription = choice.title }
    }
    // The test tag carries the choice id, giving each chip a distinct tag.
    val chipMods = chipClick
      .testTag("optic.ratio.${choice.id}")
      .semantics(mergeDescendants = false, onSelectSemantics)
      .padding(top = 2.dp, bottom = 3.dp)
    Column(
      modifier = chipMods,
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      Box(
        modifier = Modifier
          .size(width = 39.dp, height = 40.dp)
          .background(
            color = if (isSelected) MaterialTheme.colorScheme.primaryContainer
            else Color.Transparent, shape = RoundedCornerShape(11.dp)
          ), contentAlignment = Alignment.Center
      ) {
        val ratio = choice.ratio
        // A null ratio shows the stock icon instead of a frame.
        if (ratio == null) {
          CompositionLocalProvider(LocalContentColor provides chipColor) {
            Icon(
              imageVector = Icons.Filled.PhotoSizeSelectActual, contentDescription = null,
              modifier = Modifier.size(20.dp)
            )
          }
        } else {
          val iconMods = Modifier
            .size(24.dp)
          // Outlines a frame with the choice's aspect ratio, centred in the icon area
          val onRatioDraw = remember<DrawScope.() -> Unit>(choice, chipColor) {
            {
              // This branch already holds a non-null ratio, so the 1f fallback only satisfies the
              // nullable type.
              val aspect = choice.ratio ?: 1f
              // The frame spans the full canvas along its longer side, so on a 24dp square a ratio
              // of 1.5 gives 24 by 16 offset 4 from the top, and 0.5 gives 12 by 24 offset 6 from
              // the left.
              val frame = if (aspect >= 1f) Size(size.width, size.width / aspect)
              else Size(size.height * aspect, size.height)
              drawRect(
                color = chipColor,
                topLeft = Offset((size.width - frame.width) / 2f, (size.height - frame.height) / 2f),
                size = frame, style = Stroke(width = 2.dp.toPx())
              )
            }
          }
          Canvas(modifier = iconMods, onDraw = onRatioDraw)
        }
      }
      Spacer(modifier = Modifier.height(5.dp))
      // The label is announced through the chip's own semantics
      val onLabelSemantics = remember {
        { properties: SemanticsPropertyReceiver -> }
      }
      // Clearing the label's semantics with an empty block keeps the title from being read a
      // second time.
      Text(
        text = choice.title, style = textStyle,
        color = chipColor, textAlign = TextAlign.Center,
        modifier = Modifier.clearAndSetSemantics(onLabelSemantics),
      )
    }
  }
}
