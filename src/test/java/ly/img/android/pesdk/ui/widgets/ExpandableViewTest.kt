/*
 * Starts ExpandableView's expand and collapse animations under Robolectric and drives each to its
 * last frame with runToEnd. It then checks that expand leaves the height at WRAP_CONTENT and
 * collapse leaves the view GONE.
 */
package ly.img.android.pesdk.ui.widgets

import android.view.View
import android.view.ViewGroup
import android.view.animation.Transformation
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ExpandableViewTest {

    @Test
    fun expandEndsAtWrapContentAndCollapseEndsGone() {
        val context = RuntimeEnvironment.getApplication()
        val view = ExpandableView(context)
        // The parent gives a fixed height of 100, so WRAP_CONTENT afterwards can only come from
        // expand.
        FrameLayout(context).addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100))

        view.expand()
        runToEnd(view)
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, view.layoutParams.height)

        view.collapse()
        runToEnd(view)
        assertEquals(View.GONE, view.visibility)
    }

    // The bounce interpolator ends a little above 1 at the animation's last frame.
    private fun runToEnd(view: View) {
        val animation = view.animation
        // The first call fixes an unset start time at 0, so the call at duration is the final
        // frame.
        animation.getTransformation(0L, Transformation())
        animation.getTransformation(animation.duration, Transformation())
    }
}
