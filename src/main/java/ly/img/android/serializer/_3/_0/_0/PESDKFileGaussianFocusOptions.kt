package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

/**
 * @property blurRadius Blur radius for the blur in percent.
 */
public class PESDKFileGaussianFocusOptions {
  /**
   * Blur radius for the blur in percent.\n__example__:\n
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
    other as PESDKFileGaussianFocusOptions
    if (blurRadius != other.blurRadius) {
      return false
    }
    return true
  }

  public override fun hashCode(): Int = blurRadius.hashCode()

  public override fun toString(): String = "PESDKFileGaussianFocusOptions(blurRadius=$blurRadius)"
  // endregion
}
