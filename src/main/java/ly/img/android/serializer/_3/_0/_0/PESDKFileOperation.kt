package ly.img.android.serializer._3._0._0

import java.lang.reflect.InvocationTargetException
import java.util.Locale
import kotlin.reflect.KClass

import ly.img.android.serializer._3.type.FileMapper
import ly.img.android.serializer._3.type.Required

/**
 * Defines a set of requested operations on a single asset.
 */
public abstract class PESDKFileOperation {
  /** The type of this operation. */
  @Required
  public open var type: String = ""

  /** The known operation types and the classes they are read into. */
  public enum class OperationType(
    public val `value`: String,
    public val clazz: KClass<out PESDKFileOperation>,
  ) {
    TRANSFORM_OPERATION("transform", PESDKFileTransformOperation::class),
    ORIENTATION_OPERATION("orientation", PESDKFileOrientationOperation::class),
    FILTER_OPERATION("filter", PESDKFileFilterOperation::class),
    ADJUSTMENTS_OPERATION("adjustments", PESDKFileAdjustmentsOperation::class),
    SPRITE_OPERATION("sprite", PESDKFileSpriteOperation::class),
    FOCUS_OPERATION("focus", PESDKFileFocusOperation::class),
    TRIM_OPERATION("trim", PESDKFileTrimOperation::class),
    AUDIO_OPERATION("audio", PESDKFileAudioOperation::class),
    AUTO_ENHANCEMENT_OPERATION("autoEnhancement", PESDKFileAutoEnhancementOperation::class),
    BACKGROUND_REMOVAL_OPERATION("backgroundremoval", PESDKFileBackgroundRemovalOperation::class),
    ;

    public override fun toString(): String = this.value
  }

  /** Interface to represent different types of operations in a safe way */
  public interface Options

  public companion object {
    @JvmStatic
    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    public fun fromValue(`value`: Map<String, Any?>): PESDKFileOperation? =
        (`value`["type"] as String?)?.lowercase(Locale.ROOT)?.let { type ->
      PESDKFileOperation.OperationType.values().find { it.value.lowercase(Locale.ROOT) == type }?.clazz?.java?.let {
      FileMapper.getReader(it).readObjectMap(`value`) as PESDKFileOperation? } }
  }
}
