/*
 * Resolves pasted text to a post and downloads the chosen variants into session folders. resolve
 * takes the first link in the text and routes it to a capability. It then asks the first provider
 * offering that capability, following expanded links for a bounded number of rounds, and falls
 * back to legacy providers for links the router calls unsupported. fetchInto is shared by download
 * and FetchBatch: it streams the resource, plus optional separate audio joined by the assembler,
 * into index-named part files, then normalises, validates and renames the result by its validated
 * extension. download opens a fresh session per call and hands that session's close to the
 * returned media.
 */
package com.alnonix.fetchengine

import com.alnonix.fetchengine.snapchat.SnapchatSavedStoryProvider
import com.alnonix.fetchengine.snapchat.SnapchatSharedLinkProvider
import com.alnonix.fetchengine.snapchat.SnapchatSpotlightProvider
import com.alnonix.fetchengine.snapchat.SnapchatStoryProvider
import com.alnonix.fetchengine.ytdlp.InstagramSharedLinkProvider
import com.alnonix.fetchengine.ytdlp.InstagramYtdlpProvider
import com.alnonix.fetchengine.ytdlp.TikTokSharedLinkProvider
import com.alnonix.fetchengine.ytdlp.TikTokYtdlpProvider
import com.alnonix.fetchengine.ytdlp.XYtdlpProvider
import com.alnonix.fetchengine.ytdlp.YouTubeYtdlpProvider
import com.alnonix.fetchengine.ytdlp.YtdlpExtractor
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URI
import java.net.URISyntaxException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/**
 * Turns a pasted link into a post ([resolve]) and downloads its items, one for preview
 * ([download]) or a selection for the library ([batch]). Each download lives in a session folder
 * under [temporaryDirectory], is normalised by [normalizer] and accepted by [validator].
 */
class FetchEngine(
    val configuration: FetchConfiguration,
    providers: List<FetchProvider>,
    private val transport: FetchTransport,
    private val validator: MediaValidator,
    private val temporaryDirectory: File,
    private val normalizer: MediaNormalizer? = null,
    private val assembler: MediaAssembler? = null,
) {
    private val providers = providers.toList()
    private val router = FetchRouter(configuration)
    private val context = ResolveContext(configuration, transport)

    suspend fun resolve(input: String): FetchPost {
        var current = parse(input)
        // Allows maximumRedirects + 1 provider calls: with 10, a link that expands 11 times in a
        // row ends at the REDIRECT_LIMIT failure below.
        repeat(configuration.maximumRedirects + 1) {
            currentCoroutineContext().ensureActive()
            val decision = try {
                router.route(FetchRequest.Url(current))
            } catch (error: FetchException) {
                // Only UNSUPPORTED falls back to legacy providers; other routing failures, such as
                // an insecure URL or a bad identifier, propagate unchanged. A legacy result is
                // final and is never followed further.
                if (error.code != FetchErrorCode.UNSUPPORTED) throw error
                val legacy = providers.filterIsInstance<LegacyFetchProvider>().firstOrNull { it.canResolve(current) }
                    ?: throw error
                return checked(legacy.resolve(current, context))
            }
            // The first provider in list order that has the capability wins, so the order of the
            // providers list sets priority.
            val provider = providers.firstOrNull { decision.capability in it.capabilities }
                ?: fail(FetchErrorCode.ROUTE_NOT_CONFIGURED)
            when (val resolution = provider.resolve(decision.target, context)) {
                is Resolution.Post -> return checked(resolution.post)
                is Resolution.ExpandedLink -> current = resolution.url
            }
        }
        fail(FetchErrorCode.REDIRECT_LIMIT)
    }

    /** A resumable download of [selections] into one session; close it when done. */
    fun batch(selections: List<FetchSelection>): FetchBatch {
        // Item ids must be unique, because FetchBatch keys its maps by item id and would lose a
        // duplicate.
        if (selections.isEmpty() || selections.map { it.itemId }.toSet().size != selections.size) {
            fail(FetchErrorCode.INVALID_SELECTION)
        }
        return FetchBatch(this, selections)
    }

    /** Downloads one selection; the returned lease deletes the file when closed. */
    suspend fun download(selection: FetchSelection, onProgress: suspend (DownloadProgress) -> Unit): FetchedMedia {
        val session = openSession()
        try {
            val (file, media) = fetchInto(session, selection, 0, onProgress)
            // The session's close becomes the media's release, so closing the returned media
            // closes this session.
            return FetchedMedia(selection.itemId, file, media, session::close)
        } catch (error: Throwable) {
            session.close()
            throw error
        }
    }

    internal fun openSession(): FetchSession = FetchStorage.openSession(temporaryDirectory)

    /** Downloads, assembles, normalises and validates one selection as file number [index] of [session]. */
    internal suspend fun fetchInto(
        session: FetchSession,
        selection: FetchSelection,
        index: Int,
        onProgress: suspend (DownloadProgress) -> Unit,
    ): Pair<File, ValidatedMedia> {
        val variant = selection.variant
        // Names derive from the index: item 3 uses 3.part, 3.audio.part and 3.joined.part, and
        // ends as 3.mp4 when the validator reports mp4.
        val part = session.file("$index.part")
        receive(variant.resource, part, onProgress)
        val audio = variant.audio
        if (audio != null) {
            val assembler = assembler ?: fail(FetchErrorCode.UNSUPPORTED_MEDIA)
            val audioPart = session.file("$index.audio.part")
            // Audio progress is not reported; only the main resource drives the callback.
            receive(audio, audioPart) {}
            val joined = session.file("$index.joined.part")
            assembler.assemble(part, audioPart, joined, configuration.maximumFileBytes)
            // After the join, both inputs are removed and the joined file takes the part name, so
            // normalising and validating see one file at one path.
            if (!audioPart.delete() || !part.delete() || !joined.renameTo(part)) fail(FetchErrorCode.STORAGE)
        }
        normalizer?.normalize(part, selection.kind)
        val media = validator.validate(part, selection.kind, variant.requiresAudio)
        // An empty extension yields a bare index name such as 3.
        val file = session.file(if (media.extension.isEmpty()) "$index" else "$index.${media.extension}")
        if (!part.renameTo(file)) fail(FetchErrorCode.STORAGE)
        return file to media
    }

    private suspend fun receive(resource: MediaResource, destination: File, onProgress: suspend (DownloadProgress) -> Unit) {
        val request = FetchHttpRequest(
            resource,
            inactivityTimeoutMillis = configuration.inactivityTimeoutMillis,
            resourceTimeoutMillis = configuration.resourceTimeoutMillis,
        )
        transport.execute(request) { http ->
            checkHttpStatus(http.status, http.header("Retry-After"))
            val declared = http.header("Content-Length")?.toLongOrNull()
            // A declared length over the limit fails before any byte is read; DecodedFetchBody
            // still enforces the limit on the bytes that actually arrive.
            if (declared != null && declared > configuration.maximumFileBytes) fail(FetchErrorCode.FILE_TOO_LARGE)
            val body = DecodedFetchBody(http, configuration.maximumFileBytes, FetchErrorCode.FILE_TOO_LARGE)
            // The file is opened only after the status and length checks pass, so a rejected
            // response creates no destination file.
            val output = try {
                FileOutputStream(destination)
            } catch (_: IOException) {
                fail(FetchErrorCode.STORAGE)
            }
            var received = 0L
            var reported = 0L
            output.use {
                body.input.use { input ->
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        // Cancellation is checked once per 64 KiB buffer read.
                        currentCoroutineContext().ensureActive()
                        val read = input.read(buffer)
                        if (read == -1) break
                        try {
                            output.write(buffer, 0, read)
                        } catch (_: IOException) {
                            fail(FetchErrorCode.STORAGE)
                        }
                        received += read
                        // Reported every 256 KiB, and once at the end.
                        if (received - reported >= 256 * 1024) {
                            reported = received
                            onProgress(progress(received, declared))
                        }
                    }
                }
            }
            // Content-Length counts wire bytes, so it is compared with encodedBytes, not the
            // decoded count: a gzip body of 1000 bytes that decodes to 5000 passes with declared
            // 1000. An empty body is always incomplete.
            if (received == 0L || (declared != null && declared != body.encodedBytes)) fail(FetchErrorCode.INCOMPLETE_FILE)
            onProgress(progress(received, declared))
        }
    }

    /**
     * Decoded bytes are divided by the wire length, so a gzip body can exceed 1; the cap turns
     * 5000 / 1000 into 1.0. Without a declared length, fraction is null.
     */
    private fun progress(received: Long, declared: Long?): DownloadProgress =
        DownloadProgress(received, declared?.let { (received.toDouble() / it).coerceAtMost(1.0) })

    private fun parse(input: String): URI {
        val text = input.trim()
        if (text.isEmpty() || text.length > 16_384) fail(FetchErrorCode.INVALID_INPUT)
        // Shared text may carry words around the link; the first http(s) word is taken.
        val words = text.split(Regex("\\s+"))
        val link = words.firstOrNull { it.startsWith("https://", ignoreCase = true) || it.startsWith("http://", ignoreCase = true) }
            ?: if (words.size == 1) text else fail(FetchErrorCode.INVALID_INPUT)
        return try {
            URI(link)
        } catch (_: URISyntaxException) {
            fail(FetchErrorCode.INVALID_URL)
        }
    }

    /**
     * This runs on provider and legacy posts alike. Empty posts or items without variants fail
     * first, then size, then duplicate item ids.
     */
    private fun checked(post: FetchPost): FetchPost {
        if (post.items.isEmpty() || post.items.any { it.variants.isEmpty() }) fail(FetchErrorCode.NO_MEDIA)
        if (post.items.size > configuration.maximumItems) fail(FetchErrorCode.TOO_MANY_ITEMS)
        if (post.items.map { it.id }.toSet().size != post.items.size) fail(FetchErrorCode.INVALID_METADATA)
        return post
    }

    /**
     * The order here is the routing priority used by resolve, with direct media tried first.
     */
    companion object {
        /** Every built-in provider: direct media, shared links, Snapchat, and yt-dlp through [extractor]. */
        fun providers(extractor: YtdlpExtractor): List<FetchProvider> = listOf(
            DirectMediaProvider(),
            SnapchatSharedLinkProvider(),
            SnapchatStoryProvider(),
            SnapchatSpotlightProvider(),
            SnapchatSavedStoryProvider(),
            InstagramSharedLinkProvider(),
            TikTokSharedLinkProvider(),
            InstagramYtdlpProvider(extractor),
            TikTokYtdlpProvider(extractor),
            XYtdlpProvider(extractor),
            YouTubeYtdlpProvider(extractor),
        )
    }
}
