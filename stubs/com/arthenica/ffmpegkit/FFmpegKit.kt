// Stand-in for FFmpegKit (com.arthenica:ffmpeg-kit, native libraries no registry serves any more):
// sessions run the machine's `ffmpeg` and `ffprobe` programs (Debian's, installed by .ci/run) with
// the same arguments, on a thread of their own.
package com.arthenica.ffmpegkit

import java.io.InputStream
import org.json.JSONObject

class ReturnCode(val value: Int) {
    val isValueSuccess: Boolean get() = value == SUCCESS
    val isValueCancel: Boolean get() = value == CANCEL

    companion object {
        const val SUCCESS = 0
        const val CANCEL = 255
    }
}

/** Progress of a running ffmpeg: [time] is the position reached, in milliseconds. */
class Statistics(val time: Double)

class MediaInformation(val allProperties: JSONObject)

fun interface FFmpegSessionCompleteCallback {
    fun apply(session: FFmpegSession)
}

fun interface MediaInformationSessionCompleteCallback {
    fun apply(session: MediaInformationSession)
}

abstract class AbstractSession internal constructor(val arguments: Array<String>) {
    @Volatile var returnCode: ReturnCode? = null
        internal set
    @Volatile internal var process: Process? = null
    @Volatile private var cancelled = false

    fun cancel() {
        cancelled = true
        process?.destroy()
    }

    internal fun run(program: String, timeoutMillis: Long, stdout: (InputStream) -> Unit, stderr: (InputStream) -> Unit) {
        val code = try {
            if (cancelled) ReturnCode.CANCEL else {
                val started = ProcessBuilder(listOf(program) + arguments).start()
                process = started
                started.outputStream.close()
                val errors = Thread { started.errorStream.use(stderr) }.apply { start() }
                started.inputStream.use(stdout)
                val finished = if (timeoutMillis > 0) started.waitFor(timeoutMillis, java.util.concurrent.TimeUnit.MILLISECONDS) else { started.waitFor(); true }
                if (!finished) started.destroy()
                errors.join()
                when {
                    cancelled -> ReturnCode.CANCEL
                    !finished -> 1
                    else -> started.exitValue()
                }
            }
        } catch (error: Exception) {
            1
        }
        returnCode = ReturnCode(code)
    }
}

class FFmpegSession private constructor(arguments: Array<String>, private val callback: FFmpegSessionCompleteCallback?) :
    AbstractSession(arguments) {
    @Volatile var lastReceivedStatistics: Statistics? = null
        private set

    internal fun execute() {
        // ffmpeg's standard output is dropped and its stderr is read only for time= progress,
        // unlike FFmpegKit, which keeps output and log lines with the session.
        run("ffmpeg", 0, { it.readBytes() }) { errors ->
            errors.bufferedReader().forEachLine { line ->
                TIME.find(line)?.let { match ->
                    val (hours, minutes, seconds) = match.destructured
                    // Statistics here carry only the time, while FFmpegKit's also give frame
                    // number, size, bitrate and speed.
                    lastReceivedStatistics = Statistics((hours.toLong() * 3600 + minutes.toLong() * 60 + seconds.toDouble()) * 1000.0)
                }
            }
        }
        callback?.apply(this)
    }

    companion object {
        private val TIME = Regex("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)")

        @JvmStatic
        fun create(arguments: Array<String>, completeCallback: FFmpegSessionCompleteCallback?) = FFmpegSession(arguments, completeCallback)
    }
}

class MediaInformationSession private constructor(arguments: Array<String>, private val callback: MediaInformationSessionCompleteCallback?) :
    AbstractSession(arguments) {
    @Volatile var mediaInformation: MediaInformation? = null
        private set

    internal fun execute(timeoutMillis: Long) {
        var output = ""
        run("ffprobe", timeoutMillis, { output = it.readBytes().decodeToString() }) { it.readBytes() }
        mediaInformation = if (returnCode?.isValueSuccess == true) {
            try {
                MediaInformation(JSONObject(output))
            } catch (error: Exception) {
                null
            }
        } else {
            null
        }
        callback?.apply(this)
    }

    companion object {
        @JvmStatic
        fun create(arguments: Array<String>, completeCallback: MediaInformationSessionCompleteCallback?) =
            MediaInformationSession(arguments, completeCallback)
    }
}

object FFmpegKitConfig {
    @JvmStatic
    fun asyncFFmpegExecute(session: FFmpegSession) {
        Thread({ session.execute() }, "ffmpeg").apply { isDaemon = true; start() }
    }

    @JvmStatic
    fun asyncGetMediaInformationExecute(session: MediaInformationSession, waitTimeout: Int) {
        Thread({ session.execute(waitTimeout.toLong()) }, "ffprobe").apply { isDaemon = true; start() }
    }
}
