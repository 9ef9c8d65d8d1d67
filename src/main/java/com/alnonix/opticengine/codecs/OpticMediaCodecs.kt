package com.alnonix.opticengine.codecs

import com.arthenica.ffmpegkit.FFmpegKitConfig
import com.arthenica.ffmpegkit.FFmpegSession
import com.arthenica.ffmpegkit.MediaInformationSession
import java.io.BufferedReader
import kotlin.math.roundToLong
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

private suspend fun inspect(arguments: List<String>): JSONObject? {
    val finished = CompletableDeferred<JSONObject?>()
    val session = MediaInformationSession.create(arguments.toTypedArray()) {
        finished.complete(it.mediaInformation?.allProperties)
    }
    currentCoroutineContext().ensureActive()
    FFmpegKitConfig.asyncGetMediaInformationExecute(session, 5_000)
    try {
        return finished.await()
    } finally {
        // Cancel the session and wait for its callback so it never outlives the caller.
        if (!finished.isCompleted) {
            session.cancel()
            withContext(NonCancellable) { finished.await() }
        }
    }
}

internal suspend fun execute(
    arguments: List<String>,
    durationSeconds: Double = Double.NaN,
    onVideoProgress: ((Float?) -> Unit)? = null
): Boolean {
    currentCoroutineContext().ensureActive()
    val finished = CompletableDeferred<Boolean>()
    val session = FFmpegSession.create(arguments.toTypedArray()) {
        finished.complete(it.returnCode?.isValueSuccess == true)
    }
    FFmpegKitConfig.asyncFFmpegExecute(session)
    try {
        if (onVideoProgress == null || !durationSeconds.isFinite() || durationSeconds <= 0.0) {
            return finished.await()
        }
        onVideoProgress(null)
        // Poll for completion, reporting progress from the latest statistics in between.
        var result = withTimeoutOrNull(250L) { finished.await() }
        while (result == null) {
            val milliseconds = session.lastReceivedStatistics?.time
            if (milliseconds?.isFinite() == true && milliseconds > 0.0) {
                onVideoProgress((milliseconds / (durationSeconds * 1000.0)).coerceIn(0.0, 1.0).toFloat())
            }
            result = withTimeoutOrNull(250L) { finished.await() }
        }
        onVideoProgress(null)
        return result
    } finally {
        // Cancel the session and wait for its callback so it never outlives the caller.
        if (!finished.isCompleted) {
            session.cancel()
            withContext(NonCancellable) { finished.await() }
        }
    }
}

// "#tb <stream>: <num>/<den>" lines define time bases; other non-"#" lines are packets with stream, pts and duration columns.
private fun packetTimelineMillis(reader: BufferedReader): Long? {
    val timeBases = mutableMapOf<Int, Double>()
    var last = 0.0
    var firstPresentation = Double.NEGATIVE_INFINITY
    for (line in reader.lineSequence()) {
        if (line.startsWith("#tb ")) {
            val stream = line.substring(4).substringBefore(':').trim().toIntOrNull()
            val base = line.substringAfter(':').trim().split('/')
            if (stream != null && base.size == 2) {
                val numerator = base[0].toLongOrNull()?.takeIf { it > 0L }
                val denominator = base[1].toLongOrNull()?.takeIf { it > 0L }
                if (numerator != null && denominator != null) timeBases[stream] = numerator.toDouble() / denominator.toDouble()
            }
        } else if (!line.startsWith('#')) {
            val columns = line.split(',', limit = 5)
            if (columns.size < 4) continue
            val base = timeBases[columns[0].trim().toIntOrNull()] ?: continue
            val presentation = columns[2].trim().toLongOrNull()?.times(base) ?: continue
            val duration = columns[3].trim().toLongOrNull()?.takeIf { it > 0L }
            if (duration != null) last = maxOf(last, presentation + duration * base)
            else firstPresentation = maxOf(firstPresentation, presentation)
        }
    }
    return (if (last > firstPresentation) last * 1_000.0 else null)?.takeIf { it >= 1.0 && it < Long.MAX_VALUE.toDouble() }?.roundToLong()
}
