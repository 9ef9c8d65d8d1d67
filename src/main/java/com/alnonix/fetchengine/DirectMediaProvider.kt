/*
 * Treats a URL whose path ends in a known image or video extension as a single downloadable item,
 * without any network access. The target-based resolve checks the capability and delegates to the
 * URL-based resolve. That resolve builds a one-item post whose only variant, and for photos whose
 * thumbnail, point at the URL itself. canResolve and resolve use the same extension table, so a
 * URL accepted by canResolve is not rejected as unsupported afterwards.
 */
package com.alnonix.fetchengine

import java.net.URI
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

class DirectMediaProvider : FetchProvider, LegacyFetchProvider {

    override val id: String = "direct-media"
    override val capabilities: Set<FetchCapability> = setOf(FetchCapability.DIRECT)

    override suspend fun resolve(target: FetchTarget, context: ResolveContext): Resolution {
        // Targets with any other capability fail before the URL is examined.
        if (target.capability != FetchCapability.DIRECT) fail(FetchErrorCode.UNSUPPORTED)
        return Resolution.Post(resolve(target.url, context))
    }

    override fun canResolve(url: URI): Boolean = kind(url) != null

    override suspend fun resolve(url: URI, context: ResolveContext): FetchPost {
        // Throws if the calling coroutine is already cancelled, before any result is built.
        coroutineContext.ensureActive()
        val kind = kind(url) ?: fail(FetchErrorCode.UNSUPPORTED)
        return FetchPost(
            url = url,
            items = listOf(
                FetchMediaItem(
                    id = "media",
                    ordinal = 1,
                    kind = kind,
                    variants = listOf(
                        FetchVariant(
                            id = "original",
                            resource = MediaResource(url = url),
                        ),
                    ),
                    thumbnail = if (kind == MediaKind.PHOTO) MediaResource(url = url) else null,
                ),
            ),
        )
    }

    /**
     * Takes the text after the last dot of the path, so "/a/Clip.MP4?x=1" has the path
     * "/a/Clip.MP4", which gives "mp4" and VIDEO; a null path or one without a dot gives "" and so
     * null.
     */
    private fun kind(url: URI): MediaKind? = when (url.path?.substringAfterLast('.', "")?.lowercase()) {
        "bmp", "gif", "jpg", "jpeg", "png", "webp", "heic", "heif", "avif", "tif", "tiff" -> MediaKind.PHOTO
        "mp4", "m4v", "mov", "webm" -> MediaKind.VIDEO
        else -> null
    }
}
