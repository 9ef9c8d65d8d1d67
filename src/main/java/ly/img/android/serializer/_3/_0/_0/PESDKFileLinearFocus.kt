package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

/**
 * @property type The type of blur focus.
 * @property options The options for a gradient linear blur.
 */
public class PESDKFileLinearFocus : PESDKFileFocusOptions() {
  /** The type of blur focus. */
  @Required
  public override var type: String = "linear"

  /** The options for a gradient linear blur. */
  public lateinit var options: PESDKFileLinearFocusOptions

  // region defaultMethods

  public override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (javaClass != other?.javaClass) {
      return false
    }
    if (!super.equals(other)) {
      return false
    }
    other as PESDKFileLinearFocus
    if (type != other.type) {
      return false
    }
    if (options != other.options) {
      return false
    }
    return true
  }

  public override fun hashCode(): Int {
    var result = super.hashCode()
    result = 31 * result + type.hashCode()
    result = 31 * result + options.hashCode()
    return result
  }

  public override fun toString(): String = "PESDKFileLinearFocus(type='$type', options=$options)"
  // endregion
}
