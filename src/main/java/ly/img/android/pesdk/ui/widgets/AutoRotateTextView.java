/*
 * A deprecated text view that draws its text turned 90 degrees: onDraw replaces the canvas matrix
 * with a rotation about the point (height/2, height/2), lets the normal text drawing run under it,
 * then restores the canvas and writes back the bounds read before drawing.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * <p><strong>Deprecated! </strong> Use {@link AppCompatTextView} instead.</p>
 * A {@link AppCompatTextView} that draws its content rotated by 90 degrees.
 */
@Deprecated
public class AutoRotateTextView extends AppCompatTextView {
  public AutoRotateTextView(Context context) {
    super(context);
  }


  public AutoRotateTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }


  /**
   * Only this constructor lifts the line limit and turns off single-line mode; the one- and
   * two-argument constructors call the superclass directly and skip both calls.
   */
  public AutoRotateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setMaxLines(10000);
    setSingleLine(false);
  }


  @Override
  protected void onDraw(Canvas canvas) {
    int top = getTop();
    int left = getLeft();
    int right = getRight();
    int bottom = getBottom();
    canvas.save();
    Matrix matrix = new Matrix();
    float degrees = 90;
    float pivot = canvas.getHeight() / 2;
    matrix.setRotate(degrees, pivot, pivot);
    canvas.setMatrix(matrix);
    super.onDraw(canvas);
    canvas.restore();
    setTop(top);
    setLeft(left);
    setRight(right);
    setBottom(bottom);
  }
}
