package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

/**
 * @property start Vector Middle point of the mirrored linear blur.
 * @property end Vector Middle point of the mirrored linear blur.
 * @property blurRadius Blur radius for mirrored linear blur in percent.
 * @property size The size of the mirrored linear blur in percent.
 * @property gradientSize The gradient size of the mirrored linear blur in percent.
 */
public class PESDKFileMirroredFocusOptions {
  /**
   * Middle point of the mirrored linear blur.\n__example__:\n
   * `"start": { "x": 0, "y": 0.5 }`
   */
  public lateinit var start: PESDKFileVector

  /**
   * Middle point of the mirrored linear blur.\n__example__:\n
   * `"end": { "x": 0, "y": 0.5 }`
   */
  public lateinit var end: PESDKFileVector

  /**
   * Blur radius for mirrored linear blur in percent.\n__example__:\n
   * `"blurRadius": 0.135`
   */
  @Required
  public var blurRadius: Float = 0.01f

  /** The size of the mirrored linear blur in percent. */
  @Required
  public var size: Double = 0.01

  /**
   * The gradient size of the mirrored linear blur in percent.\n__example__:\n`"gradientSize": 0.135`
   */
  @Required
  public var gradientSize: Double = 0.01

  // region typeSafety
  public override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (javaClass != other?.javaClass) {
      return false
    }
    other as PESDKFileMirroredFocusOptions
    if (start != other.start) {
      return false
    }
    if (end != other.end) {
      return false
    }
    if (blurRadius != other.blurRadius) {
      return false
    }
    if (size != other.size) {
      return false
    }
    if (gradientSize != other.gradientSize) {
      return false
    }
    return true
  }

  public override fun hashCode(): Int {
    var result = start.hashCode()
    result = 31 * result + end.hashCode()
    result = 31 * result + blurRadius.hashCode()
    result = 31 * result + size.hashCode()
    result = 31 * result + gradientSize.hashCode()
    return result
  }

  public override fun toString(): String =
      "PESDKFileMirroredFocusOptions(start=$start, end=$end, blurRadius=$blurRadius, size=$size, gradientSize=$gradientSize)"
  // endregion
}
