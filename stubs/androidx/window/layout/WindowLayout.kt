// Stand-in for androidx.window.layout (WindowInfoTracker, WindowLayoutInfo, FoldingFeature) of
// AndroidX Window. The stand-in device has no hinge or fold: its layout holds no display features.
package androidx.window.layout

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

interface DisplayFeature {
    val bounds: Rect
}

interface FoldingFeature : DisplayFeature {
    val isSeparating: Boolean
    val orientation: Orientation
    val state: State

    class Orientation private constructor(private val description: String) {
        override fun toString() = description

        companion object {
            @JvmField val VERTICAL = Orientation("VERTICAL")
            @JvmField val HORIZONTAL = Orientation("HORIZONTAL")
        }
    }

    class State private constructor(private val description: String) {
        override fun toString() = description

        companion object {
            @JvmField val FLAT = State("FLAT")
            @JvmField val HALF_OPENED = State("HALF_OPENED")
        }
    }
}

class WindowLayoutInfo(val displayFeatures: List<DisplayFeature>)

interface WindowInfoTracker {
    fun windowLayoutInfo(activity: Activity): Flow<WindowLayoutInfo>

    companion object {
        @JvmStatic
        fun getOrCreate(context: Context): WindowInfoTracker = object : WindowInfoTracker {
            // Emits one empty layout and completes, unlike AndroidX Window, whose flow stays open
            // and emits again on each layout change.
            override fun windowLayoutInfo(activity: Activity): Flow<WindowLayoutInfo> = flowOf(WindowLayoutInfo(emptyList()))
        }
    }
}
