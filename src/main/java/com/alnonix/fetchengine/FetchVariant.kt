/*
 * Holds one downloadable variant: its id, media resource, optional quality label, optional
 * separate audio resource and whether audio is needed. Hand-written copy, component functions,
 * equals and hashCode give it data-class behaviour, while toString hides every field.
 * localizedQuality turns the stored quality label into display text.
 */
package com.alnonix.fetchengine

import java.util.Locale

/** Downloadable variant of a media item. */
class FetchVariant internal constructor(
    val id: String,
    val resource: MediaResource,
    val quality: String? = null,
    val audio: MediaResource? = null,
    requiresAudio: Boolean = false
) {
    // A separate audio resource always means the variant needs audio.
    val requiresAudio = requiresAudio || audio != null

    /**
     * The default passes the derived flag, so copy(audio = null) on a variant that had audio still
     * requires audio.
     */
    fun copy(
        id: String = this.id,
        resource: MediaResource = this.resource,
        quality: String? = this.quality,
        audio: MediaResource? = this.audio,
        requiresAudio: Boolean = this.requiresAudio
    ) = FetchVariant(id, resource, quality, audio, requiresAudio)

    operator fun component1() = id
    operator fun component2() = resource
    operator fun component3() = quality
    operator fun component4() = audio
    operator fun component5() = requiresAudio

    /**
     * MediaResource does not override equals, so resources compare by identity here.
     */
    override fun equals(other: Any?) = other is FetchVariant && id == other.id && resource == other.resource &&
        quality == other.quality && audio == other.audio && requiresAudio == other.requiresAudio

    override fun hashCode() = arrayOf<Any?>(id, resource, quality, audio, requiresAudio).contentHashCode()

    fun localizedQuality(locale: Locale = Locale.getDefault()): String? {
        val value = quality ?: return null
        val watermarked = value.endsWith(" (watermarked)")
        // For "1080p (watermarked)", the suffix is stripped, "1080p" matches the pattern and is
        // wrapped in left-to-right isolate marks, then placed into the localized watermark
        // template at "%@".
        val core = value.removeSuffix(" (watermarked)").let { text ->
            when (text) {
                "Original", "Video" -> FetchLocalization.text(text, locale)
                else -> if (text.contains(Regex("""[0-9]+(?:p| × [0-9]+)"""))) "\u2066$text\u2069" else text
            }
        }
        return if (watermarked) FetchLocalization.text("%@ (watermarked)", locale).replace("%@", core) else core
    }

    override fun toString() = "FetchVariant(redacted)"
}
