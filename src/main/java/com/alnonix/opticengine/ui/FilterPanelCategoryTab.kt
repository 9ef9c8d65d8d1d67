/*
 * Draws one tab of the filter-category rail, picked by index from items, and handles taps on it.
 * Selection lives in the shared categoryState. A tap on an unlocked tab writes its category there
 * and launches a scroll of categoryRail in the given scope. A tap on a locked tab only calls
 * onLocked. A category is locked when the configuration is not premium and lists it as premium.
 * Locked tabs are dimmed, show a lock icon and expose the premium label as their state
 * description.
 */
package com.alnonix.opticengine.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp

import com.alnonix.opticengine.core.FilterCategory
import com.alnonix.opticengine.core.OpticConfiguration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FilterPanelCategoryTab(
    private val items: List<FilterCategory>,
    private val config: OpticConfiguration,
    private val onLocked: (() -> Unit)?,
    private val categoryState: MutableState<FilterCategory>,
    private val scope: CoroutineScope,
    private val categoryRail: LazyListState,
    private val colors: OpticColors,
) {
  @Composable
  operator fun invoke(
      itemScope: LazyItemScope,
      index: Int,
  ) {
    val category = items[index]
    // A premium configuration never locks a tab; otherwise only categories in
    // premiumFilterCategories are locked.
    val isLocked = !config.isPremium && category in config.premiumFilterCategories
    val isSelected = categoryState.value == category
    val premiumLabel = stringResource(R.string.optic_premium)
    // IntrinsicSize.Max sizes the tab to its label row's widest intrinsic width, so the full-width
    // underline matches the label. The 44dp minimums keep a usable touch target even for short
    // labels.
    val tabModifier =
        Modifier.width(IntrinsicSize.Max)
            .heightIn(min = 44f.dp)
            .widthIn(min = 44f.dp)
            .testTag("optic.category.${category.name}")
            .selectable(
                selected = isSelected,
                role = Role.Tab,
                onClick = {
                  if (isLocked) {
                    // A locked tab never changes the selection; with a null onLocked the tap does
                    // nothing.
                    onLocked?.invoke()
                  } else {
                    categoryState.value = category
                    // The scroll runs in the external scope, so the click handler returns at once.
                    scope.launch { categoryRail.revealChoice(category.ordinal, true, false) }
                  }
                },
            )
            .semantics {
              // The premium string is read earlier during composition because stringResource is
              // composable and cannot be called inside this semantics block.
              if (isLocked) stateDescription = premiumLabel
            }
    Box(
        modifier = tabModifier,
        contentAlignment = Alignment.Center,
    ) {
      Row(modifier = Modifier.padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        // Selected labels use fg and others ink2; a locked label keeps that colour at half alpha.
        Text(
            text = stringResource(category.label),
            style = editorText(12),
            color = (if (isSelected) {
                  colors.fg
                } else {
                  colors.ink2
                })
                .copy(alpha = if (isLocked) 0.5f else 1.0f),
        )
        if (isLocked) {
          // The provider tints the lock icon with ink3, since Icon draws with the local content
          // colour when no tint is given.
          CompositionLocalProvider(LocalContentColor provides colors.ink3) {
            Spacer(modifier = Modifier.width(4.dp))
            Icon(
                imageVector = Icons.Filled.Lock,
                contentDescription = null,
                modifier = Modifier.size(12.dp),
            )
          }
        }
      }
      // The selected tab gets a 2dp ink3 underline drawn over the bottom of the box.
      if (isSelected) {
        Box(
            modifier =
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(2.dp)
                    .background(colors.ink3))
      }
    }
  }
}
