/*
 * Draws a decorative collage of two tilted cards, a yellow sticker, a dot and faint rings, laid
 * out on a fixed 320 x 300 design grid and scaled to the space it is given. StudioCollage decides
 * once per composition whether to animate, using the lifecycle, the host activity's launch
 * transition and the system animator setting. When it animates, two floating values feed the
 * cards' vertical translation. MotionArtwork paints the left card's abstract picture in units
 * derived from that card's inner width.
 */
package com.selbelio.OVFEditor.ui.components

import android.animation.ValueAnimator
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import com.selbelio.OVFEditor.LocalHostActivity
import com.selbelio.OVFEditor.R
import com.selbelio.OVFEditor.ui.theme.ink
import com.selbelio.OVFEditor.ui.theme.studioYellow

@Composable
fun StudioCollage(modifier: Modifier = Modifier) {
    // Read before the provider below replaces LocalDensity, so the override can keep the real
    // pixel density and change only the font scale.
    val density = LocalDensity.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val lifecycleState by lifecycleOwner.lifecycle.currentStateAsState()
    // If no host activity is provided, this is false and only the lifecycle and animator checks
    // decide.
    val isLaunchSheet = LocalHostActivity.current?.launchTransition != null
    // Animation runs only while resumed and while system animations are enabled; otherwise both
    // floats below stay null and the cards rest at a vertical offset of 0.
    val canAnimate = !isLaunchSheet &&
        lifecycleState.isAtLeast(Lifecycle.State.RESUMED) &&
        ValueAnimator.areAnimatorsEnabled()
    val transition = if (canAnimate) rememberInfiniteTransition(label = "Studio artwork") else null
    // Drifts from -2.5 to 2.5 grid units over 3.2 s and back again, because of RepeatMode.Reverse.
    val motionFloat = transition?.animateFloat(
        initialValue = -2.5f,
        targetValue = 2.5f,
        animationSpec =
            infiniteRepeatable(
                animation = tween(durationMillis = 3_200),
                repeatMode = RepeatMode.Reverse,
            ),
        label = "Motion card",
    )
    // Its 3.8 s period differs from the motion card's 3.2 s, so the two cards drift out of step
    // rather than together.
    val photoFloat = transition?.animateFloat(
        initialValue = -2.5f,
        targetValue = 2.5f,
        animationSpec =
            infiniteRepeatable(
                animation = tween(durationMillis = 3_800),
                repeatMode = RepeatMode.Reverse,
            ),
        label = "Photo card",
    )

    // Forcing left-to-right keeps the grid offsets from mirroring in right-to-left locales, and a
    // font scale of 1 sizes the labels purely by scale so they stay within their fixed widths.
    CompositionLocalProvider(
        LocalLayoutDirection provides LayoutDirection.Ltr,
        LocalDensity provides Density(density.density, fontScale = 1f),
    ) {
        // The empty semantics block removes the whole collage, labels included, from the
        // accessibility tree.
        BoxWithConstraints(
            modifier = modifier.clearAndSetSemantics {},
            contentAlignment = Alignment.Center,
        ) {
            // The artwork is laid out on a 320 x 300 grid and scaled to fit the available space.
            val scale = minOf(maxWidth.value / 320f, maxHeight.value / 300f).coerceAtLeast(0f)
            // For example, 400 x 300 dp available gives scale min(1.25, 1) = 1 and a 320 x 300
            // box, while 160 x 300 gives 0.5 and a 160 x 150 box.
            Box(modifier = Modifier.size((320 * scale).dp, (300 * scale).dp)) {
                Canvas(modifier = Modifier.fillMaxSize()) {
                    // Ring radii are width * (160 - r) / 320, so r = 22 gives a 138-unit ring at
                    // alpha .07 and r = 47 gives a 113-unit ring at alpha .04, both centred just
                    // below the middle.
                    listOf(22f, 47f).forEach { radius ->
                        drawCircle(
                            color = ink.copy(alpha = if (radius == 22f) .07f else .04f),
                            radius = size.width * ((160f - radius) / 320f),
                            center = Offset(size.width / 2f, size.height * .52f),
                            style = Stroke(width = 1.dp.toPx()),
                        )
                    }
                }

                // The motion card is 153 x 194 units at (22, 61), tilted left and drawn first, so
                // the photo card overlaps it.
                Box(
                    modifier =
                        Modifier
                            .offset((22 * scale).dp, (61 * scale).dp)
                            .size((153 * scale).dp, (194 * scale).dp)
                            .graphicsLayer {
                                // The rotation and translations act in the layer around the card's
                                // centre; they do not change its layout position.
                                rotationZ = -8.6f
                                translationX = (17 * scale).dp.toPx()
                                // The animated value is read inside the layer block, so each frame
                                // only redraws the layer rather than recomposing the card.
                                translationY = ((motionFloat?.value ?: 0f) * scale).dp.toPx()
                                shape = RoundedCornerShape((21 * scale).dp)
                            }.background(ink, RoundedCornerShape((21 * scale).dp)),
                ) {
                    // A 6-unit inset leaves a dark frame, and the clip keeps the artwork inside
                    // the smaller inner corners.
                    Box(
                        modifier =
                            Modifier
                                .padding((6 * scale).dp)
                                .fillMaxSize()
                                .clip(RoundedCornerShape((16 * scale).dp)),
                    ) {
                        MotionArtwork(Modifier.fillMaxSize())
                        // Placed at (15, 151) in the inner area, limited to one line within 70
                        // units.
                        Text(
                            text = stringResource(R.string.artwork_motion),
                            modifier = Modifier.offset((15 * scale).dp, (151 * scale).dp).width((70 * scale).dp),
                            color = Color.White.copy(alpha = .85f),
                            fontSize = (9 * scale).sp,
                            fontFamily = FontFamily.SansSerif,
                            maxLines = 1,
                        )
                    }
                }

                // The photo card is 167 x 239 units at (130, 22), tilted right and drawn after the
                // motion card, so it sits on top.
                Box(
                    modifier =
                        Modifier
                            .offset((130 * scale).dp, (22 * scale).dp)
                            .size((167 * scale).dp, (239 * scale).dp)
                            .graphicsLayer {
                                rotationZ = 6f
                                translationX = (17 * scale).dp.toPx()
                                translationY = ((photoFloat?.value ?: 0f) * scale).dp.toPx()
                                shape = RoundedCornerShape((21 * scale).dp)
                            }.background(ink, RoundedCornerShape((21 * scale).dp)),
                ) {
                    // A 6-unit inset on each side gives 6 + 155 + 6 = 167 across, while 6 + 202 =
                    // 208 down leaves a 31-unit strip below for the caption.
                    Image(
                        painter = painterResource(R.drawable.studio_dunes),
                        contentDescription = null,
                        modifier =
                            Modifier
                                .offset((6 * scale).dp, (6 * scale).dp)
                                .size((155 * scale).dp, (202 * scale).dp)
                                .clip(RoundedCornerShape((16 * scale).dp)),
                        contentScale = ContentScale.Crop,
                    )
                    // The caption sits in that strip at y = 214, is cut with an ellipsis at 125
                    // units and uses a smaller font than the motion label.
                    Text(
                        text = stringResource(R.string.artwork_perspective),
                        modifier = Modifier.offset((14 * scale).dp, (214 * scale).dp).width((125 * scale).dp),
                        color = Color.White.copy(alpha = .85f),
                        fontSize = (7.5 * scale).sp,
                        fontFamily = FontFamily.SansSerif,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    // RoundedCornerShape(50) means 50 percent corners, so this 7-unit square is
                    // drawn as a circle to the right of the caption.
                    Box(
                        modifier =
                            Modifier
                                .offset((145 * scale).dp, (216 * scale).dp)
                                .size((7 * scale).dp)
                                .background(studioYellow, RoundedCornerShape(50)),
                    )
                }
                // The sparkle sticker is 31 units square at (37, 32). It has no float animation,
                // so it stays still while the cards drift under it.
                Box(
                    modifier =
                        Modifier
                            .offset((37 * scale).dp, (32 * scale).dp)
                            .size((31 * scale).dp)
                            .graphicsLayer { rotationZ = -11.5f }
                            .background(studioYellow, RoundedCornerShape((10 * scale).dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_sparkle),
                        contentDescription = null,
                        modifier = Modifier.size((19 * scale).dp),
                        tint = ink,
                    )
                }
                // A static 5-unit dot ends at (287, 282), inside the 320 x 300 grid near its
                // lower-right corner.
                Box(
                    modifier =
                        Modifier
                            .offset((282 * scale).dp, (277 * scale).dp)
                            .size((5 * scale).dp)
                            .background(ink, RoundedCornerShape(50)),
                )
            }
        }
    }
}

/**
 * Paints a dark background, thirteen faint concentric rings, a gradient disc and an open arc, all
 * around one shared centre.
 */
@Composable
private fun MotionArtwork(modifier: Modifier) {
    Canvas(modifier = modifier.background(Color(0xFF1F242B))) {
        // The inner box is 153 - 12 = 141 grid units wide, so u is one grid unit in pixels and the
        // drawing scales with the collage.
        val u = size.width / 141f
        // The centre sits at 54 % of the width and 38 % of the height.
        val center = Offset(size.width * .54f, size.height * .38f)
        // Radii run from 22u to 22 + 12 * 7 = 106u with a one-unit stroke; parts beyond the card
        // are cut off by the parent's clip.
        repeat(13) {
            drawCircle(
                color = Color.White.copy(alpha = .07f),
                radius = (22f + it * 7f) * u,
                center = center,
                style = Stroke(width = u),
            )
        }
        // A 37u disc whose gradient runs from full yellow at the upper left to 40 % alpha at the
        // lower right.
        drawCircle(
            brush =
                Brush.linearGradient(
                    colors = listOf(studioYellow, studioYellow.copy(alpha = .4f)),
                    start = center - Offset(30 * u, 40 * u),
                    end = center + Offset(35 * u, 40 * u),
                ),
            radius = 37f * u,
            center = center,
        )
        // The 100u square gives a 50u radius. Angles are measured clockwise from three o'clock, so
        // the arc sweeps from 216° at the upper left over the top to 351°, as an open stroke
        // because useCenter is false.
        drawArc(
            color = studioYellow.copy(alpha = .65f),
            startAngle = 216f,
            sweepAngle = 135f,
            useCenter = false,
            topLeft = center - Offset(50 * u, 50 * u),
            size = Size(100 * u, 100 * u),
            style = Stroke(width = 2f * u),
        )
    }
}
