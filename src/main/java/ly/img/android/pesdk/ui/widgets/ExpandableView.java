/*
 * Animates its own layout height to show and hide its content. It starts GONE and, once the posted
 * task runs, at height 1. expand measures the wrap-content height and grows toward it with a
 * bounce interpolation. collapse shrinks from the current measured height and hides the view when
 * the animation ends. Every height change goes through setHeight, which re-requests layout on the
 * whole child tree.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

/**
 * A modified relative layout that can collapse and expand its height.
 */
public class ExpandableView extends RelativeLayout {
  /**
   * The duration of the expand and collapse animation
   */
  private static final int ANIMATION_DURATION = 500;

  /**
   * @see View#View(Context)
   */
  public ExpandableView(Context context) {
    this(context, null);
  }

  /**
   * @see View#View(Context, AttributeSet)
   */
  public ExpandableView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * @see View#View(Context, AttributeSet, int)
   */
  public ExpandableView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setVisibility(GONE);
    post(new Runnable() {
      @Override
      public void run() {
        setHeight(1);
      }
    });
  }

  /**
   * Expands this view to measured height
   */
  public void expand() {
    measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    final int targetHeight = getMeasuredHeight();

    setHeight(1);
    setVisibility(VISIBLE);

    Animation a = new Animation() {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        // With a target of 300 px and interpolatedTime 0.5 the height is 150; at the end it
        // switches to WRAP_CONTENT so the view follows later content size.
        setHeight(interpolatedTime >= 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime));
      }

      @Override
      public boolean willChangeBounds() {
        return true;
      }
    };

    a.setInterpolator(new BounceInterpolator());
    a.setDuration(ANIMATION_DURATION);
    startAnimation(a);
  }

  /**
   * Collapses this view and hides it at the end of the animation
   */
  public void collapse() {
    final int initialHeight = getMeasuredHeight();
    Animation a = new Animation() {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime >= 1) {
          setVisibility(GONE);
        } else {
          // With an initial height of 300 and interpolatedTime 0.25, the height is 300 - 75 = 225.
          setHeight(initialHeight - (int) (initialHeight * interpolatedTime));
        }
      }

      @Override
      public boolean willChangeBounds() {
        return true;
      }
    };

    a.setInterpolator(new BounceInterpolator());
    a.setDuration(ANIMATION_DURATION);
    startAnimation(a);
  }

  public void setHeight(int height) {
    ViewGroup.LayoutParams params = getLayoutParams();
    // A height of 0 becomes 1, so this method never sets a zero height; negative values such as
    // WRAP_CONTENT pass through unchanged.
    params.height = height == 0 ? 1 : height;
    setLayoutParams(params);
    requestLayout(this);
  }

  /**
   * Requests layout depth-first on every descendant before the view itself, so children re-measure
   * against the new height.
   */
  private void requestLayout(View view) {
    if (view instanceof ViewGroup) {
      ViewGroup cast = (ViewGroup) view;
      for (int i = 0; i < cast.getChildCount(); i++) {
        requestLayout(cast.getChildAt(i));
      }
    }
    view.requestLayout();
  }
}
