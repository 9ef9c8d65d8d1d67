/*
 * Turns requests for video frames at given times into thumbnail bitmaps on one background handler
 * thread and hands each result to the request's callback. Requests are queued in one time-sorted
 * map per video source under a fair lock. Processing takes the first source's map and decodes the
 * request nearest ahead of the current frame through one shared GlVideoCapture, which is created
 * and released on the GL context. Requests for the same source and time are chained, so one frame
 * is decoded for all of them. The instance is shared through a singleton reference that acquire
 * and release go through.
 */
package ly.img.android.pesdk.backend.decoder.video

import android.graphics.Bitmap
import android.opengl.GLES20
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import java.io.Closeable
import java.util.LinkedList
import java.util.TreeMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.opengl.GlRawTextureData
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlVideoTexture
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.chunk.Releasable
import ly.img.android.pesdk.utils.BitmapFactoryUtils.NOTHING_BITMAP
import ly.img.android.pesdk.utils.ConditionalCache
import ly.img.android.pesdk.utils.SingletonReference
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * This VideoThumbnailGenerator is a Singleton.
 * To acquire it use [acquire].
 */
class VideoThumbnailGenerator private constructor() : Releasable {

    /**
     * Guards captureReference, both when a capture is fetched or created and when a capture
     * removes itself on release.
     */
    private val captureCacheLock = ReentrantLock()

    /**
     * Holds the single capture used for every request; the lambda releases a capture's GL context
     * when the cache discards it.
     */
    private var captureReference: ConditionalCache<GlVideoCapture> =
            ConditionalCache { it?.releaseGlContext() }

    /**
     * Fair lock for requestsPerSource and for the result and chain changes made by both the
     * processing thread and requesting threads.
     */
    private val requestLock = ReentrantLock(true)
    /**
     * One map per source, keyed by frame time and kept in order of first request. Only the head
     * map is processed, so one source is finished before the next starts. Empty maps are removed
     * at once.
     */
    private var requestsPerSource = LinkedList<TreeMap<Long, FrameRequest>>()

    // Works off the requests of the first source until none are left or no capture is available.
    private val processRequests: (Message) -> Boolean = {
        processing@ while (true) {
            var unlockedRequests: TreeMap<Long, FrameRequest>? = null
            requestLock.withLock {
                unlockedRequests = requestsPerSource.firstOrNull()
            }
            // Processing ends when no source has pending requests.
            val request = unlockedRequests ?: break
            while (true) {
                // Without a capture the whole run stops until the next request triggers processing
                // again.
                val capture = getCaptureInstance() ?: break@processing

                // Picks the first request at or after the capture's current frame, or wraps to the
                // earliest, so decoding mostly moves forward. With the frame at 2_000_000 and
                // requests at 1_000_000 and 3_000_000, it takes 3_000_000 first and then
                // 1_000_000. If the map is already empty, the first source is read again.
                val ceil = requestLock.withLock {
                    request.ceilingEntry(capture.presentationTimeInNano)
                            ?: request.firstEntry()
                } ?: continue@processing
                val call = ceil.value

                // A canceled request is not decoded, but it still gets the empty bitmap and is
                // removed below.
                var bitmap: Bitmap = NOTHING_BITMAP
                if (!call.canceled) {
                    bitmap = capture.getThumbnail(call.videoSource, call.timeInNanoseconds, call.width, call.height) ?: NOTHING_BITMAP
                }

                // Setting the result under the lock lets a request chained during decoding still
                // receive the bitmap through the result setter.
                requestLock.withLock {
                    call.result = bitmap
                    request.remove(call.timeInNanoseconds)
                    if (request.isEmpty()) {
                        requestsPerSource.remove(request)
                    }
                }
                // Callbacks run on the processing thread outside the lock.
                if (!call.canceled) {
                    call.triggerCallback()
                }
            }
        }
        false
    }

    private var frameProcessorThread: HandlerThread? = null
    private var frameProcessorHandler: Handler? = null

    init {
        // The thread is started before its looper backs the Handler; the callback returns false,
        // and the plain Handler does nothing further with the message.
        frameProcessorThread = HandlerThread("video decoder").apply {
            start()
            frameProcessorHandler = Handler(looper, processRequests)
        }
    }

    /**
     * Returns the cached capture, or creates one on the GL context and caches it; returns null if
     * creation yields nothing.
     */
    private fun getCaptureInstance(): GlVideoCapture? {
        var cache: GlVideoCapture?

        captureCacheLock.withLock {
            captureReference._bound.apply {
                reuseCache = true
                cache = parent.cache
                if (cache == null || !reuseCache) {
                    cache?.let {
                        parent.finalize(it)
                    }

                    // The capture's textures are GL objects, so it is constructed synchronously on
                    // the GL thread.
                    cache = ThreadUtils.glRender.syncWithGlContext {
                        GlVideoCapture()
                    }
                    val capture = cache ?: return null

                    parent.cache = capture
                }
            }

            return cache
        }
    }

    @Suppress("unused")
    protected fun finalize() {
        internalRelease()
    }

    /**
     * Drops the shared capture and stops the processing thread; the singleton reference's release
     * lambda calls this.
     */
    internal fun internalRelease() {
        captureReference.release()
        frameProcessorThread?.quit()
    }

    override fun release() {
        // Teardown goes through the singleton reference instead of calling internalRelease
        // directly.
        singletonReference.destroy()
    }

    private fun triggerProcessing() {
        frameProcessorHandler?.let {
            // Only one message is queued at a time, since a single run drains every queued source.
            if (!it.hasMessages(0)) {
                it.sendEmptyMessage(0)
            }
        }
    }

    /**
     * Captures the frames of a video source on the GL context.
     */
    private inner class GlVideoCapture : GlObject() {
        /**
         * Cleared in onRelease; it is checked under releaseLock so setting the source or waiting
         * never touches released textures.
         */
        var isNotReleased: Boolean = true

        val releaseLock = ReentrantLock(true)
        val bufferCache = ConditionalCache<GlRawTextureData>()
        val videoTexture = GlVideoTexture()
                .apply {
                    setBehave(GLES20.GL_LINEAR)
                }
        val copyTexture = GlFrameBufferTexture()
                .apply {
                    setBehave(GLES20.GL_LINEAR)
                }
        private var currentVideoSource: VideoSource? = null

        /**
         * Time of the frame currently on the video texture, used to choose the next request.
         */
        val presentationTimeInNano: Long
            get() = videoTexture.getSurfacePresentationTimeInNano()


        fun ensureSource(videoSource: VideoSource) {
            releaseLock.withLock {
                if (isNotReleased) {
                    currentVideoSource = videoSource
                    this.videoTexture.setSource(videoSource)
                }
            }
        }

        /**
         * Blocks until the texture reaches the requested time; does nothing after release.
         */
        fun waitForNextFame(timeInNano: Long) = releaseLock.withLock {
            if (isNotReleased) {
                this.videoTexture.waitForNextFame(timeInNano)
            }
        }

        /**
         * Copies the current frame into a framebuffer texture resized to width by height and reads
         * it back, all on the GL thread.
         */
        fun getBitmap(width: Int, height: Int): Bitmap? {
            return ThreadUtils.glRender.syncWithGlContext {
                copyTexture.changeSize(width, height)
                copyTexture.copyFrom(videoTexture)
                copyTexture.getBitmap()
            }
        }

        fun getThumbnail(videoSource: VideoSource, timeInNano: Long, width: Int, height: Int): Bitmap? {
            ensureSource(videoSource)
            waitForNextFame(timeInNano)
            val frame = getBitmap(width, height)
            // If the source changed between setting it and reading the frame, the frame belongs to
            // another video. It is discarded and the capture is retried; an exception in the retry
            // gives null, which processing turns into NOTHING_BITMAP.
            return if (videoSource == currentVideoSource) {
                frame
            } else {
                try {
                    getThumbnail(videoSource, timeInNano, width, height)
                } catch (e: Exception) {
                    null
                }
            }
        }

        /**
         * Also clears the shared cache under its lock, so the next getCaptureInstance builds a
         * fresh capture.
         */
        override fun onRelease() {
            releaseLock.withLock {
                isNotReleased = false
                captureCacheLock.withLock {
                    captureReference.release()
                }
                videoTexture.releaseGlContext()
                copyTexture.releaseGlContext()
            }
        }
    }

    /**
     * One thumbnail request. Requests for the same source and time are linked through pairRequest
     * and decoded once at the largest size any live one needs.
     */
    class FrameRequest internal constructor(
            val videoSource: VideoSource,
            val timeInNanoseconds: Long,
            private val ownWidth: Int,
            private val ownHeight: Int,
            internal var callback: ((request: FrameRequest) -> Unit)?,
            internal var pairRequest: FrameRequest? = null,
            var payload: Long = 0L) : Closeable {
        var result: Bitmap = NOTHING_BITMAP
            set(value) {
                // Passes the bitmap down the chain so every linked request holds the same result.
                field = value
                pairRequest?.result = value
            }

        /**
         * For example, an own width of 256 with a live chain needing 512 gives 512; if this
         * request is canceled, only the chain's width counts.
         */
        val width: Int
            get() {
                val pairRequestWidth = pairRequest?.let {
                    if (canceled) {
                        it.width
                    } else {
                        Math.max(it.width, ownWidth)
                    }
                }
                return pairRequestWidth ?: ownWidth
            }

        val height: Int
            get() {
                val pairRequestHeight = pairRequest?.let {
                    if (canceled) {
                        it.height
                    } else {
                        Math.max(it.height, ownHeight)
                    }
                }
                return pairRequestHeight ?: ownHeight
            }

        private var ownCanceled = false

        /**
         * With a chain, this request counts as canceled only when it and the whole chain are, so
         * processing still decodes if any linked request is live. The setter changes only the own
         * flag.
         */
        var canceled: Boolean
            get() = pairRequest?.let {
                it.canceled && ownCanceled
            } ?: ownCanceled
            set(value) {
                ownCanceled = value
            }

        /**
         * The chain's callbacks fire first, the deepest one first; each callback is cleared after
         * it runs.
         */
        internal fun triggerCallback() {
            pairRequest?.triggerCallback()
            if (!canceled) {
                callback!!(this)
                callback = null
            }
        }

        /**
         * Equality uses only source and time; size, callback and payload are ignored.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as FrameRequest

            if (videoSource != other.videoSource) return false
            if (timeInNanoseconds != other.timeInNanoseconds) return false

            return true
        }

        override fun hashCode(): Int {
            var result = videoSource.hashCode()
            result = 31 * result + timeInNanoseconds.hashCode()
            return result
        }

        /**
         * Only marks the request canceled. Its entry stays queued and is dropped without decoding
         * when reached, unless a linked request is still live.
         */
        override fun close() {
            canceled = true
        }
    }

    /**
     * @param callback is the Callback that will be called after the Video Frame is extracted.
     * @param videoSource is the VideoSource.
     * @param timeInNanoseconds is the Timestamp of the Frame.
     * @param thumbnailWidth the desired Bitmap width of the frame
     * @param thumbnailHeight the desired Bitmap height of the frame
     */
    @JvmOverloads
    fun requestThumbnail(
            videoSource: VideoSource,
            timeInNanoseconds: Long, thumbnailWidth: Int = 512,
            thumbnailHeight: Int = thumbnailWidth,
            payload: Long = 0,
            callback: (request: FrameRequest) -> Unit): Closeable {

        // The width defaults to 512, and the height to the width.
        return FrameRequest(videoSource, timeInNanoseconds,
                thumbnailWidth, thumbnailHeight, callback, payload = payload)
                .also {
                    requestThumbnail(it)
                }
    }

    /**
     * Queues a prebuilt request into its source's map and starts processing.
     */
    fun requestThumbnail(
          request: FrameRequest
    ) {
        requestLock.withLock {
            // Finds the source's map by comparing against the source of its first entry.
            val sourceRequests = requestsPerSource.firstOrNull {
                it.firstEntry()?.value?.videoSource == request.videoSource
            } ?: TreeMap<Long, FrameRequest>().also {
                requestsPerSource.add(it)
            }


            // An earlier request for the same source and time with a different callback stays in
            // the map and the new one is chained behind it, so both get the result, also while the
            // earlier one is being decoded. Otherwise the new one replaces it and the earlier
            // one's cancellation is cleared.
            val earlier = sourceRequests[request.timeInNanoseconds]
            if (earlier != null && earlier.callback != request.callback) {
                request.pairRequest = earlier.pairRequest
                earlier.pairRequest = request
            } else {
                sourceRequests.put(request.timeInNanoseconds, request)?.let {
                    it.canceled = false
                }
            }
        }

        // Triggered after the lock is released.
        triggerProcessing()
    }


    /**
     * Singleton getter to acquire the VideoThumbnailGenerator.
     */
    companion object {
        /**
         * The lambdas give the release action, internalRelease, and the factory that builds a new
         * generator.
         */
        private val singletonReference: SingletonReference<VideoThumbnailGenerator> =
                SingletonReference<VideoThumbnailGenerator>(null, { it.internalRelease() }, { VideoThumbnailGenerator() })

        /**
         * Registers the acquisition with the singleton reference and returns the shared instance.
         */
        fun acquire(): VideoThumbnailGenerator {
            singletonReference.acquire()
            return singletonReference.value
        }
    }
}
