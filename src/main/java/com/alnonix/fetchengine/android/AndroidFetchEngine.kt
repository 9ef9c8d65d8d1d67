package com.alnonix.fetchengine.android

import android.content.Context
import com.alnonix.fetchengine.FetchConfiguration
import com.alnonix.fetchengine.FetchEngine
import com.alnonix.fetchengine.OkHttpFetchTransport
import com.alnonix.fetchengine.ytdlp.EmbeddedYtdlpExtractor
import java.io.File

/**
 * The engine as an Android app uses it: every built-in provider with the embedded yt-dlp
 * extractor, the OkHttp transport, Android media validation, MP4 timing normalisation, the
 * MediaMuxer assembler for variants with separate audio, and session folders under
 * [temporaryDirectory].
 */
fun AndroidFetchEngine(
    context: Context,
    configuration: FetchConfiguration = FetchConfiguration(),
    temporaryDirectory: File = File(context.cacheDir, "fetchengine"),
): FetchEngine {
    val validator = AndroidMediaValidator()
    return FetchEngine(
        configuration = configuration,
        providers = FetchEngine.providers(EmbeddedYtdlpExtractor(context)),
        transport = OkHttpFetchTransport(configuration),
        validator = validator,
        temporaryDirectory = temporaryDirectory,
        normalizer = Mp4TimingNormalizer(),
        assembler = AndroidMediaAssembler(validator),
    )
}
