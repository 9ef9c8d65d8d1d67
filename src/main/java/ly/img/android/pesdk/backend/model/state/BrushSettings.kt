/*
 * Holds the brush state for a paint layer: size, hardness, an optional color that falls back to a
 * shared default, and the Painting of strokes, each stored through a ValueImp delegate tagged with
 * an Event name. The brush getter copies the current three values into a new Brush on every read.
 * Once bound to a StateHandler the settings record their initial state, and the bound handler is
 * then passed to the PaintGlLayer built by createLayer. Instances are restored from a Parcel
 * through CREATOR.
 */
package ly.img.android.pesdk.backend.model.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.Feature
import ly.img.android.pesdk.backend.brush.models.Brush
import ly.img.android.pesdk.backend.brush.models.Painting
import ly.img.android.pesdk.backend.layer.PaintGlLayer
import ly.img.android.pesdk.backend.layer.base.LayerI
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

@Suppress("UnaryPlus")
open class BrushSettings : AbsLayerSettings {

  /**
   * Use this to create a new BrushSettings object.
   */
  constructor() {
    this.painting = Painting()
  }

  /**
   * Restores the settings from a parcel.
   */
  protected constructor(parcel: Parcel) : super(parcel)

  /**
   * Event names are the class tag plus a suffix, for example "BrushSettings.SIZE".
   */
  object Event {
    private const val CLASS = "BrushSettings"
    const val SIZE = "$CLASS.SIZE"
    const val HARDNESS = "$CLASS.HARDNESS"
    const val COLOR = "$CLASS.COLOR"
    const val STATE_REVERTED = "$CLASS.STATE_REVERTED"
  }

  /**
   * Simple getter for Brush
   */
  val brush: Brush
    get() = Brush(
      size = brushSize,
      hardness = brushHardness,
      color = brushColor
    )

  // #########################################################################################
  // region VALUES

  // #########################################################################################
  // region BrushSize
  var brushSize: Float by ValueImp(0.05f, Float::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(Event.SIZE), null, null, null, null, null)

  // endregion
  // #########################################################################################
  // region BrushHardness
  var brushHardness: Float by ValueImp(0.5f, Float::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(Event.HARDNESS), null, null, null, null, null)

  // endregion
  // #########################################################################################
  // region BrushColorValue
  private var brushColorValue: Int? by ValueImp<Int?>(null, Int::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(Event.COLOR), null, null, null, null, null)
  // endregion

  // region Painting
  var painting: Painting by ValueImp(Painting(), Painting::class.java, RevertStrategy.REVERTIBLE_INTERFACE, true, arrayOf<String>(), null, null, null, null, null)
    /**
     * Other classes cannot replace the Painting, so strokes are changed on the existing instance,
     * as reset does with clear.
     */
    private set
  // endregion

  var brushColor: Int
    get() = if (brushColorValue == null) Companion.DEFAULT_COLOR else brushColorValue!!
    set(color) {
      // Setting any color, even one equal to DEFAULT_COLOR, makes hasBrushColor true; only reset
      // sets the value back to null.
      brushColorValue = color
    }

  // #########################################################################################
  // region HELPER
  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super.clone()
  }

  final override fun isAllowedWithLicensed(): Boolean {
    return hasFeature(Feature.BRUSH)
  }

  override fun reset() {
    super.reset()

    // Defaults are restored only when the brush feature is licensed; the values match the delegate
    // defaults.
    if (isAllowedWithLicensed()) {
      brushSize = 0.05f
      brushHardness = 0.5f
      brushColorValue = null
      painting.clear()
    }
  }

  override fun layerCanvasMode(): Int? {
    return 2
  }

  override fun onBind(stateHandler: StateHandler) {
    super.onBind(stateHandler)
    // Runs after the parent binding so the saved initial state belongs to the bound handler.
    saveInitState()
  }

  open fun hasBrushColor(): Boolean {
    return brushColorValue != null
  }

  override fun createLayer(): LayerI {
    // checkNotNull throws IllegalStateException while settingsHandler is null, so this needs the
    // settings to be bound first.
    return PaintGlLayer(checkNotNull(settingsHandler), this)
  }

  override fun getLayerToolId(): String {
    return "imgly_tool_brush"
  }

  override fun hasNonDefaults(): Boolean {
    val paintChunks = painting.paintChunks
    // The lock guards the size read, and the finally block releases it even if the read throws.
    // Only strokes count, so changing size, hardness or color alone still returns false.
    paintChunks.lock()
    try {
      return paintChunks.size > 0
    } finally {
      paintChunks.unlock()
    }
  }

  override fun getScaleDownFactor(): Float {
    return 1f
  }

  companion object {

    @JvmField
    val CREATOR: Parcelable.Creator<BrushSettings> = object : Parcelable.Creator<BrushSettings> {
      override fun newArray(size: Int): Array<BrushSettings?> {
        return arrayOfNulls(size)
      }

      override fun createFromParcel(source: Parcel): BrushSettings {
        return BrushSettings(source)
      }
    }

    /**
     * Mutable and read on each brushColor get, so changing it affects every instance without its
     * own color.
     */
    @JvmField
    var DEFAULT_COLOR = Color.WHITE
  }

  override val isSingleton: Boolean
    get() = true

  // endregion
  // #########################################################################################
  // endregion
}
