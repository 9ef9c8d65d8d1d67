package com.alnonix.fetchengine

import java.net.URI
import org.junit.Assert.assertEquals
import org.junit.Test

class FetchRouterTest {
    private val router = FetchRouter(FetchConfiguration())

    /**
     * Wraps the string in a FetchRequest.Url. The platform stays null unless a test names the
     * platform the link must belong to.
     */
    private fun route(url: String, platform: FetchPlatform? = null) = router.route(FetchRequest.Url(URI(url)), platform)

    @Test
    fun eachLinkGoesToItsCapabilityWithItsItem() {
        // Each link maps to its capability paired with the item id the target must carry. Null
        // means the link names no single item, as with short share links and the /add/ profile
        // path. The watch link keeps only its v parameter as the id and drops t=1, and the short
        // youtu.be form yields the same id from its path.
        val expected = mapOf(
            "https://cdn.example.org/a/clip.MP4?sig=1" to (FetchCapability.DIRECT to null),
            "https://t.snapchat.com/AbC123" to (FetchCapability.SNAPCHAT_SHARED to null),
            "https://www.snapchat.com/add/some.user" to (FetchCapability.SNAPCHAT_STORY to null),
            "https://www.snapchat.com/spotlight/W7_Ek" to (FetchCapability.SNAPCHAT_SPOTLIGHT to "W7_Ek"),
            "https://www.snapchat.com/@some.user/highlight/h-1" to (FetchCapability.SNAPCHAT_SAVED_STORY to "h-1"),
            "https://www.instagram.com/share/reel/BAx" to (FetchCapability.INSTAGRAM_SHARED to null),
            "https://www.instagram.com/p/Cx_1/" to (FetchCapability.INSTAGRAM_POST to "Cx_1"),
            "https://instagram.com/reels/Cx_2" to (FetchCapability.INSTAGRAM_REEL to "Cx_2"),
            "https://www.instagram.com/stories/some.user/3141" to (FetchCapability.INSTAGRAM_STORY to "3141"),
            "https://www.instagram.com/stories/highlights/1793" to (FetchCapability.INSTAGRAM_HIGHLIGHT to "1793"),
            "https://vm.tiktok.com/ZMabc/" to (FetchCapability.TIKTOK_SHARED to null),
            "https://www.tiktok.com/@someone/video/7300" to (FetchCapability.TIKTOK_POST to "7300"),
            "https://x.com/someone/status/1790" to (FetchCapability.X_POST to "1790"),
            "https://www.youtube.com/watch?v=dQw4w9WgXcQ&t=1" to (FetchCapability.YOUTUBE_VIDEO to "dQw4w9WgXcQ"),
            "https://youtu.be/dQw4w9WgXcQ" to (FetchCapability.YOUTUBE_VIDEO to "dQw4w9WgXcQ"),
        )
        for ((url, capabilityAndItem) in expected) {
            val decision = route(url)
            assertEquals(url, capabilityAndItem, decision.capability to decision.target.itemId)
            // The target's platform must equal the platform its capability belongs to, so a
            // decision cannot route one platform's capability to another platform.
            assertEquals(url, decision.capability.platform, decision.target.platform)
        }
    }

    @Test
    fun wrongOrForeignLinksFailWithTheirCode() {
        // As seen here, plain http to an otherwise valid link gives INSECURE_URL. A non-http
        // scheme or user info in the authority gives INVALID_URL. An unrecognised host or path
        // gives UNSUPPORTED. A recognised path with a malformed name or id gives INVALID_USERNAME
        // or INVALID_IDENTIFIER.
        val expected = mapOf(
            "http://www.instagram.com/p/Cx_1" to FetchErrorCode.INSECURE_URL,
            "ftp://cdn.example.org/a.jpg" to FetchErrorCode.INVALID_URL,
            "https://user@cdn.example.org/a.jpg" to FetchErrorCode.INVALID_URL,
            "https://example.org/page.html" to FetchErrorCode.UNSUPPORTED,
            "https://www.instagram.com/explore/" to FetchErrorCode.UNSUPPORTED,
            "https://www.snapchat.com/add/bad%20name" to FetchErrorCode.INVALID_USERNAME,
            "https://www.tiktok.com/@someone/video/12ab" to FetchErrorCode.INVALID_IDENTIFIER,
            "https://youtu.be/short" to FetchErrorCode.INVALID_IDENTIFIER,
            // The loopback server is refused over http unless the configuration allows it.
            "http://127.0.0.1:8000/a.jpg" to FetchErrorCode.INSECURE_URL,
        )
        for ((url, code) in expected) assertEquals(url, code, code { route(url) })
        // A valid link whose platform differs from the one the caller names fails with
        // PLATFORM_MISMATCH instead of being routed.
        assertEquals(FetchErrorCode.PLATFORM_MISMATCH, code { route("https://www.tiktok.com/@a/video/1", FetchPlatform.SNAPCHAT) })
        val local = FetchRouter(FetchConfiguration(allowLocalServer = true))
        assertEquals(FetchCapability.DIRECT, local.route(FetchRequest.Url(URI("http://127.0.0.1:8000/a.jpg"))).capability)
        assertEquals(FetchErrorCode.INSECURE_URL, code { local.route(FetchRequest.Url(URI("http://localhost:8000/a.jpg"))) })
    }
}
