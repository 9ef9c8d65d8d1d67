package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

/**
 * @property start Vector Middle point of the gradient linear blur.
 * @property end Vector Middle point of the gradient linear blur.
 * @property blurRadius Blur radius for the gradient linear blur in percent.
 */
public class PESDKFileLinearFocusOptions {
  /** Middle point of the gradient linear blur. */
  public lateinit var start: PESDKFileVector

  /** Middle point of the gradient linear blur. */
  public lateinit var end: PESDKFileVector

  /**
   * Blur radius for the gradient linear blur in percent.\n__example__:\n
   * `"blurRadius": 0.135`
   */
  @Required
  public var blurRadius: Double = 0.01

  // region typeSafety
  public override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (javaClass != other?.javaClass) {
      return false
    }
    other as PESDKFileLinearFocusOptions
    if (start != other.start) {
      return false
    }
    if (end != other.end) {
      return false
    }
    if (blurRadius != other.blurRadius) {
      return false
    }
    return true
  }

  public override fun hashCode(): Int {
    var result = start.hashCode()
    result = 31 * result + end.hashCode()
    result = 31 * result + blurRadius.hashCode()
    return result
  }

  public override fun toString(): String =
      "PESDKFileLinearFocusOptions(start=$start, end=$end, blurRadius=$blurRadius)"
  // endregion
}
