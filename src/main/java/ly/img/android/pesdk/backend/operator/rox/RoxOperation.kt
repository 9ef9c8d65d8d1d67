/*
 * Defines one node in a chain of image operations that renders by pulling: rendering the last node
 * makes it ask its predecessor for a source result, and that request renders back up the chain.
 * Each node keeps separate preview and export links, and the forward setters also set the
 * back-links. Before its first render after creation or release, a node runs its registered
 * SetupInit initializers and then setup(). Preview results are cached per node and reused while
 * the node, the request and every predecessor stay clean; flagAsDirty clears this and notifies the
 * callback.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Bitmap
import android.util.Log
import kotlin.reflect.KProperty
import ly.img.android.PESDK
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.chunk.Recyclable
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerBindable
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.backend.operator.rox.models.RequestI
import ly.img.android.pesdk.backend.operator.rox.models.RequestResult
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.backend.operator.rox.models.ResultI
import ly.img.android.pesdk.backend.operator.rox.models.SourceResultI

abstract class RoxOperation protected constructor() : GlObject(), StateHandlerBindable {

    /**
     * Holds every SetupInit created by this instance; render runs them all, in creation order,
     * before setup() whenever needSetup is set.
     */
    private val setupBlocks = ArrayList<SetupInit<*>>()

    var isHeadlessRendered = false
    private val sourceTextureId = -1

    lateinit override var stateHandler: StateHandler

    /**
     * Read once at construction from the app's display metrics.
     */
    protected val uiDensity = PESDK.getAppResource().displayMetrics.density

    private var prevOperation: RoxOperation? = null
    /**
     * Assigning also points the new operation's prevOperation back to this, which is how
     * requestSourceAnswer, canCache and isDirtyFor walk backward.
     */
    var nextOperation: RoxOperation? = null
        set(operation) {
            operation?.prevOperation = this
            field = operation
        }
    private var prevExportOperation: RoxOperation? = null
    /**
     * Sets the same kind of back-link as nextOperation, but for the export chain, which
     * requestSourceAnswer follows when the request is not in preview mode.
     */
    var nextExportOperation: RoxOperation? = null
        set(operation) {
            operation?.prevExportOperation = this
            field = operation
        }

    // Caching is only possible if all previous operations can cache too.
    protected var canCache: Boolean = true
        get() = field && prevOperation?.canCache ?: true

    /**
     * Set by flagAsDirty and onRelease and cleared when render calls doOperation; on its own it
     * does not decide whether to re-render (see isDirtyFor).
     */
    protected var isDirty = true
    protected var needSetup = true
        private set
    /**
     * Copy of the last preview result, which render reuses when isDirtyFor returns false;
     * cachedRequest is the request it answered.
     */
    protected var cache = RequestResult.obtain()
    protected var cachedRequest = Request.obtain()

    private var callback: Callback? = null
    fun setCallback(callback: RoxOperation.Callback) {
        this.callback = callback
    }

    /**
     * isExport selects which back-link is checked, so a node can have a preview predecessor but
     * none for export.
     */
    protected fun hasPrevOperation(isExport: Boolean): Boolean {
        return !isExport && prevOperation != null || isExport && prevExportOperation != null
    }

    /**
     * Makes the next render run the SetupInit initializers, setup() and doOperation again.
     */
    public override fun onRelease() {
        needSetup = true
        isDirty = true
    }

    /**
     * Renders the predecessor that matches the request's mode; the requestSourceAs helpers below
     * close the returned answer through use.
     */
    protected open fun requestSourceAnswer(requestI: RequestI): SourceResultI {
        val request = requestI.asRequested()

        val sourceAnswerObject = if (request.isPreviewMode) {
            prevOperation?.render(request)
        } else {
            prevExportOperation?.render(request)
        }

        val sourceResult = sourceAnswerObject?.asSourceResult()
        return if (sourceResult != null) {
            sourceResult
        } else {
            Log.e("Error", "Missing previous operation for \"" + this.javaClass.simpleName + "\", please specify a start operation e.g. a loader or a content generator")
            prevOperation!!.render(request).asSourceResult()
        }
    }

    open fun requestSourceAsBitmap(requestI: RequestI): Bitmap {
        return requestSourceAnswer(requestI).use {
            it.asBitmap()
        }
    }

    open fun requestSourceAsTexture(requestI: RequestI): GlTexture? {
        return requestSourceAnswer(requestI).use {
            it.asGlTexture()
        }
    }

    /**
     * Returns null instead of a texture when the source reports type None.
     */
    open fun requestSourceAsTextureOrNull(requestI: RequestI): GlTexture? {
        return requestSourceAnswer(requestI).use {
            if (it.nativeType != SourceResultI.Type.None) it.asGlTexture() else null
        }
    }

    /**
     * Returns null while the source result is not yet complete.
     */
    open fun requestSourceAsTextureIfDone(requestI: RequestI): GlTexture? {
        return requestSourceAnswer(requestI).use {
            if (it.isComplete()) it.asGlTexture() else null
        }
    }

    /**
     * Asks only when a predecessor exists for the requested mode (isPreviewMode false means
     * export); otherwise it returns null without logging.
     */
    protected fun sourceTextureAsRequestedOrNull(dependOn: Requested): GlTexture? {
        var texture: GlTexture? = null
        if (hasPrevOperation(!dependOn.isPreviewMode)) {
            Request.generateSourceRequest(dependOn).use {
                texture = requestSourceAsTextureOrNull(it)
            }
        }
        return texture
    }

    fun sourceTextureAsRequested(dependOn: Requested): GlTexture? {
        return Request.generateSourceRequest(dependOn).use {
            requestSourceAsTexture(it)
        }
    }

    /**
     * block adjusts the generated source request before it is sent upstream.
     */
    fun requestSourceAsTexture(dependOn: Requested, block: RequestI.() -> Unit): GlTexture? {
        return Request.generateSourceRequest(dependOn).use {
            it.block()
            requestSourceAsTexture(it)
        }
    }

    /**
     * Each call obtains a fresh RequestResult that the caller must recycle. Setup blocks run
     * before setup(), so setup can read SetupInit values.
     */
    protected open fun render(requested: Requested): ResultI {
        if (needSetup) {
            for (block in setupBlocks) {
                block.init()
            }
            needSetup = false
            setup()
        }

        val result = RequestResult.obtain()

        if (isDirtyFor(requested)) {
            isDirty = false
            doOperation(requested, result)
            // Only preview renders are cached; export results are always recomputed, because
            // isDirtyFor reports dirty for requests that are not in preview mode.
            if (canCache && requested.isPreviewMode) {
                cache.set(result)
                cachedRequest.set(requested)
            }
        } else {
            result.set(cache)
        }

        return result
    }

    protected open fun isDirtyFor(requested: Requested): Boolean {
        var isDirtyFor = true
        // The node is clean only when caching is allowed, the flag is clear, the request is a
        // preview, the cache holds a result and the request equals the cached one; even then the
        // answer depends on the predecessor. Example: in A→B, with B cached and A flagged dirty, B
        // asks A, gets true and re-renders. A node with no predecessor counts as clean.
        if (canCache && !isDirty && requested.isPreviewMode && !cache.isEmpty && cachedRequest == requested) {
            isDirtyFor = prevOperation?.isDirtyFor(requested) ?: false
        }

        return isDirtyFor
    }

    protected abstract fun doOperation(requested: Requested, result: ResultI)

    open fun onOperatorReleased() {}

    interface Callback {
        fun onDirtyFlag(operation: RoxOperation)
    }

    protected abstract fun setup()

    /**
     * Starts the render from the tail of this node's chain, and the tail pulls its sources
     * backward. A node without a successor renders itself with a temporary request and recycles
     * both the request and the result.
     */
    fun render(isPreview: Boolean) {
        val renderOperation = if (isPreview) nextOperation else nextExportOperation
        if (renderOperation != null) {
            if (isPreview) {
                last().render(true)
            } else {
                lastAtExport().render(false)
            }
        } else {
            Request.obtain().let {
                it.setIsPreviewMode(isPreview)
                render(it).recycle()
                it.recycle()
            }
        }
    }

    /**
     * Marks only this node; its successors notice through isDirtyFor walking back here.
     */
    open fun flagAsDirty() {
        isDirty = true
        this.callback?.onDirtyFlag(this)
    }

    protected abstract val estimatedMemoryConsumptionFactor: Float

    fun last(): RoxOperation {
        var operation: RoxOperation = this
        while (operation.nextOperation != null) {
            operation = operation.nextOperation!!
        }
        return operation
    }

    fun lastAtExport(): RoxOperation {
        var operation: RoxOperation = this
        while (operation.nextExportOperation != null) {
            operation = operation.nextExportOperation!!
        }
        return operation
    }

    /**
     * Largest estimatedMemoryConsumptionFactor from this node back along the preview chain; for
     * example, factors 1.0, 2.5 and 1.5 give 2.5. It starts at 0, so it is never negative.
     */
    protected val necessaryMemory: Float
        get() {
            var lastOperation: RoxOperation? = this
            var lastEstimatedMemoryConsumptionFactor = 0f
            while (lastOperation != null) {
                lastEstimatedMemoryConsumptionFactor = Math.max(lastEstimatedMemoryConsumptionFactor, lastOperation.estimatedMemoryConsumptionFactor)
                lastOperation = lastOperation.prevOperation
            }
            return lastEstimatedMemoryConsumptionFactor
        }

    override fun toString(): String {
        return "RoxOperation{id=" + this.javaClass.name + "}"
    }

    /**
     * Property delegate whose value render computes again before each setup(); the value is
     * meaningful only after init has run.
     */
    protected inner class SetupInit<T>(internal var initializer: () -> T) {
        private var _value: Any? = UNINITIALIZED_VALUE

        init {
            // Registers itself so the value is (re)initialized on the next setup.
            setupBlocks.add(this)
        }

        val value: T
            get() = this._value as T

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            return value
        }

        override fun toString(): String {
            return value.toString()
        }

        fun init() {
            _value = initializer()
        }
    }

    /**
     * Marker stored in SetupInit until its initializer first runs.
     */
    object UNINITIALIZED_VALUE
}
