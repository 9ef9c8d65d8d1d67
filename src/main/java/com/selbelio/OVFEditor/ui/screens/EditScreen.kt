/*
 * Draws the app's home screen. When offline, it shows only a centred offline notice and returns
 * early. Otherwise it stacks an artwork area, with an optional banner ad under it, above a bottom
 * row of action buttons. In that row, the preparing and sharing flags choose the main button's
 * label and spinner, whether the file button shows, and the status line; preparing wins over
 * sharing. HomeArtwork picks one of three layouts from the space it gets. Each layout shows
 * HomeIdentity, whose HomeWordmark draws two bitmaps on a canvas sized from bitmap pixels, font
 * scale and available width.
 */
package com.selbelio.OVFEditor.ui.screens

import android.view.HapticFeedbackConstants
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import com.selbelio.OVFEditor.R
import com.selbelio.OVFEditor.ui.components.HomeBannerAd
import com.selbelio.OVFEditor.ui.components.FillingPage
import com.selbelio.OVFEditor.ui.components.StudioCollage
import com.selbelio.OVFEditor.ui.theme.OVFEditorTheme
import com.selbelio.OVFEditor.ui.theme.Ink
import com.selbelio.OVFEditor.ui.theme.SecondaryInk
import com.selbelio.OVFEditor.ui.theme.StudioYellow

/**
 * Stateless home screen: callers own every flag and callback, and the only remembered state here
 * is scroll position.
 */
@Composable
fun EditScreen(
    onChooseMedia: () -> Unit = {},
    enabled: Boolean = false,
    offline: Boolean = false,
    separateArtwork: Boolean = false,
    preparing: Boolean = false,
    sharing: Boolean = false,
    importPercent: Int? = null,
    showHomeBanner: Boolean = false,
    modifier: Modifier = Modifier,
    onChooseFile: () -> Unit = {},
) {
    // Offline replaces the whole screen, so enabled, preparing, sharing, the banner and both
    // callbacks are ignored while it is true.
    if (offline) {
        val title = stringResource(R.string.offline_title)
        // paneTitle lets accessibility services announce the switch to this pane, and the vertical
        // scroll keeps the message reachable when large text overflows a short window.
        Box(
            modifier
                .fillMaxSize()
                .testTag("offlineOverlay")
                .semantics { paneTitle = title }
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(
                    Modifier
                        .size(72.dp)
                        .background(StudioYellow, RoundedCornerShape(24.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    // The icon has no content description because the title below carries the
                    // meaning.
                    Icon(
                        painterResource(R.drawable.ic_wifi_off),
                        null,
                        Modifier.size(30.dp),
                        tint = Ink,
                    )
                }
                // The same string is used as the pane title and as a heading, so screen readers
                // can jump straight to it.
                Text(
                    title,
                    modifier = Modifier.semantics { heading() },
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.displayLarge.copy(
                        fontSize = 27.sp,
                        fontWeight = FontWeight.Bold,
                    ),
                )
                Text(
                    stringResource(R.string.offline_message),
                    color = SecondaryInk,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium),
                )
            }
        }
        // Returning here skips composing the normal layout for this pass.
        return
    }
    Column(
        modifier
            .fillMaxSize()
            .testTag("page_Edit"),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The weight gives this box all height the bottom action box does not use, and its
        // constraints size the banner.
        BoxWithConstraints(
            Modifier
                .weight(1f)
                .fillMaxWidth(),
        ) {
            // Caps the banner 128dp below the area's height; for example, a 600dp-tall area allows
            // a banner up to 472dp.
            val bannerMaxHeight = maxHeight - 120.dp - 8.dp
            Column(
                Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Weighted children are measured after unweighted ones, so the artwork gets
                // whatever height the banner leaves.
                HomeArtwork(
                    separateArtwork = separateArtwork,
                    Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                )
                // The qualified receiver reads the width of the outer BoxWithConstraints from
                // inside the Column scope.
                if (showHomeBanner) HomeBannerAd(this@BoxWithConstraints.maxWidth, bannerMaxHeight)
            }
        }
        Box(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 16.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Precedence is preparing, then sharing, then idle; with both flags true, the label is
            // cancel_import.
            val buttonLabelRes = if (preparing) {
                R.string.cancel_import
            } else if (sharing) {
                R.string.opening_share
            } else {
                R.string.photo_video
            }
            // While idle the button is announced with the full "choose media" wording.
            val chooseMediaLabel = stringResource(
                if (!preparing && !sharing) R.string.choose_media else buttonLabelRes,
            )
            // The host view is captured here because haptic feedback is requested on it inside the
            // click lambda.
            val view = LocalView.current
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The row fills the width up to 480dp, so the buttons stop growing on tablets.
                Row(
                    Modifier
                        .widthIn(max = 480.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The click always calls onChooseMedia, whatever the state, so while preparing
                    // the same callback serves the cancel label; the button is still gated only by
                    // enabled.
                    Button(
                        {
                            // Haptic feedback fires before the callback, so the user feels the tap
                            // even if the callback starts slow work.
                            view.performHapticFeedback(
                                HapticFeedbackConstants.VIRTUAL_KEY,
                            )
                            onChooseMedia()
                        },
                        Modifier
                            .weight(1f)
                            .heightIn(min = 52.dp)
                            .testTag("chooseMedia")
                            .semantics { contentDescription = chooseMediaLabel },
                        enabled = enabled,
                        shape = RoundedCornerShape(16.dp),
                        colors = ButtonDefaults.buttonColors(
                            StudioYellow,
                            Ink,
                        ),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 11.dp),
                    ) {
                        // Shows determinate progress only when preparing and a percent is known;
                        // for example, importPercent 42 gives a progress of 0.42.
                        when {
                            preparing && importPercent != null -> CircularProgressIndicator(
                                progress = { importPercent / 100f },
                                Modifier.size(18.dp),
                                color = Ink,
                                strokeWidth = 2.dp,
                            )

                            // Sharing, or preparing before any percent arrives, gets an
                            // indeterminate spinner of the same size.
                            preparing || sharing -> CircularProgressIndicator(
                                Modifier.size(18.dp),
                                color = Ink,
                                strokeWidth = 2.dp,
                            )

                            else -> Icon(
                                painterResource(R.drawable.ic_images),
                                null,
                                Modifier.size(20.dp),
                            )
                        }
                        // Fixed gap between the indicator or icon and the label text.
                        Spacer(Modifier.width(10.dp))
                        Text(
                            stringResource(buttonLabelRes),
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                    // The file button is left out of composition while busy, so the main button is
                    // the only action during work.
                    if (!preparing && !sharing) {
                        // Unlike the main button, this calls onChooseFile directly, with no haptic
                        // feedback.
                        FilledTonalIconButton(
                            onClick = onChooseFile,
                            modifier = Modifier
                                .size(52.dp)
                                .testTag("chooseMediaFile"),
                            enabled = enabled,
                            shape = RoundedCornerShape(16.dp),
                        ) {
                            Icon(painterResource(R.drawable.ic_folder), null)
                        }
                    }
                }
                // The status line appears only while busy, and preparing again takes precedence
                // over sharing.
                if (preparing || sharing) {
                    Text(
                        stringResource(
                            if (preparing) R.string.preparing_editor else R.string.preparing_share,
                        ),
                        color = SecondaryInk,
                        style = MaterialTheme.typography.bodySmall.copy(
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium,
                        ),
                    )
                }
            }
        }
    }
}

/**
 * Chooses among a centred identity only, a side-by-side row and a FillingPage, based on
 * separateArtwork and the box's size.
 */
@Composable
private fun HomeArtwork(
    separateArtwork: Boolean,
    modifier: Modifier,
) {
    BoxWithConstraints(modifier, contentAlignment = Alignment.TopCenter) {
        // Wide needs both at least 650dp of width and landscape proportions; 800x500 is wide,
        // 700x800 is not.
        val wide = maxWidth >= 650.dp && maxWidth > maxHeight
        // Short landscape windows use the compact wordmark unless the font scale is large.
        val compact = if (maxHeight < 460.dp && maxWidth > maxHeight) {
            // Compact applies only to windows under 460dp tall in landscape, and only while the
            // font scale is below 1.6; a 700x400 window at scale 1.0 is compact.
            LocalDensity.current.fontScale < 1.6f
        } else {
            false
        }
        // One scroll state is shared by all three branches, since only one of them is composed at
        // a time.
        val scrollState = rememberScrollState()

        // separateArtwork wins over the wide check, showing the identity alone with no collage.
        if (separateArtwork) {
            Box(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState)
                    .padding(24.dp),
                contentAlignment = Alignment.Center,
            ) {
                HomeIdentity(compact = compact)
            }
        } else if (wide) {
            // Compact windows get less vertical padding, which also leaves more height for the
            // collage.
            val verticalPadding = if (compact) 12.dp else 20.dp
            // The min height is applied after verticalScroll, so short content still fills the
            // viewport and CenterVertically centres it; taller content scrolls.
            Row(
                Modifier
                    .widthIn(max = 1040.dp)
                    .fillMaxWidth()
                    .verticalScroll(scrollState)
                    .heightIn(min = maxHeight)
                    .padding(horizontal = 24.dp, vertical = verticalPadding),
                horizontalArrangement = Arrangement.spacedBy(24.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                HomeIdentity(Modifier.weight(1f), compact)
                // Collage height is the box height minus both paddings, clamped to 120dp–398dp;
                // 500dp with 20dp padding gives 398dp, and 100dp with 12dp padding gives 120dp.
                StudioCollage(
                    Modifier
                        .weight(1f)
                        .height(
                            (this@BoxWithConstraints.maxHeight - verticalPadding * 2).coerceIn(120.dp, 398.dp),
                        ),
                )
            }
        } else {
            // Passes FillingPage a height 28dp below the box, plus the identity and the collage as
            // its two content slots.
            FillingPage(
                maxHeight - 28.dp,
                160.dp,
                false,
                20.dp,
                Modifier
                    .widthIn(max = 560.dp)
                    .fillMaxWidth()
                    .verticalScroll(scrollState)
                    .padding(
                        start = 24.dp,
                        top = 20.dp,
                        end = 24.dp,
                        bottom = 8.dp,
                    ),
                { HomeIdentity(compact = compact) },
            ) { StudioCollage() }
        }
    }
}

/**
 * Stacks the wordmark above the description, with tighter spacing in compact mode.
 */
@Composable
private fun HomeIdentity(
    modifier: Modifier = Modifier,
    compact: Boolean = false,
) {
    Column(
        modifier,
        verticalArrangement = Arrangement.spacedBy(if (compact) 8.dp else 16.dp),
    ) {
        // Forces left-to-right layout for the wordmark only, so right-to-left locales do not move
        // its canvas to the opposite side; the description text still follows the locale.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            HomeWordmark(compact)
        }
        Text(
            stringResource(R.string.home_description),
            color = SecondaryInk,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

/**
 * Sizes and draws two wordmark bitmaps and a yellow bar on one canvas that screen readers treat as
 * a single heading.
 */
@Composable
fun HomeWordmark(compact: Boolean) {
    val ovf = ImageBitmap.imageResource(
        if (compact) R.drawable.wordmark_ovf_compact
        else R.drawable.wordmark_ovf,
    )
    val editor = ImageBitmap.imageResource(
        if (compact) R.drawable.wordmark_editor_compact
        else R.drawable.wordmark_editor,
    )
    val title = stringResource(R.string.app_name)
    val density = LocalDensity.current
    // The box is used only to read maxWidth, which limits the canvas width below.
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // Nominal sp sizes; converted to dp below, so the wordmark grows with the user's font
        // scale.
        val ovfSize = if (compact) 34 else 50
        val editorSize = if (compact) 32 else 46
        // Wordmark heights follow the font scale, capped at the design size.
        val ovfHeight = with(density) { ovfSize.sp.toDp() }
            .coerceAtMost(if (compact) 48.dp else 76.dp)
        // At font scale 1.0, 46sp is 46dp; the 72dp cap keeps large font scales from enlarging it
        // further.
        val editorHeight = with(density) { editorSize.sp.toDp() }
            .coerceAtMost(if (compact) 46.dp else 72.dp)
        // Converts bitmap pixels to dp; at font scale 1.0, 50dp/(50*6) gives 1/6 dp per pixel, so
        // a 600-pixel-wide bitmap draws 100dp wide.
        val ovfDrawScale = ovfHeight / (ovfSize * 6)
        val editorDrawScale = editorHeight / (editorSize * 6)
        val ovfWidth = ovf.width * ovfDrawScale
        val ovfBitmapHeight = ovfDrawScale * ovf.height
        val editorWidth = editor.width * editorDrawScale
        val editorBitmapHeight = editorDrawScale * editor.height
        // The second bitmap starts 12dp (compact 8dp) above the bottom of the first, so the two
        // overlap.
        val editorTop = ovfBitmapHeight - (if (compact) 8.dp else 12.dp)
        // The canvas must be as wide as the wider of the two bitmaps.
        val intrinsicWidth = maxOf(ovfWidth, editorWidth)
        // Only ever shrinks; an intrinsic width of 200dp in 150dp of space gives 0.75, while extra
        // space keeps 1.
        val fitScale = (maxWidth / intrinsicWidth).coerceAtMost(1f)
        // Both dimensions use the same factor, so the wordmark keeps its proportions when shrunk.
        Canvas(
            Modifier
                .size(
                    intrinsicWidth * fitScale,
                    (editorTop + editorBitmapHeight) * fitScale,
                )
                .testTag("homeHeadline")
                .clearAndSetSemantics {
                    // Replaces any child semantics, so the drawing is read as the app name and
                    // marked as a heading.
                    contentDescription = title
                    heading()
                },
        ) {
            // The first bitmap is drawn at the origin, with its scaled dp size rounded to whole
            // pixels.
            drawImage(
                ovf,
                dstSize = IntSize(
                    (ovfWidth * fitScale).roundToPx(),
                    (ovfBitmapHeight * fitScale).roundToPx(),
                ),
                filterQuality = FilterQuality.High,
            )

            // The second bitmap's top offset is scaled by fitScale too, so the overlap shrinks
            // with the wordmark.
            drawImage(
                editor,
                dstOffset = IntOffset(0, (editorTop * fitScale).roundToPx()),
                dstSize = IntSize(
                    (editorWidth * fitScale).roundToPx(),
                    (editorBitmapHeight * fitScale).roundToPx(),
                ),
                filterQuality = FilterQuality.High,
            )

            // Yellow accent bar under the OVF wordmark, scaled to the canvas.
            val barTop = ovfBitmapHeight - (if (compact) 9.dp else 13.dp)
            // Recovers the scale from the canvas size, which matches fitScale apart from rounding,
            // so the bar can be placed in unscaled dp.
            val scaleX = size.width / intrinsicWidth.toPx()
            val scaleY = size.height / (editorTop + editorBitmapHeight).toPx()
            // Drawn last, so the bar sits over both bitmaps; its offset, size and corners all
            // scale per axis.
            drawRoundRect(
                color = StudioYellow,
                topLeft = Offset(2.dp.toPx() * scaleX, barTop.toPx() * scaleY),
                size = Size(
                    (if (compact) 30.dp else 46.dp).toPx() * scaleX,
                    (if (compact) 3.dp else 4.dp).toPx() * scaleY,
                ),
                cornerRadius = CornerRadius(2.dp.toPx() * scaleX, 2.dp.toPx() * scaleY),
            )
        }
    }
}

/**
 * Preview with default arguments: online, button disabled, idle, no banner.
 */
@Composable
private fun EditPreview() {
    OVFEditorTheme { EditScreen() }
}
