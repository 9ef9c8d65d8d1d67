/*
 * Draws image stickers that may be GIFs: the source format is checked on setup and on refresh, and
 * GIF sources get a GlGifTexture fed from the raw stream while other sources go through the parent
 * StickerGlLayer path. isGif is the shared switch, and it is cleared whenever the stream or
 * texture is missing, which sends later refreshes, glTexture reads and draws down the parent path.
 * glSetup must create gifTexture before a refresh can reuse it, and each GIF draw moves the
 * animation to the video state's presentation time.
 */
package ly.img.android.pesdk.backend.layer

import android.opengl.GLES20

import ly.img.android.opengl.textures.GlGifTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * Adds support for handling stickers whose image format is [ImageFileFormat.GIF]
 */
class AnimatedStickerGlLayer(
    stateHandler: StateHandler,
    settings: ImageStickerLayerSettings
) : StickerGlLayer(stateHandler, settings) {

    /**
     * Set by checkType from the sticker source format and cleared when a GIF stream cannot be
     * opened; glTexture, refreshSync, afterGlSetupDone and onDrawLayer all branch on it.
     */
    internal var isGif = false
    private val videoState: VideoState by lazy(AnimatedStickerGlLayerSpecialInlinedStateHandlerResolveClosure(this))
    var gifTexture: GlGifTexture? = null
    override var glTexture: GlTexture
        get() {
            // Falls back to the parent texture both for non-GIF stickers and while isGif is set
            // but gifTexture has not been created yet.
            return gifTexture.takeIf { isGif } ?: super.glTexture
        }
        set(value) {
            // Writes only reach the parent texture; gifTexture is assigned separately in glSetup.
            super.glTexture = value
        }

    override fun refresh() {
        loadGifTask.invoke()
    }

    private val loadGifTask = object : ThreadUtils.ReplaceThreadRunnable("AnimatedStickerGlLayer" + System.identityHashCode(this@AnimatedStickerGlLayer)) {
        override fun run() {

            // The type is rechecked on every run, so a source that changes between GIF and non-GIF
            // switches the path taken here.
            checkType()
            if (isGif) {
                // While isSetupDone is false, a GIF refresh does nothing here; glSetup creates the
                // texture and afterGlSetupDone runs this task again.
                if (isSetupDone) {
                    val gifTexture = this@AnimatedStickerGlLayer.gifTexture
                    val inputStream = try {
                        settings.stickerConfig.stickerSource.rawStream
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }

                    if (inputStream != null && gifTexture != null) {
                        // The existing texture is reused with a fresh stream, and the sprite size
                        // is read from it only after the stream is set.
                        gifTexture.inputStream = inputStream
                        spriteWidth = gifTexture.textureWidth
                        spriteHeight = gifTexture.textureHeight
                    } else {
                        // Without a stream or a texture, the layer is handled as a still image
                        // until checkType runs again.
                        isGif = false
                        super@AnimatedStickerGlLayer.refresh()
                    }

                }
            } else {
                super@AnimatedStickerGlLayer.refresh()

            }
        }
    }

    override fun refreshSync(): Boolean {
        if (isGif) {
            // Runs on the calling thread and returns true for GIFs even when the run falls back to
            // the parent refresh.
            loadGifTask.run()
            return true
        }
        return super.refreshSync()
    }

    internal fun checkType() {
        isGif = settings.stickerConfig.stickerSource.imageFormat === ImageFileFormat.GIF
    }

    override fun glSetup(): Boolean {
        val hasSetup = super.glSetup()
        checkType()
        if (isGif && hasSetup) {
            val inputStream = try {
                this@AnimatedStickerGlLayer.settings.stickerConfig.stickerSource.rawStream
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            if (inputStream != null) {
                // A new texture with linear filtering is built on each setup; if the stream fails
                // to open, isGif is cleared and no texture is kept.
                val gifTexture = GlGifTexture()
                gifTexture.setBehave(GLES20.GL_LINEAR)
                gifTexture.inputStream = inputStream
                spriteWidth = gifTexture.textureWidth
                spriteHeight = gifTexture.textureHeight
                this.gifTexture = gifTexture
            } else {
                isGif = false
            }
            // These flags are set and true is returned on the GIF branch once the parent setup
            // succeeded, even when the stream failed to open.
            cacheLoading = false
            initialTextureRendered = true
            return true
        }
        return hasSetup
    }

    override fun afterGlSetupDone() {
        if (isGif) {
            refreshSync()
        } else {
            super.afterGlSetupDone()
        }
    }

    override fun onDrawLayer(requested: Requested) {

        if (isGif) {
            // The time goes through butMin(0L) and is divided by 1,000,000 to turn nanoseconds
            // into milliseconds, so 2,500,000,000 ns becomes 2500; the second argument is true
            // while the video is not playing.
            val nanoSeconds = videoState.resultFramePresentationTimeInNano.butMin(0L)
            gifTexture?.setTime(nanoSeconds / 1000000, !videoState.isPlaying)
        }
        super.onDrawLayer(requested)
    }

}
