/*
 * Plays an edited video clip in Compose through an ExoPlayer that is rebuilt whenever media or
 * maxEdge changes. Effects keyed on that player push live edits, repeat mode, clip loading with
 * seeks, and play state into it. A polling loop and a player listener report positions, the clip's
 * end and errors back through the latest callbacks. A playback error is retried up to twice near
 * the same spot before onError is called. The player's view is measured at the capped output size,
 * placed with a layer transform taken from PreviewViewport's geometry matrix, and clipped to the
 * viewport frame when drawn.
 */
package com.alnonix.opticengine.ui

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.Effect
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.effect.Presentation
import androidx.media3.effect.ScaleAndRotateTransformation
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.alnonix.opticengine.android.AudioGainProcessor
import com.alnonix.opticengine.android.OpticVideoEffect
import com.alnonix.opticengine.android.PreparedMedia
import com.alnonix.opticengine.android.clippedVideoItem
import com.alnonix.opticengine.core.MediaEdits
import com.alnonix.opticengine.core.TransformState
import com.alnonix.opticengine.core.TrimState
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * startPositionMillis, seek positions and every value sent to onPositionChanged are on the source
 * timeline, while the player works in clip-relative time. The code adds or subtracts
 * playableRange.startMillis at each crossing: with a range starting at 2000, a player position of
 * 1500 is reported as 3500.
 */
@Composable
public fun VideoPreview(
    media: PreparedMedia,
    transform: TransformState,
    maxEdge: Int,
    modifier: Modifier,
    startPositionMillis: Long,
    playing: Boolean,
    trim: TrimState,
    seek: VideoSeek,
    onPositionChanged: (Long) -> Unit,
    onError: () -> Unit,
    cropEditing: Boolean = false,
    /** When false the clip plays once and [onEnded] is called at its end. */
    loop: Boolean = true,
    onEnded: () -> Unit = {},
    /** Edits applied live to the preview; the clip range comes from [trim]. */
    visual: MediaEdits = MediaEdits(),
    /** Camera rectangle handed to [PreviewViewport]; null when there is none. */
    camera: androidx.compose.ui.geometry.Rect? = null,
) {
    val context = LocalContext.current
    val backgroundColor = MaterialTheme.colorScheme.background.toArgb()
    // The listener and the polling loop are created once per player, so they read these holders to
    // reach the newest lambdas instead of the ones captured on the first composition.
    val latestError by rememberUpdatedState(onError)
    val latestPosition by rememberUpdatedState(onPositionChanged)
    // Read by the player listener and the effects below, which outlive a single composition.
    val latestPlaying by rememberUpdatedState(playing)
    val latestEnded by rememberUpdatedState(onEnded)
    // Recomputed on every composition from trim; latestRange gives the listener and the polling
    // loop the current value.
    val playableRange = trim.range(media.asset.durationMillis)
    val latestRange by rememberUpdatedState(playableRange)
    // The trim last handed to the player. Null means no item has been loaded into this player yet;
    // it is reset together with the player when media or maxEdge change.
    val loadedTrim = remember(media, maxEdge) { mutableStateOf<TrimState?>(null) }
    // The sequence of the last applied seek, or null before the first load. It tells the load
    // effect whether a seek is new.
    val seekApplied = remember(media, maxEdge) { mutableStateOf<Long?>(null) }
    // Used both for the Presentation effect and for the fixed size at which the player view is
    // measured below.
    val outputSize = media.asset.size.bounded(maxEdge)
    // Its `settings` are updated from the LaunchedEffect below.
    val audio = remember(media, maxEdge) { AudioGainProcessor(visual.audio) }
    // Its `edits` are handed over from the LaunchedEffect below instead of through a new
    // video-effect list.
    val videoEffect = remember(media, maxEdge) { OpticVideoEffect(visual, true, media.videoColor) }
    // Mirror first, then scale to the capped output size and apply the live edits.
    val videoEffects = remember(media, maxEdge) {
        buildList<Effect> {
            // A horizontal flip, through a scale of -1 on x, applied before any resizing.
            if (media.videoMirrored) add(ScaleAndRotateTransformation.Builder().setScale(-1f, 1f).build())
            add(Presentation.createForWidthAndHeight(outputSize.width, outputSize.height, Presentation.LAYOUT_SCALE_TO_FIT))
            add(videoEffect)
        }
    }
    // Runs the delayed error retries on the main thread and is handed to VideoPreviewPlayerRelease
    // together with the player.
    val recovery = remember(media, maxEdge) { Handler(Looper.getMainLooper()) }
    val player =
            remember(media, maxEdge) {
                // The player outlives single compositions, so it is built on the application
                // context rather than the composition's.
                val applicationContext = context.applicationContext
                // The stand-in player plays no sound, so it takes no renderers (EditorRenderersFactory).
                val exoPlayer = ExoPlayer.Builder(applicationContext).build()
                exoPlayer.setVideoEffects(videoEffects)
                exoPlayer.addListener(object : Player.Listener {
                    // Counts retries made near recoveryPosition; -1 for the position means no
                    // earlier error.
                    private var recoveryAttempts = 0
                    private var recoveryPosition = -1L

                    // Retries up to twice near the same position before reporting the error.
                    override fun onPlayerError(error: PlaybackException) {
                        // The player's position is relative to the clipped item, so the range
                        // start is added to get the source position.
                        val playbackPosition = exoPlayer.currentPosition
                        val absolutePosition = latestRange.startMillis +
                            playbackPosition
                        // The count restarts when the error is more than 1000 ms from the previous
                        // one. Errors at 3500, 3900 and 4200 therefore chain: the first two retry
                        // after 50 and 200 ms, and the third calls onError.
                        if (
                            recoveryPosition < 0L ||
                                abs(absolutePosition - recoveryPosition) > 1_000L
                        ) {
                            recoveryAttempts = 0
                        }
                        recoveryPosition = absolutePosition
                        // Reports where playback failed before any retry is made.
                        latestPosition(latestRange.clampPosition(absolutePosition))
                        if (recoveryAttempts >= 2) {
                            latestError()
                            return
                        }
                        val attempt = recoveryAttempts++
                        recovery.postDelayed(
                            {
                                // A retry still pending after a newer error, or after the error
                                // has cleared, does nothing because the error is compared by
                                // identity.
                                if (exoPlayer.playerError !== error) return@postDelayed
                                exoPlayer.seekTo(playbackPosition)
                                exoPlayer.prepare()
                                exoPlayer.playWhenReady = latestPlaying
                            },
                            if (attempt == 0) 50L else 200L,
                        )
                    }

                    // Loop false sets REPEAT_MODE_OFF, so the clip can end here; with endMillis
                    // 8000 the last position reported is 7999.
                    override fun onPlaybackStateChanged(state: Int) {
                        if (state == Player.STATE_ENDED) {
                            // Report the last position of the range, then the end.
                            latestPosition(latestRange.endMillis - 1)
                            latestEnded()
                        }
                    }
                })
                exoPlayer
            }
    // The effect and processor are remembered only per media and maxEdge, so new edits reach them
    // through these field assignments rather than by rebuilding them.
    LaunchedEffect(player, visual) {
        val previous = videoEffect.edits
        videoEffect.edits = visual
        audio.settings = visual.audio
        // Muting goes through the player volume.
        player.volume = if (visual.audio.muted) 0f else 1f
        // While playing, only the fields above change and the effect list is left as it is.
        if (latestPlaying) return@LaunchedEffect
        // While paused, a visual change other than trim or audio resets the effect list.
        val nextTrim = previous.copy(trim = visual.trim, audio = visual.audio)
        // nextTrim equals visual only when just trim or audio differ, so changing audio gain alone
        // never resets the list. It is also skipped when neither the old nor the new edits have
        // visual effects.
        if (nextTrim != visual && (visual.hasVisualEffects || previous.hasVisualEffects)) {
            player.setVideoEffects(videoEffects)
        }
    }
    LaunchedEffect(player, loop) {
        player.repeatMode = if (loop) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
    }
    // Example: with a previous trim starting at 2000 and the player at 1500, the anchor is 3500. A
    // new trim starting at 3000 then seeks to 500, if clampPosition leaves 3500 as it is.
    LaunchedEffect(player, trim, seek) {
        // Nothing applied yet: start at startPositionMillis. The same seek again keeps the
        // player's current position; a new seek jumps to its position.
        val anchor =
                if (seekApplied.value == null) startPositionMillis
                else if (seekApplied.value == seek.sequence) {
                    val previous = loadedTrim.value
                    val previousStart =
                            previous?.range(media.asset.durationMillis)?.startMillis ?: 0L
                    previousStart + player.currentPosition
                } else {
                    seek.positionMillis
                }
        // An error or an idle player forces a reload even when the trim is unchanged.
        if (loadedTrim.value != trim || player.playerError != null || player.playbackState == Player.STATE_IDLE) {
            player.pause()
            // An already loaded item waits briefly before it is replaced.
            if (loadedTrim.value != null) delay(60)
            player.setMediaItem(clippedVideoItem(media.playbackUri, trim))
            player.prepare()
            loadedTrim.value = trim
        }
        // The anchor is clamped on the source timeline and then shifted into clip time.
        player.seekTo(playableRange.clampPosition(anchor) - playableRange.startMillis)
        seekApplied.value = seek.sequence
        player.playWhenReady = latestPlaying
    }
    // Kept apart from the load effect so that play and pause never reload or seek.
    LaunchedEffect(player, playing) {
        player.playWhenReady = playing
    }
    // Polls every 50 ms. Nothing is reported unless the loaded trim's range matches latestRange,
    // so a position measured against a clip that is still being replaced is never sent.
    LaunchedEffect(player) {
        while (isActive) {
            if (player.isPlaying && loadedTrim.value?.range(media.asset.durationMillis) == latestRange) {
                latestPosition(latestRange.clampPosition(latestRange.startMillis + player.currentPosition))
            }
            delay(50)
        }
    }
    DisposableEffect(player) {
        // The DisposableEffect block must end in its DisposableEffectResult, which this call
        // supplies.
        VideoPreviewPlayerRelease(recovery, player)
    }
    Layout(
        content = {
            AndroidView(
                factory = {
                    val playerView = LayoutInflater.from(it)
                        .inflate(R.layout.optic_video_preview, FrameLayout(it), false) as PlayerView
                    playerView.setBackgroundColor(backgroundColor)
                    playerView.setShutterBackgroundColor(backgroundColor)
                    playerView.player = player
                    playerView
                },
                update = { playerView ->
                    playerView.player = player
                    playerView.setBackgroundColor(backgroundColor)
                    playerView.setShutterBackgroundColor(backgroundColor)
                },
                onRelease = { playerView ->
                    // Drop the reference only.
                    playerView.player = null
                },
            )
        },
        modifier = modifier
            .testTag("optic.preview.video")
            .clipToBounds()
            .drawWithContent {
                // Rebuilt at draw time from the real draw size with the same inputs the measure
                // policy uses.
                val viewport = PreviewViewport(
                    available = IntSize(
                        width = size.width.toInt(),
                        height = size.height.toInt(),
                    ),
                    mediaSize = media.asset.size,
                    transform = transform,
                    cropEditing = cropEditing,
                    camera = camera,
                )
                // Crop editing draws the whole box; otherwise the picture is clipped to the
                // viewport's frame.
                val frame = if (cropEditing) {
                    // During crop editing the whole box stays visible, so the clip covers it
                    // entirely.
                    Rect(0f, 0f, size.width, size.height)
                } else Rect(
                    left = viewport.left,
                    top = viewport.top,
                    right = viewport.right,
                    bottom = viewport.bottom,
                )
                // Save and restore keep the clip from reaching later drawing, and the finally
                // block restores even if drawContent throws.
                drawContext.canvas.save()
                try {
                    // Intersect narrows the clip already set by clipToBounds.
                    drawContext.transform.clipRect(
                        left = frame.left,
                        top = frame.top,
                        right = frame.right,
                        bottom = frame.bottom,
                        clipOp = ClipOp.Intersect,
                    )
                    drawContent()
                } finally {
                    drawContext.canvas.restore()
                }
            },
        measurePolicy = remember(
            outputSize,
            media,
            transform,
            cropEditing,
            camera,
        ) {
            // The single child is always measured at outputSize whatever the constraints. The
            // layout fills the maximum constraints, so the parent must give bounded ones.
            MeasurePolicy { measurables, constraints ->
                val playerMeasurable = measurables.first()
                val placeable = playerMeasurable.measure(
                    Constraints.fixed(width = outputSize.width, height = outputSize.height),
                )
                val availableWidth = constraints.maxWidth
                val availableHeight = constraints.maxHeight
                val viewport = PreviewViewport(
                    available = IntSize(
                        width = availableWidth,
                        height = availableHeight,
                    ),
                    mediaSize = media.asset.size,
                    transform = transform,
                    cropEditing = cropEditing,
                    camera = camera,
                )
                // Read as a row-major 3×3 affine matrix: the first column holds indices 0 and 3,
                // and the translation sits at indices 2 and 5.
                val geometry = viewport.geometry.matrix()
                // The length of the first column, used as the x scale after rotation.
                val isotropicScale = hypot(geometry[0], geometry[3]).toFloat()
                layout(availableWidth, availableHeight) {
                    placeable.placeWithLayer(0, 0) {
                        // The origin sits at the view's top-left, so rotation and scale work from
                        // the same point the matrix does.
                        transformOrigin = TransformOrigin(0f, 0f)
                        rotationZ = Math.toDegrees(
                            atan2(geometry[3], geometry[0]).toDouble(),
                        ).toFloat()
                        // Scale the two basis vectors independently.
                        val determinant = geometry[0] * geometry[4] - geometry[1] * geometry[3]
                        // Dividing by the output size undoes the Presentation downscale. A
                        // 4000-wide asset capped to 1000 gives a factor of 4, so a viewport.scale
                        // of 0.25 leaves only the matrix scale.
                        scaleX = isotropicScale * viewport.scale.toFloat() * media.asset.size.width /
                            outputSize.width
                        // The determinant divided by the x scale gives the y scale and keeps a
                        // mirror as a negative value. For a 90° turn with scale 2 (a=0, c=2, b=-2,
                        // d=0) the determinant is 4, so scaleY is 2.
                        scaleY = determinant / isotropicScale * viewport.scale.toFloat() *
                            media.asset.size.height / outputSize.height
                        // The viewport origin plus the matrix translation, converted to pixels by
                        // viewport.scale.
                        translationX = (viewport.ox + geometry[2] * viewport.scale).toFloat()
                        translationY = (viewport.oy + geometry[5] * viewport.scale).toFloat()
                    }
                }
            }
        },
    )
}
