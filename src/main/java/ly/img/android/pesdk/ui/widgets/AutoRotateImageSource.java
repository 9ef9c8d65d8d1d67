/*
 * A deprecated subclass of ImageSourceView that adds no behaviour; each constructor only forwards
 * its arguments to the matching superclass constructor.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * <p><strong>Deprecated! </strong> Use {@link  ImageSourceView} instead.</p> */
@Deprecated
public class AutoRotateImageSource extends ImageSourceView {
  public AutoRotateImageSource(Context context) {
    super(context);
  }


  public AutoRotateImageSource(Context context, AttributeSet attrs) {
    super(context, attrs);
  }


  public AutoRotateImageSource(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
