/*
 * Checks under Robolectric that YtdlpProvider, backed by the embedded extractor and an OkHttp
 * transport, resolves a direct local video link. The local server serves 2048 bytes as video/mp4,
 * and local servers are allowed by the configuration. The test expects a post with exactly one
 * VIDEO item whose first variant points back at the served URL.
 */
package com.alnonix.fetchengine

import com.alnonix.fetchengine.ytdlp.EmbeddedYtdlpExtractor
import com.alnonix.fetchengine.ytdlp.YtdlpProvider
import java.net.URI
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EmbeddedYtdlpExtractorTest {
    @Test
    fun ytdlpReadsALocalVideoLinkThroughFetchAndroid() = runBlocking {
        LocalServer().use { server ->
            server.answers["/clip.mp4"] = LocalServer.Answer(200, ByteArray(2048), mapOf("Content-Type" to "video/mp4"))
            val url = URI(server.url("/clip.mp4"))
            val configuration = FetchConfiguration(allowLocalServer = true)
            val provider = YtdlpProvider(EmbeddedYtdlpExtractor(RuntimeEnvironment.getApplication()))
            val resolution = provider.resolve(
                FetchTarget(url, FetchCapability.YOUTUBE_VIDEO),
                ResolveContext(configuration, OkHttpFetchTransport(configuration)),
            ) as Resolution.Post
            // single() fails the test unless exactly one item comes back.
            val item = resolution.post.items.single()
            assertEquals(MediaKind.VIDEO, item.kind)
            assertEquals(url, item.variants.first().resource.url)
        }
    }
}
