/*
 * ViewGroup that always measures to 0 by 0, lays out no children and ignores layout requests, so
 * it holds child views without taking space. It starts with one HolderView listed in both allViews
 * and unusedViews, and viewCount counts it.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;

public final class ZeroSizeViewGroup extends ViewGroup {
   public final byte id;
   public final ArrayList allViews;
   public final ArrayList unusedViews;
   public final ViewRegistry registry;
   public int viewCount;

   public ZeroSizeViewGroup(Context context) {
      super(context);
      this.id = 5;
      this.allViews = new ArrayList<>();
      this.unusedViews = new ArrayList<>();
      this.registry = new ViewRegistry((byte) 13);
      // Turning off clipping lets children draw outside the group's empty bounds.
      this.setClipChildren(false);
      HolderView view = new HolderView(context);
      this.addView(view);
      this.allViews.add(view);
      this.unusedViews.add(view);
      this.viewCount = 1;
      this.setTag(2131362084, Boolean.TRUE);
   }

   @Override
   public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
   }

   @Override
   public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      this.setMeasuredDimension(0, 0);
   }

   @Override
   public final void requestLayout() {
   }
}
