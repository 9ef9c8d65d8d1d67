package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.reflect.KProperty
import ly.img.android.opengl.egl.EGLSurfaceHandler
import ly.img.android.opengl.egl.GLThread
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerContext
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * The base of each UI View with a Texture to draw in.
 */
abstract class ImgLyUITextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : TextureView(context, attrs, defStyleAttr), StateHandlerContext {

  final override val stateHandler: StateHandler = if (isInEditMode) {
    StateHandler(context)
  } else {
    try {
      StateHandler.findInViewContext(context)
    } catch (_: StateHandler.StateHandlerNotFoundException) {
      throw RuntimeException("This view need an ImgLyActivity")
    }
  }

  protected var uiDensity = resources.displayMetrics.density


  protected var showState = stateHandler.getStateModel(EditorShowState::class.java)
  private var needSetup = true
  private var needBlocksInit = true


  // This needs to be run after the setup above done so, it registers
  // it self to the surface handler
  private val eglSurfaceHandler = EGLSurfaceHandler().apply {
    uiSurface = this@ImgLyUITextureView
  }

  /**
   * Release EGL Surface if this will be DROP-ed by GC
   */
  @Suppress("unused")
  protected fun finalize() {
    eglSurfaceHandler.uiSurface = null
  }


  /**
   * Sets up the EGL Context before drawing.
   * If something is not yet loaded or something do in this way,
   * please return false, the setup is then retried on the next render.
   */
  abstract fun glSetup(): Boolean

  /**
   * Draws this UI view on the EGL Context.
   */
  abstract fun onDrawGl()

  /**
   * Called when the view is attached to the UI, as it force recompute if needed.
   */
  protected open fun onAttachedToUI(stateHandler: StateHandler) {
    render()
  }

  /**
   * Called when the view is detached to the UI, as it force recompute if needed.
   */
  protected open fun onDetachedFromUI(stateHandler: StateHandler) {}

  var isAttached = false
  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    onAttachedToUI(stateHandler)
    isAttached = true
    // Insert Update listener
    stateHandler.registerSettingsEventListener(this)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    isAttached = false
    // Remove Update listener
    stateHandler.unregisterSettingsEventListener(this)
    // Release the old surface on the GL thread
    getThread().queueEvent { eglSurfaceHandler.destroyOldSurface() }
    onDetachedFromUI(stateHandler)
  }


  private val renderRequested = AtomicBoolean(false)
  private val renderInQueue = AtomicBoolean(false)

  inner class SetupInit<T>(internal var initializer: () -> T) {
    private var _value: Any? = UNINITIALIZED_VALUE

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
      return value
    }

    val value: T
      get() {
        @Suppress("UNCHECKED_CAST")
        return _value as T
      }

    override fun toString(): String = value.toString()

    fun init() {
      _value = initializer()
    }

    init {
      setupBlocks.add(this)
    }
  }

  object UNINITIALIZED_VALUE

  private val setupBlocks = arrayListOf<SetupInit<*>>()

  private val drawRunnable = Runnable {
    if (renderRequested.compareAndSet(true, false)) {
      if (eglSurfaceHandler.enable()) {
        if (doSetup()) {
          onDrawGl()
          eglSurfaceHandler.swapBuffers()
        } else {
          render()
          return@Runnable
        }
        eglSurfaceHandler.disable()
      } else {
        if (isAttached) render()
        return@Runnable
      }

      if (renderInQueue.compareAndSet(true, false)) {
        render()
      }
    }
  }

  private var currentThread: GLThread? = null
  private fun getThread(): GLThread {
    var thread: GLThread? = currentThread
    if (thread?.isAlive != true) thread = null

    if (thread == null) {
      needBlocksInit = true
      needSetup = true
      thread = ThreadUtils.glRender.also {
        currentThread = it
      }
    }

    return thread
  }

  private fun doSetup(): Boolean {
    if (!needSetup) return true
    if (needBlocksInit) {
      needBlocksInit = false
      setupBlocks.forEach { it.init() }
    }
    return glSetup().also {
      needSetup = !it
    }
  }

  fun render() {
    if (renderRequested.compareAndSet(false, true)) {
      getThread().queueEvent(drawRunnable)
    } else {
      renderInQueue.set(true)
    }
  }

  protected fun onEditorResume() {
    post {
      renderRequested.set(false)
      renderInQueue.set(false)
      render()
    }
  }

  companion object {
    private const val TAG = "ImgLyUITextureView"
  }
}
