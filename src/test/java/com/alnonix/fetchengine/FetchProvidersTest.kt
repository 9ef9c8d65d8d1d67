/*
 * Tests provider resolution in FetchEngine without a network. FakeTransport answers from a URL
 * table and records each request, a stub validator accepts any file, and a stub YtdlpExtractor
 * returns a fixed JSON answer while recording the URLs it receives. Helpers build Snapchat pages
 * that carry a __NEXT_DATA__ JSON script with snap entries. The tests cover share links expanding
 * to Snapchat stories, failure codes for Snapchat pages and share links, a TikTok link handed to
 * yt-dlp and turned into a post, and yt-dlp errors or malformed answers mapped to FetchErrorCode
 * values. A second class checks how separate audio is joined.
 */
package com.alnonix.fetchengine

import com.alnonix.fetchengine.snapchat.SnapchatProvider
import com.alnonix.fetchengine.ytdlp.YtdlpExtractor
import java.io.File
import java.net.URI
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class FetchProvidersTest {
    private val noValidation = object : MediaValidator {
        override suspend fun validate(file: File, kind: MediaKind, requiresAudio: Boolean) = ValidatedMedia(kind, "bin", "application/octet-stream")
    }

    /**
     * Wraps pageProps in the props object of a __NEXT_DATA__ JSON script, the only part of the
     * page these tests fill.
     */
    private fun snapPage(pageProps: String) =
        """<html><head><script id="__NEXT_DATA__" type="application/json">{"props":{"pageProps":$pageProps}}</script></head></html>"""

    /**
     * Builds one snap whose mediaUrl is /d/id and whose preview is /p/id; the tests expect type 0
     * to become PHOTO and type 1 to become VIDEO.
     */
    private fun snap(id: String, type: Int) =
        """{"snapId":{"value":"$id"},"snapMediaType":$type,"snapUrls":{"mediaUrl":"https://cf-st.sc-cdn.net/d/$id","mediaPreviewUrl":{"value":"https://cf-st.sc-cdn.net/p/$id"}}}"""

    private fun ok(body: String) = Triple(200, emptyMap<String, String>(), body)

    private fun redirect(location: String) = Triple(302, mapOf("Location" to location), "")

    /**
     * Returns the same answer for every URL and records each URL for later checks; maximumItems is
     * not used.
     */
    private class Extractor(private val answer: String) : YtdlpExtractor {
        val urls = mutableListOf<URI>()

        override suspend fun extract(url: URI, maximumItems: Int): String = answer.also { urls += url }
    }

    /**
     * Uses the real provider list with the fake transport and the accept-all validator; these
     * tests only call resolve, so the folder is not used.
     */
    private fun engine(transport: FetchTransport, extractor: YtdlpExtractor = Extractor("{}")) = FetchEngine(
        FetchConfiguration(100, 1),
        FetchEngine.providers(extractor),
        transport,
        noValidation,
        File("unused"),
    )

    @Test
    fun snapchatShareLinkExpandsToAPublicStory() = runBlocking {
        val transport = FakeTransport(
            mapOf(
                "https://t.snapchat.com/AbC123" to redirect("https://www.snapchat.com/add/some.user?share_id=1"),
                "https://www.snapchat.com/add/some.user?share_id=1" to ok(
                    snapPage("""{"userProfile":{"publicProfileInfo":{"title":"Some User"}},"story":{"snapList":[${snap("s1", 0)},${snap("s2", 1)}]}}"""),
                ),
            ),
        )
        val post = engine(transport).resolve("https://t.snapchat.com/AbC123")
        assertEquals("Some User", post.title)
        // Item positions count from 1, following snapList order.
        assertEquals(listOf("s1" to MediaKind.PHOTO, "s2" to MediaKind.VIDEO), post.items.map { it.id to it.kind })
        assertEquals(listOf(1, 2), post.items.map { it.position })
        // The original variant of s2 uses its mediaUrl, not the preview URL.
        assertEquals(URI("https://cf-st.sc-cdn.net/d/s2"), post.items[1].select("original").variant.resource.url)
        // The share link is probed with HEAD and its redirect target is fetched with GET.
        assertEquals(listOf("HEAD https://t.snapchat.com/AbC123", "GET https://www.snapchat.com/add/some.user?share_id=1"), transport.requests)
    }

    @Test
    fun shareLinksAndSnapchatPagesFailOrMarkTheirItemAsTheyShould() = runBlocking {
        val story = "https://www.snapchat.com/add/quiet.user"
        val saved = "https://www.snapchat.com/@some.user/highlight/h-2"
        val transport = FakeTransport(
            mapOf(
                story to Triple(404, emptyMap(), ""),
                saved to ok(snapPage("""{"curatedHighlights":[{"highlightId":{"value":"h-1"},"storyTitle":{"value":"Trip"},"snapList":[${snap("s9", 0)}]}]}""")),
                "https://t.snapchat.com/Busy" to Triple(429, mapOf("Retry-After" to "120"), ""),
                "https://www.instagram.com/share/p/Bx" to redirect("https://www.instagram.com/accounts/login/?next=/p/Bx"),
                "https://www.snapchat.com/spotlight/W7" to ok(snapPage("{}")),
                "https://t.snapchat.com/Loop" to redirect("https://t.snapchat.com/Loop"),
                "https://vm.tiktok.com/ZMok/" to ok("<html></html>"),
                "https://vm.tiktok.com/ZMout/" to redirect("https://www.instagram.com/p/Cx"),
            ),
        )
        val engine = engine(transport)
        // A 404 on the profile page is reported as NO_STORY.
        assertEquals(FetchErrorCode.NO_STORY, code { engine.resolve(story) })
        // The page lists only highlight h-1, so asking for h-2 gives ITEM_UNAVAILABLE.
        assertEquals(FetchErrorCode.ITEM_UNAVAILABLE, code { engine.resolve(saved) })
        // Empty pageProps gives NO_MEDIA.
        assertEquals(FetchErrorCode.NO_MEDIA, code { engine.resolve("https://www.snapchat.com/spotlight/W7") })
        // A share link redirecting to the login page is ACCESS_RESTRICTED.
        assertEquals(FetchErrorCode.ACCESS_RESTRICTED, code { engine.resolve("https://www.instagram.com/share/p/Bx") })
        assertEquals(FetchErrorCode.REDIRECT_LIMIT, code { engine.resolve("https://t.snapchat.com/Loop") })
        // A TikTok share link that answers 200 without redirecting is UNAVAILABLE.
        assertEquals(FetchErrorCode.UNAVAILABLE, code { engine.resolve("https://vm.tiktok.com/ZMok/") })
        // A TikTok share link redirecting to Instagram is PLATFORM_MISMATCH.
        assertEquals(FetchErrorCode.PLATFORM_MISMATCH, code { engine.resolve("https://vm.tiktok.com/ZMout/") })
        val limited = runCatching { engine.resolve("https://t.snapchat.com/Busy") }.exceptionOrNull() as FetchException
        // A Retry-After of 120 seconds becomes 120000 milliseconds on the exception.
        assertEquals(FetchErrorCode.RATE_LIMITED to 120_000L, limited.code to limited.retryAfterMillis)
        // Allowed to, the provider gives the profile's only saved story, marked as unverified.
        val target = FetchRouter(FetchConfiguration()).route(FetchRequest.Url(URI(saved))).target
        // Here the only highlight, h-1, supplies the title "Trip", while the requested id h-2 is
        // kept as unverifiedRequestedItemId and requestedItemId stays null.
        val post = (SnapchatProvider(allowUnidentifiedSavedItemContext = true)
            .resolve(target, ResolveContext(FetchConfiguration(), transport)) as Resolution.Post).post
        assertEquals("h-2" to "Trip", post.unverifiedRequestedItemId to post.title)
        assertNull(post.requestedItemId)
    }

    @Test
    fun tiktokShareLinkExpandsAndYtdlpAnswerBecomesAPost() = runBlocking {
        val transport = FakeTransport(mapOf("https://vm.tiktok.com/ZMabc/" to redirect("https://www.tiktok.com/@someone/video/7300?lang=en")))
        val extractor = Extractor(
            """{"title":"Clip","items":[{"id":"7300","kind":"video","title":"Clip","thumbnail":{"url":"https://p16.example/t.jpg"},
               "variants":[{"id":"hd","quality":"1080p","url":"https://v16.example/hd.mp4","headers":{"Referer":"https://www.tiktok.com/"}},
                           {"id":"v","quality":"720p","url":"https://v16.example/v.mp4","audio":{"url":"https://v16.example/a.m4a"}}]}]}""",
        )
        val post = engine(transport, extractor).resolve("https://vm.tiktok.com/ZMabc/")
        // yt-dlp receives the expanded URL, query string included, not the share link.
        assertEquals(listOf(URI("https://www.tiktok.com/@someone/video/7300?lang=en")), extractor.urls)
        // requestedItemId is 7300, the id found both in the expanded URL and in the answer.
        assertEquals("7300", post.requestedItemId)
        val item = post.items.single()
        assertEquals(listOf("1080p", "720p"), item.variants.map { it.quality })
        // Per-variant headers from the answer are kept on the resource.
        assertEquals(mapOf("Referer" to "https://www.tiktok.com/"), item.select("hd").variant.resource.headers)
        // A variant with its own audio URL is marked requiresAudio.
        assertEquals(true, item.select("v").variant.requiresAudio)
    }

    @Test
    fun ytdlpErrorsAndBadAnswersKeepTheirCodes() = runBlocking {
        val transport = FakeTransport(emptyMap())
        // Error fields map to their own codes, an empty items list maps to UNSUPPORTED_MEDIA, and
        // an http variant URL or 100 levels of nested arrays map to INVALID_METADATA.
        val answers = mapOf(
            """{"error":"accessRestricted"}""" to FetchErrorCode.ACCESS_RESTRICTED,
            """{"error":"requestedItemUnavailable"}""" to FetchErrorCode.ITEM_UNAVAILABLE,
            """{"items":[]}""" to FetchErrorCode.UNSUPPORTED_MEDIA,
            """{"items":[{"id":"1","kind":"video","variants":[{"id":"a","url":"http://v.example/a.mp4"}]}]}""" to FetchErrorCode.INVALID_METADATA,
            "[".repeat(100) + "]".repeat(100) to FetchErrorCode.INVALID_METADATA,
        )
        for ((answer, expected) in answers) {
            // Each case gets a fresh engine, and the answer text serves as the assertion message
            // so a failure names its case.
            assertEquals(answer, expected, code { engine(transport, Extractor(answer)).resolve("https://x.com/someone/status/1790") })
        }
    }
}

/**
 * Checks that a variant with separate audio downloads both parts and has them joined by the
 * MediaAssembler, and that without an assembler the download fails with UNSUPPORTED_MEDIA.
 */
class FetchEngineAudioTest {
    @get:org.junit.Rule val folder = org.junit.rules.TemporaryFolder()

    /**
     * Serves the texts VIDEO and AUDIO so the joined file can be checked by its content.
     */
    private val transport = FakeTransport(
        mapOf("https://cdn.example/v.mp4" to Triple(200, emptyMap(), "VIDEO"), "https://cdn.example/a.m4a" to Triple(200, emptyMap(), "AUDIO")),
    )

    /**
     * Returns extension mp4 only when audio is required, so the file extension shows whether the
     * flag was passed.
     */
    private val validator = object : MediaValidator {
        override suspend fun validate(file: File, kind: MediaKind, requiresAudio: Boolean) =
            ValidatedMedia(kind, if (requiresAudio) "mp4" else "bin", "video/mp4")
    }

    /**
     * Joins the two bodies with a plus sign, ignoring maximumBytes.
     */
    private val joining = object : MediaAssembler {
        override suspend fun assemble(video: File, audio: File, destination: File, maximumBytes: Long) =
            destination.writeText(video.readText() + "+" + audio.readText())
    }

    @Test
    fun separateAudioIsJoinedByTheAssemblerOrRefusedWithoutOne() = runBlocking {
        val variant = FetchVariant("v", MediaResource(URI("https://cdn.example/v.mp4")), audio = MediaResource(URI("https://cdn.example/a.m4a")))
        val selection = FetchSelection("clip", variant, MediaKind.VIDEO)
        // The engine has no providers because the test downloads a hand-built selection without
        // resolving.
        val engine = FetchEngine(FetchConfiguration(), emptyList(), transport, validator, folder.root, assembler = joining)
        engine.download(selection) {}.use { assertEquals("VIDEO+AUDIO" to "mp4", it.file.readText() to it.file.extension) }
        val without = FetchEngine(FetchConfiguration(), emptyList(), transport, validator, folder.root)
        assertEquals(FetchErrorCode.UNSUPPORTED_MEDIA, code { without.download(selection) {} })
        // Neither engine may leave a session folder behind, including after the refused download.
        assertEquals(emptyList<String>(), folder.root.list()!!.filter { it.startsWith("fetchengine-session-") })
    }
}
