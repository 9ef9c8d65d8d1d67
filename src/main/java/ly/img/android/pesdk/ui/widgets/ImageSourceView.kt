/*
 * Shows a bitmap, a resource, a drawable or an ImageSource, and decodes sources that need it on a
 * sequenced background runnable. Each setter wraps its input in a ContentInfo and passes it to
 * setContent. Plain content is shown at once. A source that must load is stored as loadContent,
 * and the worker is started. The worker claims loadContent on the main thread and decodes it at
 * its destination size. setContentFromWorker shows the result only while that request is still
 * pending. Size changes and provider updates restart loading.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import ly.img.android.IMGLY
import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.state.ProviderState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.BitmapFactoryUtils
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * An [android.widget.ImageView] to show an [ImageSource], a bitmap, a resource or an [android.graphics.drawable.Drawable].
 * Image sources that need decoding are loaded in an asynchronous worker thread.
 */
open class ImageSourceView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr), ProviderState.OnProviderUpdate {
    /**
     * Null when no StateHandler exists for the view's context; provider updates are then not
     * listened to.
     */
    val stateHandler: StateHandler? = try {
        StateHandler.findInViewContext(context)
    } catch (e: StateHandler.StateHandlerNotFoundException) {
        null
    }
    /**
     * Counter behind the default ContentInfo id, so every new request gets a larger id than the
     * previous one.
     */
    private var loadId: Int = 0
    /**
     * Request still waiting for the worker; cleared whenever directly shown content replaces it,
     * and volatile because the worker thread reads it.
     */
    @Volatile
    private var loadContent: ContentInfo? = null
    @Volatile
    private var currentContent: ContentInfo? = null
    /**
     * When true, the old image stays visible while a new source loads instead of being cleared
     * first.
     */
    protected var lazyUpdate = false
    var product = IMGLYProduct.getProductOfContext(context)
    private val workerId = System.identityHashCode(this)

    /**
     * Invoking this object queues run() on a sequenced thread named per view.
     */
    private val backgroundWatch = object : ThreadUtils.SequencedThreadRunnable("ImageSourceView-SourceLoader-$workerId${System.identityHashCode(null)}") {
        override fun run() {
            // Claim the pending content on the main thread, so it is loaded only once
            val theLoadContent = ThreadUtils.syncWithMainThread {
                return@syncWithMainThread loadContent?.takeIf { !it.taken }?.apply {
                    taken = true
                }
            }

            // Nothing to do when no request is pending or another run already claimed it.
            if (theLoadContent == null) return

            val source = theLoadContent.imageSource ?: return
            val size = theLoadContent.destinationSize

            // A zero size means the view has no size yet; the content goes back unchanged and is
            // not shown, and onSizeChanged restarts the load later.
            val newContent = if (size.isZero) {
                theLoadContent
            } else {
                // A GIF stays an animated drawable only while the flag is set and the product is
                // not PESDK.
                val animateGif = ANIMATE_GIF &&
                        product != IMGLYProduct.PESDK &&
                        source.imageFormat == ImageFileFormat.GIF

                val isStateImage = source.isStateful
                when {
                    animateGif -> ContentInfo(
                            theLoadContent.id,
                            drawable = source.drawable,
                            imageSource = source
                    )
                    // Stateful sources become a state list drawable; all others are decoded to a
                    // bitmap for the view's current drawable state.
                    isStateImage -> ContentInfo(
                            theLoadContent.id,
                            drawable = source.createStateListDrawable(size),
                            imageSource = source
                    )
                    else -> ContentInfo(
                            theLoadContent.id,
                            bitmap = source.getBitmap(
                                    size.width,
                                    size.height,
                                    true,
                                    drawableState
                            ),
                            imageSource = source
                    )
                }
            }

            setContentFromWorker(newContent)
        }
    }

    /**
     * One content request; shown marks displayed content, and taken marks a request claimed by a
     * worker run.
     */
    private inner class ContentInfo(
            val id: Int = loadId++,
            val resource: Int = 0,
            val bitmap: Bitmap? = null,
            val drawable: Drawable? = null,
            val imageSource: ImageSource? = null
    ) {

        var shown: Boolean = false
        var taken: Boolean = false
        /**
         * Captured at creation: any scale type but CENTER sizes the image to the view.
         */
        val isScaled: Boolean = this@ImageSourceView.scaleType != ImageView.ScaleType.CENTER

        /**
         * Read lazily; off the main thread a zero size is read again through the main thread, and
         * it stays zero until the view is laid out.
         */
        private var viewSize = ImageSize(0, 0)
            get() {
                if (field.isZero) {
                    val viewWidth = width
                    val viewHeight = height
                    if (viewWidth > 0 && viewHeight > 0) {
                        field = ImageSize(viewWidth, viewHeight)
                    } else {
                        ThreadUtils.syncWithMainThread {
                            field = ImageSize(width, height)
                        }
                    }
                }
                return field
            }

        /**
         * Only a static image with a resource id skips the worker; setContent shows it through
         * setImageResource.
         */
        val loadInBackground = imageSource != null &&
                (!imageSource.hasResourceId() || !imageSource.isStaticImage)

        /**
         * Fixed once non-zero: the view size for scaled content, else the content's own size, else
         * 1x1. With scale type CENTER, a drawable of -1 x 48 in a 200 x 100 view gives 200 x 48.
         */
        var destinationSize: ImageSize = ImageSize(0, 0)
            get() {
                if (field.isZero) {
                    field = when {
                        isScaled -> viewSize
                        bitmap != null -> ImageSize(bitmap.width, bitmap.height)
                        drawable != null -> {
                            val intrinsicWidth = drawable.intrinsicWidth.takeIf { it > 0 } ?: viewSize.width
                            val intrinsicHeight = drawable.intrinsicHeight.takeIf { it > 0 } ?: viewSize.height
                            ImageSize(intrinsicWidth, intrinsicHeight)
                        }
                        resource != 0 -> {
                            val size = BitmapFactoryUtils.decodeSize(IMGLY.getAppResource(), resource)
                            ImageSize(size[0], size[1])
                        }
                        imageSource != null -> {
                            imageSource.size
                        }
                        else -> ImageSize(1, 1)
                    }
                }
                return field
            }
    }


    fun setImageSource(source: ImageSource?) {
        source?.setContext(context)
        setContent(ContentInfo(imageSource = source))
    }

    override fun setImageBitmap(bitmap: Bitmap?) {
        setContent(ContentInfo(bitmap = bitmap))
    }

    override fun setImageResource(resId: Int) {
        setContent(ContentInfo(resource = resId))
    }

    override fun setImageDrawable(drawable: Drawable?) {
        setContent(ContentInfo(drawable = drawable))
    }

    /**
     * Shows the result only if its id matches the pending request and its size is non-zero;
     * otherwise, while any request is pending, the worker is invoked again.
     */
    private fun setContentFromWorker(c: ContentInfo) {
        ThreadUtils.syncWithMainThread {
            if (loadContent?.id == c.id && !c.destinationSize.isZero) {
                setContent(c)
            } else if (loadContent != null) {
                backgroundWatch()
            }
        }
    }

    /**
     * A source equal to the current one is not reloaded.
     */
    private fun setContent(c: ContentInfo) {
        when {
            c.bitmap != null -> {
                loadContent = null
                c.shown = true
                super.setImageBitmap(c.bitmap)
            }
            c.resource != 0 -> {
                loadContent = null
                c.shown = true
                super.setImageResource(c.resource)
            }
            c.drawable != null -> {
                loadContent = null
                c.shown = true
                super.setImageDrawable(c.drawable)
            }
            c.imageSource != null -> {
                if (c.imageSource != currentContent?.imageSource) {
                    if (c.loadInBackground) {
                        loadContent = c
                        if (!lazyUpdate) {
                            super.setImageDrawable(null)
                        }
                        backgroundWatch()
                    } else {
                        loadContent = null
                        c.shown = true
                        super.setImageResource(c.imageSource.resourceId)
                    }
                }
            }
        }

        // Every call makes c current and leaves it unclaimed.
        c.taken = false
        currentContent = c
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Only when the view first gets a real size is a pending load released and restarted.
        if (oldw <= 0 && oldh <= 0 && w > 0 && h > 0) {
            if (loadContent != null) {
                loadContent?.taken = false
                backgroundWatch()
            }
        }
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Listening lasts only while the view is attached.
        stateHandler?.get(ProviderState::class)?.addProviderUpdateListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stateHandler?.get(ProviderState::class)?.removeProviderUpdateListener(this)
    }

    /**
     * currentContent is cleared so setContent does not skip the source as unchanged and reloads
     * it.
     */
    override fun onProviderUpdate(providerName: String) {
        currentContent?.imageSource?.takeIf { it.hasProvider(providerName) }?.let {
            it.invalidate()
            currentContent = null
            setImageSource(it)
        }
    }

    companion object {
        /**
         * Read by the worker on every load; when false, GIFs that are not stateful decode to a
         * still bitmap.
         */
        @JvmField
        var ANIMATE_GIF = true
    }
}
