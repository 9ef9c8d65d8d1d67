/*
 * Draws one adjust tool of a lazy rail as an InspectorChoice. Each call looks up the tool by its
 * index in items and its label by the tool's ordinal. From the current Adjustments it marks the
 * tool as selected, locked or edited. Tapping a locked tool only calls onLocked, if one is set.
 * Any other tap selects the tool and scrolls the rail, with animation, just far enough to bring it
 * into view.
 */
package com.alnonix.opticengine.ui

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp

import com.alnonix.opticengine.core.AdjustTool
import com.alnonix.opticengine.core.Adjustments
import com.alnonix.opticengine.core.OpticConfiguration

import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AdjustPanelToolItem(
    private val items: List<AdjustTool>,
    private val labels: List<String>,
    private val selected: AdjustTool,
    private val state: Adjustments,
    private val width: Dp,
    private val config: OpticConfiguration,
    private val onLocked: (() -> Unit)?,
    private val select: (AdjustTool) -> Unit,
    private val scope: CoroutineScope,
    private val rail: LazyListState,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val tool = items[index]
        // labels is indexed by ordinal, not by position in items, so it needs an entry for every
        // AdjustTool up to this one.
        val label = labels[tool.ordinal]
        val glyph = tool.glyph
        val active = tool == selected
        val locked = adjustPanelLocked(config, tool)
        // Edited when the value differs noticeably from the tool's neutral value
        val edited = abs(state[tool] - tool.neutral) > 0.001f
        val choiceModifier =
            Modifier.width(width).testTag("optic.adjust.${tool.name}")
        // Keyed on config, tool and the callbacks, so recomposition reuses one lambda. The lock is
        // checked again from config at click time.
        val onClick: () -> Unit = remember(config, tool, onLocked, select, scope, rail) {
            {
                if (adjustPanelLocked(config, tool)) {
                    onLocked?.invoke()
                } else {
                    select(tool)
                    scope.launch {
                        rail.revealChoice(tool.ordinal, false, true)
                    }
                }
            }
        }
        InspectorChoice(
            label = label,
            glyph = glyph,
            selected = active,
            locked = locked,
            edited = edited,
            compact = false,
            modifier = choiceModifier,
            onClick = onClick,
        )
    }
}
