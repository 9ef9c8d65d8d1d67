/*
 * Converts the JSON text returned by a YtdlpExtractor into a post. resolve asks the extractor for
 * up to maximumItems items, checks nesting, and parses the root. It then either throws the
 * reported YtdlpError or maps each entry through item, whose variants, audio and thumbnails go
 * through resource. Every structural problem, including a URL the configuration refuses, ends in
 * INVALID_RESPONSE, while empty, oversized or mismatched results get their own YtdlpError.
 */
package com.alnonix.fetchengine.ytdlp

import com.alnonix.fetchengine.FetchCapability
import com.alnonix.fetchengine.FetchMediaItem
import com.alnonix.fetchengine.FetchPost
import com.alnonix.fetchengine.FetchProvider
import com.alnonix.fetchengine.FetchTarget
import com.alnonix.fetchengine.FetchVariant
import com.alnonix.fetchengine.MediaKind
import com.alnonix.fetchengine.MediaResource
import com.alnonix.fetchengine.Resolution
import com.alnonix.fetchengine.ResolveContext
import com.alnonix.fetchengine.validIdentifier
import com.alnonix.fetchengine.validateMetadataNesting
import com.alnonix.fetchengine.FetchException
import java.net.URI
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull

/**
 * Turns the answer of `fetch_android.extract` into a post. The answer is either
 * `{"error": "<YtdlpError.rawValue>"}` or
 * `{"title", "requestedItemId", "items": [{"id", "kind": "photo"|"video", "title", "thumbnail",
 * "variants": [{"id", "quality", "url", "headers", "audio": {"url", "headers"}}]}]}`.
 */
public class YtdlpProvider(
    private val extractor: YtdlpExtractor,
) : FetchProvider {
    override val id: String = "ytdlp"
    override val capabilities: Set<FetchCapability> = setOf(
        FetchCapability.INSTAGRAM_POST,
        FetchCapability.INSTAGRAM_REEL,
        FetchCapability.INSTAGRAM_STORY,
        FetchCapability.INSTAGRAM_HIGHLIGHT,
        FetchCapability.TIKTOK_POST,
        FetchCapability.X_POST,
        FetchCapability.YOUTUBE_VIDEO,
    )

    override suspend fun resolve(target: FetchTarget, context: ResolveContext): Resolution {
        // The item limit is passed to the extractor and enforced again below on what it returns.
        val answer = extractor.extract(target.url, context.configuration.maximumItems)
        try {
            // Nesting is checked on the raw text before parsing, and its own failure is replaced
            // by INVALID_RESPONSE.
            validateMetadataNesting(answer)
        } catch (_: FetchException) {
            invalid()
        }
        val root = try {
            Json.parseToJsonElement(answer) as? JsonObject
        } catch (_: IllegalArgumentException) {
            null
        } ?: invalid()
        // An error key wins over any items; an unknown value falls back to EXTRACTION_FAILED.
        root.string("error")?.let { raw ->
            throw YtdlpException(YtdlpError.entries.firstOrNull { it.rawValue == raw } ?: YtdlpError.EXTRACTION_FAILED)
        }
        val entries = root["items"] as? JsonArray ?: invalid()
        // An empty list is reported as UNSUPPORTED_MEDIA rather than as a malformed answer.
        if (entries.isEmpty()) throw YtdlpException(YtdlpError.UNSUPPORTED_MEDIA)
        if (entries.size > context.configuration.maximumItems) throw YtdlpException(YtdlpError.TOO_MANY_ITEMS)
        val items = entries.mapIndexed { index, entry -> item(entry as? JsonObject ?: invalid(), index, context) }
        // The answer's requestedItemId wins. Otherwise the target's item id is kept only if some
        // item has it. With target id b and items a and c, no item is requested and no error
        // follows.
        val requested = root.string("requestedItemId") ?: target.itemId?.takeIf { id -> items.any { it.id == id } }
        // Only an answer-supplied id can reach this check without a matching item.
        if (requested != null && items.none { it.id == requested }) throw YtdlpException(YtdlpError.REQUESTED_ITEM_UNAVAILABLE)
        return Resolution.Post(FetchPost(target.url, items, requestedItemId = requested, title = root.string("title")))
    }

    private fun item(entry: JsonObject, index: Int, context: ResolveContext): FetchMediaItem {
        // The item id must be a string that validIdentifier accepts.
        val id = entry.string("id")?.takeIf(::validIdentifier) ?: invalid()
        val kind = when (entry.string("kind")) {
            "photo" -> MediaKind.PHOTO
            "video" -> MediaKind.VIDEO
            else -> throw YtdlpException(YtdlpError.UNSUPPORTED_MEDIA)
        }
        // A missing or non-boolean requiresAudio counts as false.
        val variants = (entry["variants"] as? JsonArray ?: invalid()).map { element ->
            val variant = element as? JsonObject ?: invalid()
            FetchVariant(
                id = variant.string("id")?.takeIf(::validIdentifier) ?: invalid(),
                resource = resource(variant, context),
                quality = variant.string("quality"),
                audio = (variant["audio"] as? JsonObject)?.let { resource(it, context) },
                requiresAudio = (variant["requiresAudio"] as? JsonPrimitive)?.booleanOrNull ?: false,
            )
        }
        // Variant ids must be unique within an item: two variants named hd give a set of one
        // against a list of two.
        if (variants.isEmpty() || variants.map { it.id }.toSet().size != variants.size) invalid()
        return FetchMediaItem(
            id = id,
            ordinal = index + 1,
            kind = kind,
            variants = variants,
            thumbnail = (entry["thumbnail"] as? JsonObject)?.let { resource(it, context) },
            title = entry.string("title"),
        )
    }

    private fun resource(value: JsonObject, context: ResolveContext): MediaResource {
        val url = try {
            // A missing url and an unparsable one both end in INVALID_RESPONSE.
            URI(value.string("url") ?: invalid())
        } catch (_: java.net.URISyntaxException) {
            invalid()
        }
        try {
            context.configuration.admit(url)
        } catch (_: FetchException) {
            invalid()
        }
        // Headers are optional, but a single non-string value rejects the whole resource.
        val headers = (value["headers"] as? JsonObject)?.mapValues { (_, header) ->
            (header as? JsonPrimitive)?.takeIf { it.isString }?.content ?: invalid()
        }.orEmpty()
        return MediaResource(url, headers)
    }

    private fun JsonObject.string(name: String): String? = (this[name] as? JsonPrimitive)?.takeIf { it.isString }?.contentOrNull

    private fun invalid(): Nothing = throw YtdlpException(YtdlpError.INVALID_RESPONSE)
}
