package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

/**
 * @property type The type of this operation.
 * @property options Supported options for the abstract operation types.
 */
public class PESDKFileOrientationOperation : PESDKFileOperation() {
  /** The type of this operation. */
  @Required
  public override var type: String = "orientation"

  /** Supported options for the abstract operation types. */
  public lateinit var options: PESDKFileOrientationOptions

  // region typeSafety
  public override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (javaClass != other?.javaClass) {
      return false
    }
    other as PESDKFileOrientationOperation
    if (type != other.type) {
      return false
    }
    if (options != other.options) {
      return false
    }
    return true
  }

  public override fun hashCode(): Int {
    var result = type.hashCode()
    result = 31 * result + options.hashCode()
    return result
  }

  public override fun toString(): String =
      "PESDKFileOrientationOperation(type='$type', options=$options)"
  // endregion
}
