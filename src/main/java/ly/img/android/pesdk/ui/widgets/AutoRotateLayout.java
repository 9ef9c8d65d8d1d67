/*
 * A deprecated RelativeLayout subclass with no added behaviour; its three constructors pass their
 * arguments straight to the RelativeLayout constructors, so it lays out children exactly as a
 * RelativeLayout does.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * <p><strong>Deprecated! </strong> Use {@link RelativeLayout} instead.</p> */
@Deprecated
public class AutoRotateLayout extends RelativeLayout {
  public AutoRotateLayout(Context context) {
    super(context);
  }

  public AutoRotateLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AutoRotateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
