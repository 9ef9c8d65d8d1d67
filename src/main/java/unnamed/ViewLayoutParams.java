/*
 * LayoutParams adding isDecor and gravityIndex, which start as false and 0; both constructors just
 * forward to ViewGroup.LayoutParams.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class ViewLayoutParams extends ViewGroup.LayoutParams {
    public boolean isDecor;

    public int gravityIndex;

    public ViewLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewLayoutParams(int width, int height) {
        super(width, height);
    }
}
