/*
 * Keeps editor content clear of the bottom system bar and blocks input during heavy work. On
 * attach it records the bottom system-bar inset and registers for state events. onLayout pads its
 * bottom by how far it reaches below the root view minus that inset. The progress callbacks toggle
 * enabled, which the touch handlers read to swallow events.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import ly.img.android.pesdk.backend.model.chunk.RectRecycler;
import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * This view is used to create the root view and pads its bottom so that the content stays above the system bars.
 */
public class EditorRootView extends RelativeLayout {

  /**
   * Bottom system-bar inset in pixels, set by the listener from onAttachedToWindow and read in
   * onLayout; it stays 0 until insets arrive.
   */
  private int insetsBottom = 0;

  public EditorRootView(Context context) {
    this(context, null);
  }

  public EditorRootView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
    setEnabled(true);
  }

  public EditorRootView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * This method does block the ui before any heavy export work is started
   */
  public void onExportStateChanged(ProgressState state) {
    setEnabled(!state.isExportRunning());
  }

  public void onLoadingDataStateChanged(ProgressState state) {
    setEnabled(!state.isLoadingDataRunning());
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // While disabled this returns true, taking every touch from the children; onTouchEvent then
    // returns true too, consuming it.
    return !isEnabled() || super.onTouchEvent(event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return !isEnabled() || super.onTouchEvent(event);
  }

  /**
   * Reused for both getLocationOnScreen calls in onLayout.
   */
  private int[] layoutPosDummy = new int[2];

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);

    getLocationOnScreen(layoutPosDummy);
    Rect thisRect = RectRecycler.obtain(layoutPosDummy[0], layoutPosDummy[1], layoutPosDummy[0] + getWidth(), layoutPosDummy[1] +
      getHeight());

    View rootView = getRootView();
    rootView.getLocationOnScreen(layoutPosDummy);
    Rect rootRect = RectRecycler.obtain(layoutPosDummy[0], layoutPosDummy[1], layoutPosDummy[0] + rootView.getWidth(),
      layoutPosDummy[1] +
    rootView.getHeight());

    rootRect.bottom -= insetsBottom;

    // Example: this view ends at screen y 2000, the root at 2000, and the inset is 120, so the
    // root edge becomes 1880 and padding is 120; ending at 1800 gives -80 and padding 0.
    final int negativePadding = thisRect.bottom - rootRect.bottom;


    if (negativePadding >= 0) {
      setPadding(0, 0, 0, negativePadding);
    } else {
      setPadding(0, 0, 0, 0);
    }

    RectRecycler.recycle(rootRect);
    RectRecycler.recycle(thisRect);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    ViewCompat.setOnApplyWindowInsetsListener(this, (v, insets) -> {
      Insets values = insets.getInsets(WindowInsetsCompat.Type.systemBars());
      insetsBottom = values.bottom;

      return WindowInsetsCompat.CONSUMED;
    });

    try {
      // A missing handler is only printed, and the view then gets no progress callbacks.
      StateHandler.findInViewContext(getContext()).registerSettingsEventListener(this);
    } catch (StateHandler.StateHandlerNotFoundException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    try {
      StateHandler.findInViewContext(getContext()).unregisterSettingsEventListener(this);
    } catch (StateHandler.StateHandlerNotFoundException e) {
      e.printStackTrace();
    }
    super.onDetachedFromWindow();
  }
}
