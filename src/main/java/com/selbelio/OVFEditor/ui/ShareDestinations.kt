/*
 * Shows a modal sheet that asks where to share, and reports the choice only after the sheet has
 * animated away. ShareActionSheet owns a closing flag and a pending choice. The content it hosts
 * gets a dismiss function, and the scrim-tap and drag-handle handlers are built over the same two
 * states. dismissShareActionSheet stores the choice before raising closing. The effect keyed on
 * closing then fades the sheet out and calls onSelect with that choice, or onCancel when it is
 * null. ShareDestinations fills the sheet with SharePanel, whose two tiles and cancel button each
 * dismiss with a destination or with null.
 */
package com.selbelio.OVFEditor.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.selbelio.OVFEditor.R
import com.selbelio.OVFEditor.services.ShareDestination
import com.selbelio.OVFEditor.ui.theme.border
import com.selbelio.OVFEditor.ui.theme.ink
import java.io.Serializable

/** A choice on the video part sheet: one part of a long video, or a manual trim. */
sealed interface VideoPartChoice : Serializable {
    /**
     * Serializable through VideoPartChoice, so either case can serve as the choice type T of
     * ShareActionSheet.
     */
    data class Part(val index: Int) : VideoPartChoice

    /**
     * A data object has one shared instance, so any two ManualTrim values are equal.
     */
    data object ManualTrim : VideoPartChoice
}

/** Asks where to share: Snapchat or the system's other apps. */
@Composable
fun ShareDestinations(onChoose: (ShareDestination) -> Unit, onCancel: () -> Unit) {
    // T is inferred as ShareDestination here. onChoose runs only once the exit fade has finished,
    // and onCancel likewise when the sheet closes with no choice.
    ShareActionSheet(
        title = stringResource(R.string.share),
        testTag = "shareDestinationSheet",
        onSelect = onChoose,
        onCancel = onCancel,
    ) { centered: Boolean, compact: Boolean, handle: @Composable () -> Unit, dismiss: (ShareDestination?) -> Unit ->
        // The callbacks keep their identity while dismiss stays the same.
        val onSnapchat = remember(dismiss) { { dismiss(ShareDestination.SNAPCHAT) } }
        val onMore = remember(dismiss) { { dismiss(ShareDestination.MORE) } }
        // Cancelling passes null: no destination chosen.
        val onCancelSheet = remember(dismiss) { { dismiss(null) } }
        // SharePanel draws the handle only for a bottom sheet that is not compact, so in other
        // layouts the handle passed here goes unused.
        SharePanel(centered, compact, handle, onSnapchat, onMore, onCancelSheet)
    }
}

/** Marks the sheet as closing with [value] as the choice (null: cancelled); the first call wins. */
internal fun dismissShareActionSheet(
    closing: MutableState<Boolean>,
    choice: MutableState<out Serializable?>,
    value: Serializable? = null,
) {
    // A tap during the exit animation therefore cannot replace the stored choice or start the
    // close a second time.
    if (closing.value) return
    // The out-projected parameter accepts the MutableState<T?> of any sheet, and the unchecked
    // cast lets it be written. So value must be of that sheet's T, since select later receives it
    // typed as T.
    @Suppress("UNCHECKED_CAST")
    (choice as MutableState<Serializable?>).value = value
    // choice is written before closing, so anything that sees closing turn true also finds the
    // final choice already in place.
    closing.value = true
}

/**
 * A sheet over a dimmed scrim: at the bottom on narrow windows (with a drag handle that
 * dismisses it), centred on wide ones. Once it has closed, [onSelect] gets the choice that
 * [content]'s dismiss passed, or [onCancel] runs when there was none.
 */
@Composable
fun <T : Serializable> ShareActionSheet(
    title: String?,
    testTag: String,
    onSelect: (T) -> Unit,
    onCancel: () -> Unit,
    content: @Composable (centered: Boolean, compact: Boolean, handle: @Composable () -> Unit, dismiss: (T?) -> Unit) -> Unit,
) {
    // Only dismissShareActionSheet sets this to true, and nothing here sets it back to false, so a
    // sheet closes at most once.
    val closing = remember { mutableStateOf(false) }
    // The pending result: null means cancel, and any other value goes to onSelect.
    val choice = remember { mutableStateOf<T?>(null) }
    // Downward drag offset in pixels from the handle. It stays at 0 or more and is added to the
    // sheet's vertical translation.
    val drag = remember { mutableFloatStateOf(0f) }
    // Entry progress from 0 (hidden) to 1 (shown). It drives the alpha of the scrim and sheet and
    // the sheet's slide.
    val visible = remember { Animatable(0f) }
    // The close effect can outlive the composition that launched it, so it reads the latest
    // callbacks through these rather than the ones captured at launch.
    val select by rememberUpdatedState(onSelect)
    val cancel by rememberUpdatedState(onCancel)
    val density = LocalDensity.current
    // On the first launch the sheet fades in over 180 ms. When closing turns true, the effect
    // restarts, fades out over 140 ms and only then delivers the result, so the result arrives
    // when the sheet is already invisible.
    LaunchedEffect(closing.value) {
        if (!closing.value) {
            visible.animateTo(1f, tween(180))
        } else {
            visible.animateTo(0f, tween(140))
            val chosen = choice.value
            // If the effect is cancelled during the fade-out, for example because the sheet leaves
            // composition, neither callback runs.
            if (chosen != null) select(chosen) else cancel()
        }
    }
    // Keyed on the two remembered states, so the same dismiss instance survives recompositions and
    // the remembered callbacks built from it keep their identity.
    val dismiss: (T?) -> Unit = remember(closing, choice) {
        ShareActionSheetDismiss(closing, choice)
    }
    // A dismiss request, such as a back press, records a cancel (value defaults to null) instead
    // of closing at once, so it also gets the fade-out. usePlatformDefaultWidth false lets the
    // dialog span the full width, so the scrim covers the screen.
    Dialog(
        onDismissRequest = { dismissShareActionSheet(closing, choice) },
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // The graphicsLayer alpha on this box fades the scrim and the sheet inside it together.
        BoxWithConstraints(
            Modifier
                .fillMaxSize()
                .graphicsLayer { alpha = visible.value }
                .background(Color.Black.copy(alpha = 0.32f))
                .pointerInput(closing, ShareActionSheetScrimTap(closing, choice)),
        ) {
            // centered needs at least 480 dp of height and compact needs less, so both are never
            // true at once. Example: 700×800 dp gives a centred sheet, 700×400 dp a compact bottom
            // sheet, and 360×740 dp a regular bottom sheet with its handle.
            val centered = maxWidth >= 600.dp && maxHeight >= 480.dp
            val compact = maxHeight < 480.dp
            // Each vertical delta is added to drag. Clamping at 0 stops an upward drag from
            // lifting the sheet above its resting place. The release is handled with density,
            // drag, closing and choice.
            val handle: @Composable () -> Unit = {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(20.dp)
                        .draggable(
                            state = rememberDraggableState { delta ->
                                drag.floatValue = (drag.floatValue + delta).coerceAtLeast(0f)
                            },
                            orientation = Orientation.Vertical,
                            onDragStopped = ShareActionSheetHandleDragStopped(
                                density, drag, closing, choice,
                            ),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // The visible grip is 36×4 dp, inside a 20 dp tall strip that spans the
                    // sheet's width.
                    Box(Modifier.size(36.dp, 4.dp).background(border, RoundedCornerShape(2.dp)))
                }
            }
            // widthIn comes before fillMaxWidth, which caps the fill at 520 dp, so wide windows
            // get a 520 dp sheet. In translationY, the sheet sits 48 dp lower at visible 0 and 24
            // dp lower at 0.5, plus any drag offset.
            Surface(
                modifier = Modifier
                    .align(if (centered) Alignment.Center else Alignment.BottomCenter)
                    .widthIn(max = 520.dp)
                    .fillMaxWidth()
                    .graphicsLayer { translationY = drag.floatValue + (1f - visible.value) * 48.dp.toPx() }
                    // Taps on the sheet itself do not reach the scrim.
                    .pointerInput(Unit) {}
                    .testTag(testTag)
                    .semantics { if (title != null) heading() },
                shape = if (centered) RoundedCornerShape(24.dp) else RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
                color = Color.White,
            ) {
                // content picks its layout from the two flags and calls dismiss with a choice or
                // with null.
                content(centered, compact, handle, dismiss)
            }
        }
    }
}

/** The destinations of a share: Snapchat, More, and Cancel. */
@Composable
fun SharePanel(
    centered: Boolean,
    compact: Boolean,
    handle: @Composable () -> Unit,
    onSnapchat: () -> Unit,
    onMore: () -> Unit,
    onCancel: () -> Unit,
) {
    // Compact windows get 10 dp instead of 16 dp of vertical padding, and the spacers below shrink
    // the same way to save height.
    Column(Modifier.padding(horizontal = 20.dp, vertical = if (compact) 10.dp else 16.dp)) {
        // The drag handle appears only on a regular bottom sheet. Centred and compact sheets have
        // none, so they close through the buttons, the scrim or the dialog's dismiss request.
        if (!centered && !compact) {
            handle()
            Spacer(Modifier.height(12.dp))
        }
        Text(
            stringResource(R.string.share),
            modifier = Modifier.semantics { heading() },
            color = ink,
            style = MaterialTheme.typography.titleLarge.copy(fontSize = 24.sp),
        )
        Spacer(Modifier.height(if (compact) 8.dp else 16.dp))
        // Each tile has weight 1, so the two split the row's width equally after the 12 dp gap.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            DestinationTile(
                stringResource(R.string.snapchat_name),
                Modifier.weight(1f).testTag("shareSnapchat"),
                compact,
                onSnapchat,
            ) {
                // No content description, because the tile's label already names the destination.
                Image(
                    painter = painterResource(R.drawable.snapchat_app_icon),
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth().clip(CircleShape),
                )
            }
            DestinationTile(
                stringResource(R.string.more_sharing),
                Modifier.weight(1f).testTag("shareMore"),
                compact,
                onMore,
            ) {
                // Three small round dots.
                Row(horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                    // Three 3 dp dots with 2 dp gaps make a 13 dp wide mark, centred in the tile's
                    // icon box.
                    repeat(3) {
                        Spacer(Modifier.size(3.dp).background(ink, CircleShape))
                    }
                }
            }
        }
        Spacer(Modifier.height(if (compact) 8.dp else 16.dp))
        // Full width and at least 48 dp high; its click runs the sheet's cancel callback.
        OutlinedButton(
            onClick = onCancel,
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("shareCancel"),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.outlinedButtonColors(containerColor = Color.Transparent, contentColor = ink),
            border = BorderStroke(1.dp, border),
        ) {
            Text(
                text = stringResource(R.string.cancel),
                style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.SemiBold),
            )
        }
    }
}

/** A tappable tile with an icon above its label. */
@Composable
fun DestinationTile(
    label: String,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    onClick: () -> Unit,
    icon: @Composable () -> Unit,
) {
    // The Surface draws only the 1 dp outline on a transparent fill and clips to the 16 dp
    // corners, so the Column's click ripple stays inside them.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        color = Color.Transparent,
        border = BorderStroke(1.dp, border),
    ) {
        Column(
            Modifier
                .clickable(role = Role.Button, onClick = onClick)
                .padding(horizontal = 12.dp, vertical = if (compact) 10.dp else 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The icon is boxed at 44 dp, or 32 dp when compact, and centred; the label below is
            // centred too.
            Box(Modifier.size(if (compact) 32.dp else 44.dp), contentAlignment = Alignment.Center) {
                icon()
            }
            Spacer(Modifier.height(8.dp))
            Text(
                label,
                color = ink,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}
