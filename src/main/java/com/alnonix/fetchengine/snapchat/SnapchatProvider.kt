/*
 * Resolves a public Snapchat page into a post. page fetches the HTML, nextData pulls the JSON from
 * the __NEXT_DATA__ script, and resolve picks the branch for the target's capability under
 * props.pageProps. snapItem and media turn each JSON entry into a media item, rejecting any entry
 * or URL that is malformed or refused by the configuration, so one bad entry fails the whole
 * resolution. HTTP statuses and missing data map to distinct FetchErrorCode values.
 */
package com.alnonix.fetchengine.snapchat

import com.alnonix.fetchengine.FetchCapability
import com.alnonix.fetchengine.FetchErrorCode
import com.alnonix.fetchengine.FetchException
import com.alnonix.fetchengine.FetchHttpRequest
import com.alnonix.fetchengine.FetchMediaItem
import com.alnonix.fetchengine.FetchPost
import com.alnonix.fetchengine.FetchProvider
import com.alnonix.fetchengine.FetchTarget
import com.alnonix.fetchengine.FetchVariant
import com.alnonix.fetchengine.MediaKind
import com.alnonix.fetchengine.MediaResource
import com.alnonix.fetchengine.Resolution
import com.alnonix.fetchengine.ResolveContext
import com.alnonix.fetchengine.domainMatches
import com.alnonix.fetchengine.fail
import com.alnonix.fetchengine.metadata
import com.alnonix.fetchengine.parseRetryAfter
import com.alnonix.fetchengine.validIdentifier
import java.net.URI
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull

/**
 * Reads public Snapchat pages: a profile's current story, a Spotlight video and a saved story.
 * The page's `__NEXT_DATA__` JSON carries the media: `props.pageProps.story.snapList` for a
 * story, `props.pageProps.videoMetadata` for Spotlight and `props.pageProps.curatedHighlights`
 * for saved stories. With [allowUnidentifiedSavedItemContext], a saved-story link whose page does
 * not list that story gives the profile's only saved story, marked as unverified.
 */
class SnapchatProvider(
    private val allowUnidentifiedSavedItemContext: Boolean = false,
) : FetchProvider {
    override val id: String = "snapchat-public"
    override val capabilities: Set<FetchCapability> = setOf(
        FetchCapability.SNAPCHAT_STORY,
        FetchCapability.SNAPCHAT_SPOTLIGHT,
        FetchCapability.SNAPCHAT_SAVED_STORY,
    )

    override suspend fun resolve(target: FetchTarget, context: ResolveContext): Resolution {
        // Checked before any request, so an unsupported target costs no network call.
        if (target.capability !in capabilities) fail(FetchErrorCode.UNSUPPORTED)
        val page = page(target, context)
        // A page without props.pageProps objects fails as INVALID_METADATA.
        val properties = nextData(page).objectAt("props")?.objectAt("pageProps") ?: fail(FetchErrorCode.INVALID_METADATA)
        // The profile title is the fallback title for every capability.
        val title = properties.objectAt("userProfile")?.objectAt("publicProfileInfo")?.string("title")
        val post = when (target.capability) {
            FetchCapability.SNAPCHAT_STORY -> {
                // A missing snap list and an empty one both count as NO_STORY.
                val snaps = properties.objectAt("story")?.arrayAt("snapList") ?: fail(FetchErrorCode.NO_STORY)
                if (snaps.isEmpty()) fail(FetchErrorCode.NO_STORY)
                FetchPost(target.url, snaps.mapIndexed { index, snap -> snapItem(snap, index, context) }, title = title)
            }
            FetchCapability.SNAPCHAT_SPOTLIGHT -> {
                val video = properties.objectAt("videoMetadata") ?: fail(FetchErrorCode.NO_MEDIA)
                val url = media(video.string("contentUrl") ?: fail(FetchErrorCode.NO_MEDIA), context)
                // Without an item id on the target, the single item is named spotlight, and that
                // id is also the requested item.
                val id = target.itemId ?: "spotlight"
                FetchPost(
                    target.url,
                    listOf(
                        FetchMediaItem(
                            id = id,
                            ordinal = 1,
                            kind = MediaKind.VIDEO,
                            variants = listOf(FetchVariant("original", MediaResource(url), "Original")),
                            thumbnail = video.string("thumbnailUrl")?.let { MediaResource(media(it, context)) },
                            title = video.string("name"),
                        ),
                    ),
                    requestedItemId = id,
                    title = video.string("name") ?: title,
                )
            }
            else -> {
                // A missing array yields an empty list, and entries that are not objects are
                // dropped.
                val highlights = properties.arrayAt("curatedHighlights").orEmpty().mapNotNull { it as? JsonObject }
                val requested = target.itemId
                val highlight = highlights.firstOrNull { it.objectAt("highlightId")?.string("value") == requested }
                // The fallback needs exactly one highlight and the flag on. With two highlights
                // and no match, or with none at all, resolution fails as ITEM_UNAVAILABLE.
                val chosen = highlight
                    ?: highlights.singleOrNull()?.takeIf { allowUnidentifiedSavedItemContext }
                    ?: fail(FetchErrorCode.ITEM_UNAVAILABLE)
                val snaps = chosen.arrayAt("snapList") ?: fail(FetchErrorCode.NO_MEDIA)
                // The requested id is marked unverified only when the fallback highlight was used.
                FetchPost(
                    target.url,
                    snaps.mapIndexed { index, snap -> snapItem(snap, index, context) },
                    unverifiedRequestedItemId = if (highlight == null) requested else null,
                    title = chosen.objectAt("storyTitle")?.string("value") ?: title,
                )
            }
        }
        return Resolution.Post(post)
    }

    private suspend fun page(target: FetchTarget, context: ResolveContext): String {
        // The request sends a browser User-Agent and follows redirects only to hosts that
        // domainMatches accepts for snapchat.com. The body is capped at maximumMetadataBytes.
        val response = context.transport.metadata(
            FetchHttpRequest(
                MediaResource(target.url, mapOf("User-Agent" to "Mozilla/5.0", "Accept" to "text/html")),
                admitRedirect = { domainMatches(it.host, "snapchat.com") },
                inactivityTimeoutMillis = 20_000L,
                resourceTimeoutMillis = 40_000L,
            ),
            context.configuration.maximumMetadataBytes,
        )
        when (response.status) {
            200 -> return response.bytes.toString(Charsets.UTF_8)
            // A missing or gone page means no current story for a story link, and an unavailable
            // item otherwise.
            404, 410 -> fail(if (target.capability == FetchCapability.SNAPCHAT_STORY) FetchErrorCode.NO_STORY else FetchErrorCode.ITEM_UNAVAILABLE)
            401, 403 -> fail(FetchErrorCode.ACCESS_RESTRICTED)
            // The Retry-After header is parsed and carried in the exception together with status
            // 429.
            429 -> throw FetchException(FetchErrorCode.RATE_LIMITED, 429, parseRetryAfter(response.header("Retry-After")))
            else -> throw FetchException(FetchErrorCode.HTTP, response.status)
        }
    }

    private fun nextData(page: String): JsonObject {
        // Only the first matching script is used, and the lazy group ends at its first closing
        // script tag.
        val match = nextDataScript.find(page) ?: fail(FetchErrorCode.INVALID_METADATA)
        return try {
            // Malformed JSON can surface as either exception type. A root that is not an object,
            // such as an array, is rejected too.
            Json.parseToJsonElement(match.groupValues[1]) as? JsonObject ?: fail(FetchErrorCode.INVALID_METADATA)
        } catch (_: SerializationException) {
            fail(FetchErrorCode.INVALID_METADATA)
        } catch (_: IllegalArgumentException) {
            fail(FetchErrorCode.INVALID_METADATA)
        }
    }

    private fun snapItem(element: JsonElement, index: Int, context: ResolveContext): FetchMediaItem {
        val snap = element as? JsonObject ?: fail(FetchErrorCode.INVALID_METADATA)
        val id = snap.objectAt("snapId")?.string("value")?.takeIf(::validIdentifier) ?: fail(FetchErrorCode.INVALID_METADATA)
        val urls = snap.objectAt("snapUrls") ?: fail(FetchErrorCode.INVALID_METADATA)
        // Media type 0 is a photo and 1 a video; a missing or other value fails as
        // UNSUPPORTED_MEDIA.
        val kind = when ((snap["snapMediaType"] as? JsonPrimitive)?.intOrNull) {
            0 -> MediaKind.PHOTO
            1 -> MediaKind.VIDEO
            else -> fail(FetchErrorCode.UNSUPPORTED_MEDIA)
        }
        // A thumbnail is optional, but one that is present and fails media rejects the snap.
        return FetchMediaItem(
            id = id,
            ordinal = index + 1,
            kind = kind,
            variants = listOf(
                FetchVariant("original", MediaResource(media(urls.string("mediaUrl") ?: fail(FetchErrorCode.INVALID_METADATA), context)), "Original"),
            ),
            thumbnail = urls.objectAt("mediaPreviewUrl")?.string("value")?.let { MediaResource(media(it, context)) },
        )
    }

    private fun media(value: String, context: ResolveContext): URI {
        val url = try {
            URI(value)
        } catch (_: Exception) {
            fail(FetchErrorCode.INVALID_METADATA)
        }
        try {
            // A refused URL is reported as INVALID_METADATA, not with the code that admit threw.
            context.configuration.admit(url)
        } catch (_: FetchException) {
            fail(FetchErrorCode.INVALID_METADATA)
        }
        return url
    }

    private fun JsonObject.objectAt(name: String): JsonObject? = this[name] as? JsonObject

    private fun JsonObject.arrayAt(name: String): JsonArray? = this[name] as? JsonArray

    /**
     * Only JSON strings count: a number or a JSON null gives null.
     */
    private fun JsonObject.string(name: String): String? = (this[name] as? JsonPrimitive)?.takeIf { it.isString }?.contentOrNull

    private companion object {
        /**
         * DOT_MATCHES_ALL lets the captured JSON span lines, and the attribute patterns allow the
         * id anywhere in the tag.
         */
        val nextDataScript = Regex("""<script[^>]*\bid="__NEXT_DATA__"[^>]*>(.*?)</script>""", RegexOption.DOT_MATCHES_ALL)
    }
}
