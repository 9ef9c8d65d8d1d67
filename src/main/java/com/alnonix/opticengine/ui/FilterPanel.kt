/*
 * Builds the filter tool panel and a helper that renders edited previews. A category row chooses
 * which catalog filters appear. The session renders thumbnails for them, using a video frame or
 * the still preview, applied over the committed edits minus the current filter. The intensity
 * slider writes back through session.updateFilter. effectPreview and the thumbnail fetch run
 * inside produceState, so they restart when their keys change and are cancelled when they leave
 * composition. Cancellation is always rethrown so the coroutine can end, while retryPreview
 * absorbs transient PREVIEW_FAILED errors.
 */
package com.alnonix.opticengine.ui

import android.graphics.Bitmap
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp

import com.alnonix.opticengine.android.EditorSession
import com.alnonix.opticengine.android.videoPreviewFrame
import com.alnonix.opticengine.core.FilterCatalog
import com.alnonix.opticengine.core.FilterCategory
import com.alnonix.opticengine.core.FilterDefinition
import com.alnonix.opticengine.core.FilterState
import com.alnonix.opticengine.core.MediaEditSnapshot
import com.alnonix.opticengine.core.MediaEdits
import com.alnonix.opticengine.core.MediaKind
import com.alnonix.opticengine.core.OpticConfiguration
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException

import java.text.NumberFormat
import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

@Composable
internal fun effectPreview(
    session: EditorSession,
    edits: MediaEdits,
    revision: Int,
    onError: () -> Unit,
): Bitmap {
    // Without visual effects the still preview is returned as it is, and no render is started.
    if (!edits.hasVisualEffects) return session.media.preview
    // Keeps the latest callback reachable from the running producer, without a new onError
    // restarting the render.
    val onPreviewError by rememberUpdatedState(onError)
    // Starts from the still preview and re-renders whenever session, edits or revision change. A
    // failed render leaves the last bitmap in place and only reports the error.
    val bitmap by produceState(session.media.preview, session, edits, revision) {
        try {
            value = retryPreview(FilterPanelEffectPreviewRender(session, edits))
        } catch (error: CancellationException) {
            // Rethrown so that cancellation from a key change ends the coroutine instead of being
            // reported as a preview error.
            throw error
        } catch (error: Exception) {
            onPreviewError()
        }
    }
    return bitmap
}

// Retries renders that fail with PREVIEW_FAILED after short waits, then makes a last attempt.
internal suspend fun <T> retryPreview(
    render: suspend () -> T,
): T {
    // Makes at most three attempts: the first, one after a 50 ms wait, and the final one after a
    // further 200 ms. The worst case therefore waits 250 ms in total.
    for (wait in listOf(50L, 200L)) {
        try {
            return render()
        } catch (error: OpticException) {
            // Any other error code, and any exception that is not an OpticException, propagates
            // from the first attempt.
            if (error.code != OpticErrorCode.PREVIEW_FAILED) throw error
            delay(wait)
        }
    }
    // Errors from this last attempt propagate to the caller unchanged.
    return render()
}

@Composable
internal fun FilterPanel(
    session: EditorSession,
    snapshot: MediaEditSnapshot,
    config: OpticConfiguration,
    modifier: Modifier,
    floating: Boolean,
    position: Long,
    onLocked: (() -> Unit)?,
) {
    val filter = snapshot.visible.filter
    // Saved across recreation, so the chosen category survives and the initial value is derived
    // only once. Example: with isPremium false and the current filter's category in
    // premiumFilterCategories, the first category not in that set is chosen, or BASIC if every
    // category is locked.
    val selectedCategoryState = rememberSaveable {
        val selected = FilterCatalog.definition(filter.shaderId).category
        val initial = if (config.isPremium || selected !in config.premiumFilterCategories) {
            selected
        } else {
            FilterCategory.entries.firstOrNull { config.isPremium || it !in config.premiumFilterCategories }
                ?: FilterCategory.BASIC
        }
        mutableStateOf(initial)
    }
    val selectedCategory by selectedCategoryState
    // Always includes the shaderId 0 entry, so the original choice is offered in every category.
    val filters = remember(selectedCategory) {
        FilterCatalog.all.filter { it.category == selectedCategory || it.shaderId == 0 }
    }
    // Captured once per session, so later changes to position don't fetch a new frame.
    val initialVideoPosition = rememberSaveable(session) { position }
    val source = session.media.preview
    // For video, replaces the still preview with a frame at the remembered position. For other
    // kinds the still preview stays.
    val videoSource by produceState(source, session) {
        if (session.media.asset.kind != MediaKind.VIDEO) return@produceState
        try {
            value = videoPreviewFrame(session.media, initialVideoPosition, 256)
        } catch (error: CancellationException) {
            throw error
        } catch (error: OpticException) {
            // Keeps the still preview when the frame can't be read.
        }
    }
    // Clearing only the filter makes each thumbnail show its filter applied over the committed
    // edits, not stacked on the current filter.
    val base = snapshot.committed.copy(filter = FilterState())
    // Recomputes when the category, source frame or base edits change. filters is not a key, but
    // it follows selectedCategory.
    val thumbnails = produceState(emptyMap<Int, Bitmap>(), session, videoSource, selectedCategory, base) {
        // Cleared first so thumbnails from the previous category or source are not shown while the
        // new ones render.
        value = emptyMap()
        try {
            value = session.filterThumbnails(videoSource, base, filters)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Thumbnails stay empty on failure.
        }
    }
    val locale = LocalOpticLocale.current
    val categoryState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val scheme = MaterialTheme.colorScheme
    val percent = NumberFormat.getPercentInstance(locale)
    // Runs once, on first composition. The row lists FilterCategory.entries in order, so the
    // ordinal is the item index, and ordinal 0 is already in view.
    LaunchedEffect(Unit) {
        if (selectedCategory.ordinal > 0) categoryState.scrollToItem(selectedCategory.ordinal)
    }
    // Reset sends the default FilterState to the session. Cancel and apply go straight to the
    // session's tool handlers.
    EffectPanel(
        R.string.optic_filters,
        Glyph.FILTERS,
        "filters",
        modifier,
        floating,
        onReset = { session.updateFilter(FilterState()) },
        onCancel = session::cancelTool,
        onApply = session::applyTool,
    ) { wide ->
        LazyRow(
            Modifier.fillMaxWidth().testTag("optic.filter.categories"),
            categoryState,
            horizontalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            val entries = FilterCategory.entries
            // Keys tabs by enum name so each tab keeps its identity across recomposition.
            val categoryKey: (Any) -> Any = { (it as FilterCategory).name }
            items(
                entries.size,
                FilterPanelCategoryItemKey(categoryKey, entries),
                FilterPanelCategoryItemContentType(
                    FilterPanelCategoryNullContentType,
                    entries,
                ),
            ) { index ->
                FilterPanelCategoryTab(
                    entries,
                    config,
                    onLocked,
                    selectedCategoryState,
                    scope,
                    categoryState,
                    OpticColors(scheme.onSurface, scheme.onSurfaceVariant, scheme.outline),
                )(this, index)
            }
        }
        val density = LocalDensity.current
        // A font scale of 1.5 or more switches the cards to the larger width bounds.
        val largeText = density.fontScale >= 1.5f
        val measurer = rememberTextMeasurer()
        val labelStyle = editorText(if (wide) 11 else 10)
        val labels = filters.map {
            stringResource(if (it.shaderId == 0) R.string.optic_original else filterLabels[it.shaderId])
        }
        // The card width is half the widest measured label plus 8 dp, clamped. Example: a widest
        // label of 180 px at density 2 is 90 dp; halved that is 45 dp, plus 8 gives 53 dp, which
        // the narrow minimum raises to 65 dp. With large text the bounds are 100 to 150 dp.
        val cardWidth = remember(labels, measurer, density, wide, largeText) {
            val maxLabel = labels.maxOf {
                measurer.measure(it, labelStyle).size.width
            }
            with(density) {
                (maxLabel.toDp() / 2f + 8.dp).coerceIn(
                    if (largeText) 100.dp else if (wide) 78.dp else 65.dp,
                    if (largeText) 150.dp else 100.dp,
                )
            }
        }
        // A fresh scroll state for every category.
        key(selectedCategory) {
            val thumbnailState = rememberLazyListState()
            LazyRow(
                Modifier.fillMaxWidth().padding(top = 8.dp).testTag("optic.filter.thumbnails"),
                thumbnailState,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Keys cards by shaderId so each filter card keeps its identity when the list
                // changes.
                val filterKey: (Int, Any?) -> Any = { _, item -> (item as FilterDefinition).shaderId }
                items(
                    filters.size,
                    FilterPanelFilterItemKey(filterKey, filters),
                    FilterPanelFilterItemContentType(filters),
                ) { index ->
                    FilterPanelFilterCard(
                        filters,
                        filter,
                        cardWidth,
                        session,
                        largeText,
                        wide,
                        scheme,
                        labels,
                        labelStyle,
                        thumbnails,
                    )(this, index)
                }
            }
        }
        // The intensity row appears only for a real filter. shaderId 0 is the original and has no
        // intensity.
        if (filter.shaderId != 0) {
            Row(
                Modifier.fillMaxWidth().padding(top = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Wide layouts add the filter's name and its collection beside the slider, using
                // the space left of a fixed 360 dp slider box.
                if (wide) {
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .padding(end = 24.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = stringResource(filterLabels[filter.shaderId]),
                            style = editorText(12, FontWeight.Bold)
                        )
                        Text(
                            text = stringResource(R.string.optic_collection, stringResource(FilterCatalog.definition(filter.shaderId).category.label)),
                            style = editorText(10),
                            color = scheme.onSurfaceVariant
                        )
                    }
                }
                Box(
                    modifier = if (wide) {
                        Modifier.width(360.dp)
                    } else {
                        Modifier.fillMaxWidth()
                    },
                    contentAlignment = Alignment.Center
                ) {
                    // Intensity runs from 0 to 1 and is shown as a locale percent, so 0.75 reads
                    // as 75% in English. The endpoints format 0 and 1 as 0% and 100%. Each change
                    // copies the visible filter with the new intensity into the session.
                    EffectValue(
                        stringResource(R.string.optic_intensity),
                        filter.intensity,
                        0f..1f,
                        percent.format(filter.intensity),
                        "optic.filter.intensity",
                        1f,
                        endpoints = percent.format(0L) to percent.format(1L),
                        showNeutral = false,
                        entryScale = 100f,
                        unit = "%",
                    ) { session.updateFilter(filter.copy(intensity = it)) }
                }
            }
        }
    }
}
