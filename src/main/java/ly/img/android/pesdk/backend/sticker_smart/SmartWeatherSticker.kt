/*
 * Renders a weather sticker made of an icon and the current temperature from the configured
 * WeatherProvider, optionally on a rounded box. generateText builds the string once and caches it
 * in text. Its measured textBounds feed both calculateSize and draw, so the sticker size and the
 * painted text agree. draw fills the box over the full size, places the icon at the padding offset
 * and positions the text from its bounds.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig
import ly.img.android.pesdk.backend.smart.SmartSticker
import ly.img.android.pesdk.backend.smart.WeatherProvider
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import kotlin.math.roundToInt

/**
 * iconAlignment selects one of the two layouts in calculateSize and draw, and a boxColor of 0
 * means no box.
 */
open class SmartWeatherSticker(context: Context, @ColorInt textColor: Int,
                               @DrawableRes val icon: Int,
                               @ColorInt boxColor: Int = 0,
                               val iconAlignment: IconAlignment) : SmartSticker(context) {
  val imageSource = ImageSource.create(icon).also { it.setContext(context) }

  private companion object {
    const val CORNER_RADIUS = 210f
    const val fontSize = 320f
    @JvmField
    var defaultText: (context: Context?) -> String = {
      it?.getString(R.string.imgly_smart_sticker_temperature_default_text) ?: "Wait..."
    }
    const val PROVIDER_NAME = "WeatherProvider"
  }

  enum class IconAlignment {
    Top, Left
  }

  /**
   * Resolved on first use, so the state model is only looked up when the text is first generated.
   */
  private val smartStickerConfig: SmartStickerConfig by lazy {
    stateHandler.getStateModel(SmartStickerConfig::class.java)
  }

  val drawableFont: DrawableFont = getDrawableFont(Font.OpenSans)

  /**
   * A nonzero boxColor both creates the box paint and adds 150 of padding on every side; 0 gives
   * neither.
   */
  val padding = if (boxColor != 0) 150f else 0f
  val boxPaint = if (boxColor != 0) Paint().also {
    it.isAntiAlias = true
    it.color = boxColor
  } else null
  val textPaint = TextPaint().also {
    it.typeface = drawableFont.font
    it.isAntiAlias = true
    it.isFilterBitmap = true
    // With LEFT alignment the x given to drawText is where the text starts, so draw offsets it by
    // the measured bounds.
    it.textAlign = Paint.Align.LEFT
    it.textSize = fontSize
    it.color = textColor
  }

  /**
   * Returns "Error" without a provider. Otherwise the temperature is converted to the shown unit
   * and rounded, so 21.6 in Celsius gives "22°C", and a null value gives dashes before the symbol.
   */
  open fun generateText(): String {
    val weatherProvider = smartStickerConfig.weatherProvider
      ?: return "Error"

    val temperature = weatherProvider.provideTemperature()
    val unit = weatherProvider.shownUnit
    val unitSymbol = when (unit) {
      WeatherProvider.Unit.Kelvin -> "°K"
      WeatherProvider.Unit.Fahrenheit -> "°F"
      WeatherProvider.Unit.Celsius -> "°C"
    }
    val text = temperature?.getIn(unit)?.roundToInt()?.toString() ?: "––"

    return "$text$unitSymbol"
  }

  /**
   * Lazy, so the text is fixed at first access and later provider changes do not reach this
   * sticker.
   */
  val text by lazy {
    generateText()
  }

  val textBounds: MultiRect by lazy {
    drawableFont.boundsOf(text, fontSize)
  }

  /**
   * With padding 150, Top gives 1324 by 1347, and Left is icon width + 45 gap + text width + 300
   * wide.
   */
  override fun calculateSize(): ImageSize {
    return when (iconAlignment) {
      IconAlignment.Top -> ImageSize(
          ((1024 + padding * 2).roundToInt()),
          ((1047 + padding * 2).roundToInt())
      )
      IconAlignment.Left -> ImageSize(
          ((imageSource.size.width + 45 + textBounds.width + padding * 2).roundToInt()),
          ((imageSource.size.height + padding * 2).roundToInt())
      )
    }
  }

  override fun draw(canvas: Canvas) {
    if (boxPaint != null) {
      val bounds = MultiRect.obtain(0, 0, size.width, size.height)
      canvas.drawRoundRect(bounds, CORNER_RADIUS, CORNER_RADIUS, boxPaint)
      bounds.recycle()
    }
    val imageSize = imageSource.size
    // With a null bitmap neither the icon nor the text is drawn, only the box.
    imageSource.bitmap?.also { bitmap ->
      when (iconAlignment) {
        IconAlignment.Top -> {
          val bounds =
              MultiRect.obtain(padding, padding, imageSize.width + padding, imageSize.height + padding)
          val paint = Paint().also { it.isAntiAlias = true }
          canvas.drawBitmap(bitmap, null, bounds, paint)
          bounds.recycle()
          // Centres the text's bounds horizontally and puts its lowest edge padding above the
          // bottom.
          canvas.drawText(text, size.width / 2f - textBounds.centerX(),
              size.height - textBounds.bottom - padding, textPaint)
        }
        IconAlignment.Left -> {
          val bounds =
              MultiRect.obtain(padding, padding, imageSize.width + padding, imageSize.height + padding)
          val paint = Paint().also { it.isAntiAlias = true }
          canvas.drawBitmap(bitmap, null, bounds, paint)
          bounds.recycle()
          // Puts the right edge of the text padding from the canvas edge and its top 115 below the
          // top padding.
          canvas.drawText(text, size.width - textBounds.right - padding,
              115 - textBounds.top + padding,
              textPaint)
        }
      }
    }
  }
}
