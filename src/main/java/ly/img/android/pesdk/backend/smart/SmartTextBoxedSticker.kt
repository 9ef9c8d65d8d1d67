/*
 * Draws a generated line of text, optionally over a filled rounded box and with an outline. The
 * sticker is sized to the text's measured bounds plus padding and insets. Subclasses supply the
 * string through generateText and may override the font size, padding, corner radius and insets.
 * The paints, text and bounds are lazy, so they are built on first use, after any subclass
 * overrides are in place. A fully transparent text color switches the fill to white with SRC_OUT
 * inside an offscreen layer.
 */
package ly.img.android.pesdk.backend.smart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.text.TextPaint
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import kotlin.math.roundToInt

abstract class SmartTextBoxedSticker(
  context: Context,
  private val textColor: Int,
  font: SmartSticker.Font = SmartSticker.Font.OpenSans,
  outlineColor: Int = 0x00000000,
  boxColor: Int = 0x00000000
) : SmartSticker(
  context
) {
  protected open val fontSize: Float = 200f
  protected open val padding: Float = 70f
  protected open val cornerRadius: Float = 50f

  /**
   * Resolved once at construction from the chosen font.
   */
  protected val drawableFont: DrawableFont = getDrawableFont(font)

  /**
   * Null when boxColor is 0, and drawBackground then skips the box.
   */
  protected val boxPaint: Paint? by lazy {
    if (boxColor != 0x00000000) {
      Paint().apply {
        isAntiAlias = true
        color = boxColor
        style = Paint.Style.FILL
      }
    } else null
  }

  /**
   * Base paint that textPaint and textOutlinePaint copy, so the size and typeface are set in one
   * place; fontSize is read on first access, so a subclass override applies.
   */
  protected val sharedTextPaint by lazy {
    TextPaint().apply {
      isAntiAlias = true
      textAlign = Paint.Align.LEFT
      textSize = fontSize
      style = Paint.Style.FILL
      typeface = drawableFont.font
    }
  }

  protected val textPaint: TextPaint by lazy {
    TextPaint(sharedTextPaint).apply {
      // With a zero color the glyphs are drawn white, and over a box SRC_OUT clears box pixels
      // where they land.
      if (textColor == 0x00000000) {
        color = 0xffffffff.toInt()
        if (boxPaint != null) {
          xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
        }
      } else {
        color = textColor
      }
    }
  }

  /**
   * Stroke-only copy of the shared paint; null when outlineColor is 0, which selects single-pass
   * drawing in draw.
   */
  protected val textOutlinePaint: TextPaint? by lazy {
    if (outlineColor != 0x00000000) {
      TextPaint(sharedTextPaint).apply {
        style = Paint.Style.STROKE
        strokeWidth = OUTLINE_WIDTH
        color = outlineColor
      }
    } else null
  }

  /**
   * Evaluated on first access, so generateText runs once per instance.
   */
  protected val text: String by lazy { generateText() }

  abstract fun generateText(): String

  protected val textBounds: MultiRect by lazy { drawableFont.boundsOf(text, fontSize) }

  override fun calculateSize(): ImageSize {
    // Example: bounds of 400x150, padding 70 and zero insets give 540x290.
    return ImageSize((textBounds.width() + padding * 2 + insetsLeft + insetsRight).roundToInt(), (textBounds.height() + padding * 2 + insetsTop + insetsBottom).roundToInt())
  }

  protected open val insetsTop = 0f
  protected open val insetsLeft = 0f
  protected open val insetsBottom = 0f
  protected open val insetsRight = 0f

  override fun draw(canvas: Canvas) {
    canvas.save()

    val textPaint = textPaint
    val textOutlinePaint = textOutlinePaint
    // Transparent text is cut out of the box, so it needs its own layer.
    val needsTextLayerFix = textColor == 0x00000000
    if (needsTextLayerFix) {
      // The layer spans the whole sticker so SRC_OUT composites only against the box drawn into
      // it, and the result merges on restore.
      canvas.saveLayer(0f, 0f, size.width.toFloat(), size.height.toFloat(), Paint(), Canvas.ALL_SAVE_FLAG)
    }

    drawBackground(canvas)

    // Moves the bounds' top-left to the origin, so the text's corner lands at the
    // inset-plus-padding offset.
    canvas.translate(-textBounds.left, -textBounds.top)

    // The outline is drawn twice, an offset copy behind the fill and one on top edging the glyphs.
    if (textOutlinePaint != null) {
      canvas.drawText(text, insetsLeft + padding + SECOND_OUTLINE_OFFSET_X, insetsTop + padding + SECOND_OUTLINE_OFFSET_Y, textOutlinePaint)
      canvas.drawText(text, insetsLeft + padding, insetsTop + padding, textPaint)
      canvas.drawText(text, insetsLeft + padding, insetsTop + padding, textOutlinePaint)
    } else {
      canvas.drawText(text, insetsLeft + padding, insetsTop + padding, textPaint)
    }
    if (needsTextLayerFix) {
      // Pops the layer first, and the outer restore then undoes the translate.
      canvas.restore()
    }
    canvas.restore()
  }

  protected open fun drawBackground(canvas: Canvas) {
    boxPaint?.let {
      // The box covers the sticker minus insets; the rect is taken from a pool and recycled after
      // drawing.
      val rect = MultiRect.obtain(insetsLeft, insetsTop, size.width - insetsRight, size.height - insetsBottom)
      canvas.drawRoundRect(rect, cornerRadius, cornerRadius, it)
      rect.recycle()
    }
  }

  companion object {
    protected const val SECOND_OUTLINE_OFFSET_X = 3.5f * 1
    protected const val SECOND_OUTLINE_OFFSET_Y = 3.0f * 1
    protected const val OUTLINE_WIDTH = 3f * 2
  }
}
