/*
 * Maps URLs to what they ask for and defines the provider contracts. FetchRouter first admits the
 * URL through the configuration, lowercases the host and drops a trailing dot, and splits the raw
 * path into non-empty segments. It then dispatches by host to a per-platform parser that yields a
 * capability and a target with an optional checked item id, or else fails. Each capability belongs
 * to one platform and, through FetchRoutingRule, to a default kind of route. Providers declare
 * capabilities and turn targets into a post or an expanded link.
 */
package com.alnonix.fetchengine

import java.net.URI

/** Sites the engine knows; [DIRECT] is any other host serving a media file. */
enum class FetchPlatform { DIRECT, SNAPCHAT, INSTAGRAM, TIKTOK, X, YOUTUBE }

/** What a link asks for, each on one platform. */
enum class FetchCapability(val platform: FetchPlatform) {
    DIRECT(FetchPlatform.DIRECT),
    SNAPCHAT_SHARED(FetchPlatform.SNAPCHAT),
    SNAPCHAT_STORY(FetchPlatform.SNAPCHAT),
    SNAPCHAT_SPOTLIGHT(FetchPlatform.SNAPCHAT),
    SNAPCHAT_SAVED_STORY(FetchPlatform.SNAPCHAT),
    INSTAGRAM_SHARED(FetchPlatform.INSTAGRAM),
    INSTAGRAM_POST(FetchPlatform.INSTAGRAM),
    INSTAGRAM_REEL(FetchPlatform.INSTAGRAM),
    INSTAGRAM_STORY(FetchPlatform.INSTAGRAM),
    INSTAGRAM_HIGHLIGHT(FetchPlatform.INSTAGRAM),
    TIKTOK_SHARED(FetchPlatform.TIKTOK),
    TIKTOK_POST(FetchPlatform.TIKTOK),
    X_POST(FetchPlatform.X),
    YOUTUBE_VIDEO(FetchPlatform.YOUTUBE),
}

/** The kind of provider that serves a capability. */
enum class FetchRoute { DIRECT, SHARED_LINK, SNAPCHAT, YTDLP }

/**
 * Shared links map to SHARED_LINK, the Snapchat story kinds to SNAPCHAT and direct files to
 * DIRECT; everything else, including Instagram and TikTok posts, X and YouTube, maps to YTDLP.
 */
object FetchRoutingRule {
    fun defaultRoute(capability: FetchCapability): FetchRoute = when (capability) {
        FetchCapability.DIRECT -> FetchRoute.DIRECT
        FetchCapability.SNAPCHAT_SHARED, FetchCapability.INSTAGRAM_SHARED, FetchCapability.TIKTOK_SHARED -> FetchRoute.SHARED_LINK
        FetchCapability.SNAPCHAT_STORY, FetchCapability.SNAPCHAT_SPOTLIGHT, FetchCapability.SNAPCHAT_SAVED_STORY -> FetchRoute.SNAPCHAT
        else -> FetchRoute.YTDLP
    }
}

/** A routed link: what it asks for, on which platform, and the item it names, if any. */
class FetchTarget(
    val url: URI,
    val capability: FetchCapability,
    val platform: FetchPlatform = capability.platform,
    val itemId: String? = null,
) {
    override fun toString(): String = "FetchTarget($capability)"
}

sealed class FetchRequest {
    class Url(val url: URI) : FetchRequest()
}

class FetchRouteDecision(val capability: FetchCapability, val target: FetchTarget)

/** What a provider gives back: a post, or the link a shared link expands to. */
sealed class Resolution {
    class Post(val post: FetchPost) : Resolution()
    class ExpandedLink(val url: URI) : Resolution()
}

interface FetchProvider {
    val id: String
    val capabilities: Set<FetchCapability>
    /**
     * The route comes from the first capability alone, so a provider with mixed capabilities gets
     * the route of whichever comes first in its set. routeFor ignores its argument unless a
     * provider overrides it.
     */
    val route: FetchRoute get() = FetchRoutingRule.defaultRoute(capabilities.first())

    fun routeFor(capability: FetchCapability): FetchRoute = route

    suspend fun resolve(target: FetchTarget, context: ResolveContext): Resolution
}

/** Marks a provider whose answer is an expanded link rather than a post. */
interface FetchLinkExpanding : FetchProvider

/** A provider asked by URL alone, tried for links that no routing rule knows. */
interface LegacyFetchProvider {
    fun canResolve(url: URI): Boolean

    suspend fun resolve(url: URI, context: ResolveContext): FetchPost
}

/**
 * Sends each URL to a capability by host and path. Unknown hosts are direct media when the path
 * ends in a media extension; anything else fails with its [FetchErrorCode].
 */
class FetchRouter(private val configuration: FetchConfiguration) {

    fun route(request: FetchRequest, platform: FetchPlatform? = null): FetchRouteDecision {
        // Url is the only subclass of the sealed FetchRequest, so this cast always holds.
        val url = (request as FetchRequest.Url).url
        configuration.admit(url)
        val host = url.host.lowercase().removeSuffix(".")
        // The raw path keeps escapes undecoded, and empty segments are dropped, so "/p//abc/"
        // gives [p, abc].
        val segments = url.rawPath.orEmpty().split('/').filter { it.isNotEmpty() }
        val decision = when {
            domainMatches(host, "snapchat.com") -> snapchat(url, host, segments)
            domainMatches(host, "instagram.com") -> instagram(url, host, segments)
            domainMatches(host, "tiktok.com") -> tiktok(url, host, segments)
            // X and Twitter hosts are matched exactly, so other subdomains fall through to direct
            // media.
            host in setOf("x.com", "www.x.com", "mobile.x.com", "twitter.com", "www.twitter.com", "mobile.twitter.com") ->
                x(url, segments)
            host == "youtu.be" || domainMatches(host, "youtube.com") -> youtube(url, host, segments)
            else -> direct(url)
        }
        // When the caller names a platform, a link routed to another platform is rejected even
        // though it parsed.
        if (platform != null && decision.target.platform != platform) fail(FetchErrorCode.PLATFORM_MISMATCH)
        return decision
    }

    private fun decision(url: URI, capability: FetchCapability, itemId: String? = null): FetchRouteDecision {
        if (itemId != null && !validIdentifier(itemId)) fail(FetchErrorCode.INVALID_IDENTIFIER)
        return FetchRouteDecision(capability, FetchTarget(url, capability, capability.platform, itemId))
    }

    private fun identifier(value: String, pattern: Regex): String =
        value.takeIf { pattern.matches(it) } ?: fail(FetchErrorCode.INVALID_IDENTIFIER)

    private fun username(value: String): String =
        value.removePrefix("@").takeIf { usernamePattern.matches(it) } ?: fail(FetchErrorCode.INVALID_USERNAME)

    private fun snapchat(url: URI, host: String, segments: List<String>): FetchRouteDecision {
        // A t.snapchat.com short link must have exactly one segment.
        if (host == "t.snapchat.com") {
            if (segments.size != 1) fail(FetchErrorCode.UNSUPPORTED)
            return decision(url, FetchCapability.SNAPCHAT_SHARED)
        }
        val first = segments.firstOrNull() ?: fail(FetchErrorCode.UNSUPPORTED)
        return when {
            // A "/t/<code>" path on other Snapchat hosts is also a shared link.
            first == "t" && segments.size == 2 -> decision(url, FetchCapability.SNAPCHAT_SHARED)
            first == "spotlight" && segments.size == 2 ->
                decision(url, FetchCapability.SNAPCHAT_SPOTLIGHT, identifier(segments[1], snapIdentifier))
            // The username is validated but not kept, so a story target carries no item id.
            first == "add" && segments.size == 2 -> {
                username(segments[1])
                decision(url, FetchCapability.SNAPCHAT_STORY)
            }
            // This accepts "/@user" as a story, and "/@user/spotlight/<id>" and
            // "/@user/highlight/<id>" as items.
            first.startsWith("@") -> {
                username(first)
                when {
                    segments.size == 1 -> decision(url, FetchCapability.SNAPCHAT_STORY)
                    segments.size == 3 && segments[1] == "spotlight" ->
                        decision(url, FetchCapability.SNAPCHAT_SPOTLIGHT, identifier(segments[2], snapIdentifier))
                    segments.size == 3 && segments[1] == "highlight" ->
                        decision(url, FetchCapability.SNAPCHAT_SAVED_STORY, identifier(segments[2], snapIdentifier))
                    else -> fail(FetchErrorCode.UNSUPPORTED)
                }
            }
            else -> fail(FetchErrorCode.UNSUPPORTED)
        }
    }

    private fun instagram(url: URI, host: String, segments: List<String>): FetchRouteDecision {
        // Only these three hosts are accepted, so other Instagram subdomains fail as unsupported.
        if (host !in setOf("instagram.com", "www.instagram.com", "m.instagram.com")) fail(FetchErrorCode.UNSUPPORTED)
        val first = segments.firstOrNull() ?: fail(FetchErrorCode.UNSUPPORTED)
        return when {
            // A share link may have any depth of two segments or more.
            first == "share" && segments.size >= 2 -> decision(url, FetchCapability.INSTAGRAM_SHARED)
            first == "p" && segments.size == 2 -> decision(url, FetchCapability.INSTAGRAM_POST, identifier(segments[1], shortcode))
            first in setOf("reel", "reels") && segments.size == 2 ->
                decision(url, FetchCapability.INSTAGRAM_REEL, identifier(segments[1], shortcode))
            // This must come before the general stories case, since both have three segments; in
            // the other order, "highlights" would be read as a username.
            first == "stories" && segments.size == 3 && segments[1] == "highlights" ->
                decision(url, FetchCapability.INSTAGRAM_HIGHLIGHT, identifier(segments[2], digits))
            first == "stories" && segments.size == 3 -> {
                username(segments[1])
                decision(url, FetchCapability.INSTAGRAM_STORY, identifier(segments[2], digits))
            }
            // A post or reel link under the author's name: /<user>/p/<code>.
            segments.size == 3 && segments[1] in setOf("p", "reel") -> {
                username(first)
                decision(
                    url,
                    if (segments[1] == "p") FetchCapability.INSTAGRAM_POST else FetchCapability.INSTAGRAM_REEL,
                    identifier(segments[2], shortcode),
                )
            }
            else -> fail(FetchErrorCode.UNSUPPORTED)
        }
    }

    private fun tiktok(url: URI, host: String, segments: List<String>): FetchRouteDecision {
        // vm and vt short links must have exactly one segment.
        if (host in setOf("vm.tiktok.com", "vt.tiktok.com")) {
            if (segments.size != 1) fail(FetchErrorCode.UNSUPPORTED)
            return decision(url, FetchCapability.TIKTOK_SHARED)
        }
        if (host !in setOf("tiktok.com", "www.tiktok.com", "m.tiktok.com")) fail(FetchErrorCode.UNSUPPORTED)
        return when {
            segments.size == 2 && segments[0] == "t" -> decision(url, FetchCapability.TIKTOK_SHARED)
            segments.size == 3 && segments[0].startsWith("@") && segments[1] in setOf("video", "photo") -> {
                username(segments[0])
                decision(url, FetchCapability.TIKTOK_POST, identifier(segments[2], digits))
            }
            segments.size == 2 && segments[0] == "v" ->
                decision(url, FetchCapability.TIKTOK_POST, identifier(segments[1].removeSuffix(".html"), digits))
            else -> fail(FetchErrorCode.UNSUPPORTED)
        }
    }

    private fun x(url: URI, segments: List<String>): FetchRouteDecision {
        // Segments after the id are allowed, so "/user/status/123/photo/1" gives id 123.
        if (segments.size < 3 || segments[1] != "status") fail(FetchErrorCode.UNSUPPORTED)
        username(segments[0])
        return decision(url, FetchCapability.X_POST, identifier(segments[2], digits))
    }

    private fun youtube(url: URI, host: String, segments: List<String>): FetchRouteDecision {
        val id = when {
            host == "youtu.be" && segments.size == 1 -> segments[0]
            // The first v= parameter of the raw query is taken, so "watch?feature=a&v=abc" finds
            // abc; a missing v fails as an invalid identifier, not as unsupported.
            segments.size == 1 && segments[0] == "watch" ->
                url.rawQuery.orEmpty().split('&').firstOrNull { it.startsWith("v=") }?.removePrefix("v=")
                    ?: fail(FetchErrorCode.INVALID_IDENTIFIER)
            segments.size == 2 && segments[0] in setOf("shorts", "live", "embed") -> segments[1]
            else -> fail(FetchErrorCode.UNSUPPORTED)
        }
        return decision(url, FetchCapability.YOUTUBE_VIDEO, identifier(id, videoIdentifier))
    }

    private fun direct(url: URI): FetchRouteDecision {
        // The extension comes from the decoded path's last segment, after its last dot:
        // "/a/photo.JPG" gives jpg, while a name with no dot gives an empty string and fails.
        val extension = url.path.orEmpty().substringAfterLast('/').substringAfterLast('.', "").lowercase()
        if (extension !in mediaExtensions) fail(FetchErrorCode.UNSUPPORTED)
        return decision(url, FetchCapability.DIRECT)
    }

    private companion object {
        /**
         * Each pattern is used with matches, so the whole value must fit, including the length
         * bounds.
         */
        val usernamePattern = Regex("[A-Za-z0-9._-]{1,64}")
        val snapIdentifier = Regex("[A-Za-z0-9_-]{1,256}")
        val shortcode = Regex("[A-Za-z0-9_-]{1,64}")
        val digits = Regex("[0-9]{1,32}")
        /**
         * A YouTube id must be exactly 11 characters of this set.
         */
        val videoIdentifier = Regex("[A-Za-z0-9_-]{11}")
        val mediaExtensions = setOf(
            "bmp", "gif", "jpg", "jpeg", "png", "webp", "heic", "heif", "avif", "tif", "tiff", "mp4", "m4v", "mov", "webm",
        )
    }
}
