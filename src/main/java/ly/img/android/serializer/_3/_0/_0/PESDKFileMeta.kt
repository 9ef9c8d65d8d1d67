package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.IMGLYJsonDate
import ly.img.android.serializer._3.type.Required
import ly.img.android.serializer._3.type.WriteAsString

/**
 * @property createdAt The date the state of the SDK was serialized.
 * @property platform The platform this state was exported on. This is needed because the state differs slightly depending on the platform.
 * @property version The SDK version this state was exported with.
 */
public class PESDKFileMeta {
  /** The date the state of the SDK was serialized. */
  @Required
  public var createdAt: IMGLYJsonDate? = null

  /** The platform this state was exported on. This is needed because the state differs slightly depending on the platform. */
  @Required
  public var platform: Platform = Platform.ANDROID

  /**
   * The platform this state was exported on. This is needed because the state differs slightly
   * depending on the platform.
   *
   * @property HTML_5
   * @property IOS
   * @property ANDROID
   */
  @WriteAsString
  public enum class Platform(
    private val `value`: String,
  ) {
    HTML_5("html5"),
    IOS("ios"),
    ANDROID("android"),
    UNKNOWN("UNKNOWN"),
    ;

    public override fun toString(): String = this.value

    public companion object {
      @JvmStatic
      public fun forValue(value: String): Platform = Platform.values().find { it.value == value } ?: UNKNOWN
    }
  }

  /** The SDK version this state was exported with. */
  public lateinit var version: String

  // region typeSafety
  public override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (javaClass != other?.javaClass) {
      return false
    }
    other as PESDKFileMeta
    if (platform != other.platform) {
      return false
    }
    if (version != other.version) {
      return false
    }
    if (createdAt != other.createdAt) {
      return false
    }
    return true
  }

  public override fun hashCode(): Int {
    var result = platform.hashCode()
    result = 31 * result + version.hashCode()
    result = 31 * result + (createdAt?.hashCode() ?: 0)
    return result
  }

  public override fun toString(): String =
      "PESDKFileMeta(platform=$platform, version='$version', createdAt=$createdAt)"
  // endregion
}
