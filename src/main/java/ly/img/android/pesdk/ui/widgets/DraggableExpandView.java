package ly.img.android.pesdk.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIRelativeContainer;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.utils.TransformedMotionEvent;

/**
 * A custom view that can be dragged and opend / closed via {@link #open()} and {@link #close()}
 */
public class DraggableExpandView extends ImgLyUIRelativeContainer {
  public boolean inInteractionMode;
  /**
   * A offset that allows to move the thumbView with this number in pull directions
   */
  private static final int DRAG_RANGE_OFFSET = 10;
  private float inStartY = 0;
  private View thumbView;
  private Animator currentAnimation = null;
  private float translationY = 0;

  public DraggableExpandView(Context context) {
    this(context, null);
  }

  public DraggableExpandView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DraggableExpandView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inInteractionMode = false;
  }

  @Override
  public void onViewAdded(View child) {
    super.onViewAdded(child);
    if (this.thumbView == null) {
      thumbView = findViewById(R.id.draggerThumb);
    }
  }


  /**
   * Closes the scrollbar to its resting position
   */
  public void close() {
    close(false);
  }


  /**
   * Closes the scrollbar to its resting position
   *
   * @param instantly if true, the scrollbar will pop in place without animation
   */
  public void close(boolean instantly) {
    if (currentAnimation != null) {
      currentAnimation.cancel();
    }
    AnimatorSet animSet = new AnimatorSet();
    //@formatter:off
    ObjectAnimator o = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), getClosePos());
    //@formatter:on

    animSet.playTogether(o);
    animSet.setDuration(instantly ? 10 : 400);
    animSet.start();
    currentAnimation = animSet;
  }

  /**
   * Opens the scrollbar to its resting position
   */
  public void open() {
    if (currentAnimation != null) {
      currentAnimation.cancel();
    }
    AnimatorSet animSet = new AnimatorSet();
    //@formatter:off
    ObjectAnimator o = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), getOpenPos());
    //@formatter:on

    animSet.playTogether(o);
    animSet.setDuration(400);
    animSet.start();
    currentAnimation = animSet;
  }


  /**
   * Get a Y value as a {@code float} which leads to an open position
   *
   * @return the open position (always 0)
   */
  private float getOpenPos() {
    return 0;
  }


  /**
   * Get a Y value as a {@code float} which leads to an closed position
   *
   * @return the close position (the measured height minus the height of the thumb view)
   */
  private float getClosePos() {
    int bb = getMeasuredHeight();
    return bb - (thumbView != null ? thumbView.getMeasuredHeight() : 0);
  }


  /**
   * Returns position and offset at where the scrollbar can be dragged
   *
   * @return the y interaction range as a float array
   * @deprecated use {@link #thumbRange()}
   */
  @Deprecated
  public float[] thumpRange() {
    return thumbRange();
  }

  /**
   * Returns position and offset at where the scrollbar can be dragged
   *
   * @return the y interaction range as a float array
   */
  public float[] thumbRange() {
    return new float[] { getTranslationY() + thumbView.getTop() - 10 * uiDensity, getTranslationY() + thumbView.getBottom() + 10 * uiDensity };
  }

  /**
   * The image dragger enable the end user to drag this widget up and down.
   *
   * @param event to handle
   * @return if the event is handled
   * @see View#onTouchEvent(MotionEvent)
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    TransformedMotionEvent tEvent = TransformedMotionEvent.obtain(event);

    if (tEvent.isCheckpoint()) {
      float y = tEvent.getPosition(0)[1];
      float[] thumpRange = thumbRange();
      if (y < thumpRange[0] || y > thumpRange[1]) {
        inInteractionMode = false;
        return super.onTouchEvent(event);
      }
      inInteractionMode = true;
      inStartY = getTranslationY();
      return true;
    } else if (tEvent.isRelease()) {
      inInteractionMode = false;

      if (inStartY > getMeasuredHeight() / 2) {
        open();
      } else {
        close();
      }

      return true;
    } else {
      if (inInteractionMode) {
        TransformedMotionEvent.TransformDiff diff = tEvent.obtainTransformDifference();
        float pos = inStartY + diff.yDiff;
        diff.recycle();

        float minPos = Math.max(getOpenPos(), pos);
        pos = Math.min(minPos, getClosePos());
        setTranslationY(pos);
        return true;
      }
    }

    tEvent.recycle();
    return super.onTouchEvent(event);
  }

  @Override
  public float getTranslationY() {
    return translationY;
  }

  /**
   * Moves the y position to another point.
   *
   * @param newTranslationY the new y position
   */
  @Override
  public void setTranslationY(float newTranslationY) {
    translationY = newTranslationY;
    final int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      View view = getChildAt(i);
      view.setTranslationY(newTranslationY);
    }
  }
}
