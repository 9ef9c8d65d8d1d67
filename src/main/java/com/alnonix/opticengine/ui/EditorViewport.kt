package com.alnonix.opticengine.ui

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toComposeIntRect
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowInfoTracker
import kotlin.math.max
import kotlin.math.roundToInt

/** Splits [editor] into media and controls panes along the folds fully crossing it, relative to
 * its top-left corner; `null` when both panes come out the same. */
internal fun editorPanes(
    editor: IntRect,
    folds: List<EditorFold>,
    rtl: Boolean,
): EditorPanes? {
    fun region(secondPane: Boolean): IntRect {
        var region = editor
        folds.forEach { fold ->
            val rect = fold.bounds
            if (fold.isVerticalSeam &&
                rect.top <= region.top && rect.bottom >= region.bottom &&
                rect.left > region.left && rect.right < region.right
            ) {
                val first = if (secondPane != rtl) rect.right else region.left
                val last = if (secondPane != rtl) region.right else rect.left
                region = region.copy(left = first, right = last)
            } else if (!fold.isVerticalSeam &&
                rect.left <= region.left && rect.right >= region.right &&
                rect.top > region.top && rect.bottom < region.bottom
            ) {
                val top = if (secondPane) rect.bottom else region.top
                val bottom = if (secondPane) region.bottom else rect.top
                region = region.copy(top = top, bottom = bottom)
            }
        }
        return region.translate(-editor.left, -editor.top)
    }
    return EditorPanes(
        media = region(secondPane = false),
        controls = region(secondPane = true),
    ).takeIf { it.media != it.controls }
}

/** Keeps one complete pane (the larger one) when side-by-side or stacked panes leave one of them
 * too small while the larger still has room. */
internal fun singlePaneIfNeeded(panes: EditorPanes, density: Density): IntRect? {
    val sideBySide = !(panes.media.right > panes.controls.left && panes.controls.right > panes.media.left)
    val stacked = !(panes.media.bottom > panes.controls.top && panes.controls.bottom > panes.media.top)
    val minMedia = with(density) { 64.dp.roundToPx() }
    val minWidth = with(density) { 104.dp.roundToPx() }
    val minHeight = with(density) {
        (52.dp + 12.dp + 48.dp + 50.dp + 64.dp + 8.dp).roundToPx()
    }
    val tooNarrow = sideBySide && max(panes.media.width, panes.controls.width) >= minWidth &&
        (panes.media.width < minMedia || panes.controls.width < minWidth)
    val tooShort = stacked && max(panes.media.height, panes.controls.height) >= minHeight &&
        (panes.media.height < minMedia || panes.controls.height < minHeight)
    if (!tooNarrow && !tooShort) return null
    val mediaArea = panes.media.width.toLong() * panes.media.height
    val controlsArea = panes.controls.width.toLong() * panes.controls.height
    return if (mediaArea > controlsArea) panes.media else panes.controls
}

/** Reports this element's window-relative frame, in pixels, to [onFrame] on each layout. */
internal fun Modifier.trackEditorWindow(onFrame: (IntRect) -> Unit): Modifier =
    onGloballyPositioned { coords ->
        val o = coords.positionInWindow()
        onFrame(IntRect(IntOffset(o.x.roundToInt(), o.y.roundToInt()), coords.size))
    }

/** Places this element at [rect], given in pixels, converted to dp through the current density. */
@Composable
internal fun Modifier.inPane(rect: IntRect): Modifier {
    val density = LocalDensity.current
    return offset(x = with(density) { rect.left.toDp() }, y = with(density) { rect.top.toDp() })
        .size(
            width = with(density) { rect.width.toDp() },
            height = with(density) { rect.height.toDp() },
        )
}

internal val LocalEditorFolds = compositionLocalOf<List<EditorFold>?> { null }

/** True when the modal's window or the screen is split across folds. */
internal val LocalSplitDialog = compositionLocalOf { false }

@Composable
internal fun editorFolds(): List<EditorFold> {
    val provided = LocalEditorFolds.current
    if (provided != null) return provided
    val activity = LocalActivity.current ?: return emptyList()
    val folds by produceState(emptyList<EditorFold>(), activity) {
        WindowInfoTracker.getOrCreate(activity)
            .windowLayoutInfo(activity)
            .collect { info ->
                value = info.displayFeatures
                    .filterIsInstance<FoldingFeature>()
                    // Only folds that split the window or stand half open divide the editor.
                    .filter { it.isSeparating || it.state == FoldingFeature.State.HALF_OPENED }
                    .map { EditorFold(it.bounds.toComposeIntRect(), it.orientation == FoldingFeature.Orientation.VERTICAL) }
            }
    }
    return folds
}

/** Hosts [content] in a container that follows the folds: when its window is split, the content
 * is placed in a single pane, otherwise it fills the container. [modifier] sizes the container. */
@Composable
internal fun EditorModalViewport(modifier: Modifier, content: @Composable BoxScope.() -> Unit) {
    val folds = editorFolds()
    var window by remember { mutableStateOf(IntRect.Zero) }
    val screen = IntRect(IntOffset.Zero, LocalWindowInfo.current.containerSize)
    val rtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    Box(modifier = modifier.trackEditorWindow { window = it }
    ) {
        val panes = editorPanes(window, folds, rtl)
        // Nested content learns whether either the container or the whole screen is split.
        val splitDialog = panes != null || editorPanes(screen, folds, rtl) != null
        CompositionLocalProvider(LocalSplitDialog provides splitDialog) {
            val density = LocalDensity.current
            val pane = panes
                ?.let { singlePaneIfNeeded(panes, density) ?: panes.controls }
            val paneModifier = if (pane == null) Modifier.fillMaxSize()
            else Modifier.align(AbsoluteAlignment.TopLeft).inPane(pane)
            Box(modifier = paneModifier, contentAlignment = Alignment.Center, content = content)
        }
    }
}
