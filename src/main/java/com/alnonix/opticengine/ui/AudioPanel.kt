/*
 * Renders the audio tool as an EffectPanel holding a status header with a mute switch, followed by
 * a volume slider with an assist line. Each edit builds a new AudioState with copy and passes it
 * to session.updateAudio, so the panel keeps no state of its own and redraws from the audio it is
 * given. Reset sends a default AudioState, while cancel and apply go to the session's cancelTool
 * and applyTool. The panel's `wide` flag picks one of two layouts: the sections side by side with
 * a divider, or stacked. Both layouts reuse the same mute switch drawing and toggle modifier, so
 * the switch looks and behaves the same in either.
 */
package com.alnonix.opticengine.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.alnonix.opticengine.android.EditorSession
import com.alnonix.opticengine.core.AudioState

import java.text.NumberFormat

/**
 * Takes the current audio state from the caller and recomposes when it changes; every change goes
 * through session rather than being stored here.
 */
@Composable
internal fun AudioPanel(
    session: EditorSession,
    audio: AudioState,
    modifier: Modifier,
    floating: Boolean,
) {
    // The percent formatter follows the editor's locale and multiplies by 100, so a gain of 1.5
    // prints as "150%" in an English locale.
    val percent = NumberFormat.getPercentInstance(LocalOpticLocale.current)
    val colors = MaterialTheme.colorScheme
    // Read once here because both the narrow and wide layouts show the same label under or beside
    // the switch.
    val muteLabel = stringResource(if (audio.muted) R.string.optic_muted else R.string.optic_mute)
    EffectPanel(
        title = R.string.optic_audio,
        glyph = Glyph.AUDIO,
        identifier = "audio",
        onReset = { session.updateAudio(AudioState()) },
        onCancel = session::cancelTool,
        onApply = session::applyTool,
        modifier = modifier,
        floating = floating,
    ) { wide ->
        fun updateMuted(muted: Boolean) {
            // Only the flag changes, so the stored volume survives a mute: muting at 1.5 and
            // unmuting brings back 1.5.
            session.updateAudio(audio.copy(muted = muted))
        }

        // The slider works in percent while AudioState stores a gain factor.
        fun updateVolume(percent: Float) {
            // A slider position of 150 becomes a gain of 1.5, and 0 becomes 0.
            session.updateAudio(audio.copy(volume = percent / 100f))
        }

        // Switch-style indicator: the thumb sits at the end while muted.
        val muteButton: @Composable () -> Unit = {
            Box(
                modifier = Modifier
                    .size(width = 39.dp, height = 24.dp)
                    .background(if (audio.muted) colors.primary else Color(0xFF424B57), CircleShape)
                    .padding(3.dp),
                contentAlignment = if (audio.muted) Alignment.CenterEnd else Alignment.CenterStart,
            ) {
                // The thumb switches to onPrimary while muted so it stays visible on the
                // primary-coloured track.
                Box(
                    modifier = Modifier
                        .size(18.dp)
                        .background(if (audio.muted) colors.onPrimary else colors.onSurfaceVariant, CircleShape),
                )
            }
        }

        // Built once and applied to whichever container holds the switch, so the whole area is the
        // tap target, exposed as a switch, and carries one test tag in either layout; tapping
        // passes the negated muted value to updateMuted.
        val muteToggle = Modifier
            .testTag("optic.audio.mute")
            .toggleable(value = audio.muted, role = Role.Switch, onValueChange = ::updateMuted)

        // The caller supplies the width modifier, so the wide layout can fix this section at 278dp
        // while the narrow one fills the width.
        val sectionContent: @Composable (Modifier) -> Unit = { sectionWidth ->
            Column(modifier = sectionWidth) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier = Modifier
                            .size(44.dp)
                            .background(colors.primaryContainer, RoundedCornerShape(12.dp)),
                        contentAlignment = Alignment.Center,
                    ) {
                        CompositionLocalProvider(LocalContentColor provides colors.primary) {
                            // The glyph swaps to MUTE while muted and is drawn inside a primary
                            // content colour.
                            EditorGlyph(if (audio.muted) Glyph.MUTE else Glyph.AUDIO, Modifier.size(25.dp))
                        }
                    }
                    // Weight lets the title and subtitle take whatever space is left between the
                    // icon and the narrow-layout switch.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .padding(horizontal = 12.dp),
                    ) {
                        Text(
                            stringResource(
                                if (audio.muted) R.string.optic_audio_muted else R.string.optic_audio_original,
                            ),
                            style = editorText(if (wide) 14 else 13, FontWeight.SemiBold),
                        )
                        Text(
                            stringResource(
                                if (audio.muted) R.string.optic_audio_kept else R.string.optic_audio_subtitle,
                            ),
                            modifier = Modifier.padding(top = 4.dp),
                            color = colors.outline,
                            style = editorText(if (wide) 11 else 10),
                        )
                    }
                    // In the narrow layout the switch sits at the end of the header row with its
                    // label below, inside at least 50 by 52dp of touch area.
                    if (!wide) {
                        Column(
                            modifier = muteToggle
                                .widthIn(min = 50.dp)
                                .heightIn(min = 52.dp),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            muteButton()
                            Text(
                                muteLabel,
                                modifier = Modifier.padding(top = 5.dp),
                                color = colors.outline,
                                textAlign = TextAlign.Center,
                                style = editorText(9),
                            )
                        }
                    }
                }
                // In the wide layout the switch moves to its own full-width row below a divider,
                // with the label on the left.
                if (wide) {
                    HorizontalDivider(Modifier.padding(top = 16.dp), color = colors.outlineVariant)
                    Row(
                        modifier = muteToggle
                            .fillMaxWidth()
                            .heightIn(min = 44.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            muteLabel,
                            modifier = Modifier.weight(1f),
                            color = colors.outline,
                            style = editorText(12),
                        )
                        muteButton()
                    }
                }
            }
        }

        val volumeContent: @Composable (Modifier) -> Unit = { volumeWidth ->
            Column(modifier = volumeWidth) {
                val volumeLabel = stringResource(R.string.optic_volume)
                // Formatting the gain 1 gives the percent text of the neutral level, and 0 and 2
                // give the 0% and 200% ends that match the 0..200 slider range.
                val defaultVolume = percent.format(1L)
                val volumeRange = 0f..200f
                // The stored gain is formatted directly, so 0.75 is described as "75%".
                val volumeDescription = percent.format(audio.volume)
                val volumeBounds = percent.format(0L) to percent.format(2L)
                // Only an unmuted gain at or below 1 keeps the quiet outline colour; a boost above
                // 1 or a muted track is shown in primary.
                val unity = !audio.muted && !(audio.volume > 1f)
                val assistColor = if (unity) colors.outline else colors.primary
                val assistText = stringResource(
                    when {
                        // Muted is tested first, so a muted track with gain 1.5 shows the muted
                        // text rather than the boost text.
                        audio.muted -> R.string.optic_muted_output
                        audio.volume > 1f -> R.string.optic_audio_boost
                        else -> R.string.optic_audio_neutral
                    },
                )
                // The gain is scaled into slider units (1.5 becomes 150f), and the slider is
                // disabled while muted so the kept volume cannot be changed until unmuting.
                EffectValue(
                    volumeLabel,
                    audio.volume * 100f,
                    volumeRange,
                    volumeDescription,
                    "optic.audio.volume",
                    100f,
                    volumeBounds,
                    enabled = !audio.muted,
                    neutralLabel = defaultVolume,
                    unit = "%",
                    onChange = ::updateVolume,
                )
                Row(
                    modifier = Modifier.padding(top = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The icon and the text beside it share assistColor so they change colour
                    // together.
                    CompositionLocalProvider(LocalContentColor provides assistColor) {
                        // No content description, since the text next to it already says the same
                        // thing.
                        Icon(
                            imageVector = Icons.Filled.VolumeUp,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                        )
                    }
                    Text(
                        text = assistText,
                        modifier = Modifier.padding(start = 5.dp),
                        color = assistColor,
                        style = editorText(10),
                    )
                }
            }
        }

        // The wide layout puts the status section at a fixed width and gives the rest of the row
        // to the volume section.
        if (wide) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(26.dp),
                verticalAlignment = Alignment.Top,
            ) {
                sectionContent(Modifier.width(278.dp))
                // The divider has a fixed height because it cannot take its height from the row's
                // contents here.
                VerticalDivider(Modifier.height(111.dp), color = colors.outlineVariant)
                volumeContent(Modifier.weight(1f))
            }
        } else {
            // The narrow layout stacks the sections, with 16dp of padding above the volume part.
            Column(
                modifier = Modifier.padding(top = 10.dp),
            ) {
                sectionContent(Modifier.fillMaxWidth())
                volumeContent(Modifier.fillMaxWidth().padding(top = 16.dp))
            }
        }
    }
}
