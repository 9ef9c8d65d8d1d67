/*
 * Guava predicate that decides whether an audio Format is acceptable under a channel-count
 * constraint. A format passes outright unless the constraint is on, not overridden, and its
 * channel count is known and above two. Such a multichannel format then passes only in two cases:
 * it is one of four Dolby MIME types and no supported spatializer exists on API 32 or higher, or
 * the platform spatializer is supported, available and enabled and reports that a PCM format with
 * the derived channel mask can be spatialized.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.Spatializer;
import android.os.Build;

import androidx.media3.common.Format;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;

import java.util.Objects;

public final class SpatialAudioPredicate implements Predicate {
    public final AudioSelectionContext config;
    public final AudioSelectionParameters options;

    public SpatialAudioPredicate(AudioSelectionContext config, AudioSelectionParameters options) {
        this.config = config;
        this.options = options;
    }

    @Override
    public final boolean apply(Object obj) {
        Format format = (Format) obj;
        this.config.getClass();
        if (this.options.constrainChannelCount) {
            Boolean bool = this.config.channelCountUnconstrained;
            // A null override counts as not set, so the constraint still applies.
            if (bool == null || !bool.booleanValue()) {
                int i = format.J;
                // An unknown count (-1) or one of at most two channels skips to the final return
                // true.
                if (i != -1 && i > 2) {
                    String str = format.p;
                    if (str != null) {
                        switch (str) {
                            case "audio/eac3-joc":
                            case "audio/ac3":
                            case "audio/ac4":
                            case "audio/eac3":
                                // Dolby formats pass unless a supported spatializer can decide instead
                                if (Build.VERSION.SDK_INT >= 32 && this.config.spatializerWrapper != null && this.config.spatializerWrapper.supported) {
                                    // break leaves the switch and continues to the spatializer
                                    // checks below.
                                    break;
                                }
                                return true;
                            default:
                                break;
                        }
                    }
                    // Non-Dolby formats, and Dolby formats that have a supported spatializer,
                    // reach this point; without such a spatializer on 32 or higher the format is
                    // rejected.
                    if (Build.VERSION.SDK_INT < 32 || this.config.spatializerWrapper == null || !this.config.spatializerWrapper.supported) {
                        return false;
                    }
                    Spatializer available = this.config.spatializerWrapper.spatializer;
                    if (available == null || !available.isAvailable()) {
                        return false;
                    }
                    Spatializer enabled = this.config.spatializerWrapper.spatializer;
                    if (enabled == null || !enabled.isEnabled()) {
                        return false;
                    }
                    SpatializerWrapper wrapper = this.config.spatializerWrapper;
                    AudioAttributesHolder attributes = this.config.audioAttributes;
                    Spatializer current = wrapper.spatializer;
                    if (current == null || !wrapper.supported || !current.isAvailable()) {
                        return false;
                    }
                    Spatializer currentEnabled = wrapper.spatializer;
                    if (currentEnabled == null || !currentEnabled.isEnabled()) {
                        return false;
                    }
                    int channelCount = format.J;
                    int spatialChannelCount;
                    // Examples: eac3-joc reporting 16 channels is treated as 12, iamf with an
                    // unknown count as 6, and ac4 with 18 or 21 channels as 24.
                    if (Objects.equals(str, "audio/eac3-joc")) {
                        spatialChannelCount = channelCount == 16 ? 12 : channelCount;
                    } else if (Objects.equals(format.p, "audio/iamf")) {
                        spatialChannelCount = channelCount == -1 ? 6 : channelCount;
                    } else if (Objects.equals(format.p, "audio/ac4") && (channelCount == 18 || channelCount == 21)) {
                        spatialChannelCount = 24;
                    } else {
                        spatialChannelCount = channelCount;
                    }
                    int channelMask = format.K;
                    // The format's own mask is kept only when it is present and the count was not
                    // remapped; otherwise a mask is derived from the adjusted count.
                    if (channelMask == -1 || channelCount != spatialChannelCount) {
                        channelMask = EmptyTag.channelCountToMask(spatialChannelCount);
                    }
                    // A mask of 0, whether from the format or derived, rejects the format.
                    if (channelMask == 0) {
                        return false;
                    }
                    // Encoding 2 is AudioFormat.ENCODING_PCM_16BIT; an unknown sample rate (-1) is
                    // left unset on the builder.
                    AudioFormat.Builder builder = new AudioFormat.Builder().setEncoding(2).setChannelMask(channelMask);
                    int sampleRate = format.L;
                    if (sampleRate != -1) {
                        builder.setSampleRate(sampleRate);
                    }
                    // checkNotNull throws NullPointerException if the spatializer reference is
                    // null at this point.
                    return Preconditions.checkNotNull(wrapper.spatializer).canBeSpatialized(attributes.toPlatform(), builder.build());
                }
            }
        }
        return true;
    }
}
