/*
 * Coroutine block that starts a layout task and an animation task as sibling child jobs, and
 * returns the second job.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun parallelLaunch(
    frame: FrameState,
    holder: LayoutNode,
    screenDimens: ScreenMetrics,
    animatorsForLater: PendingAnimators,
): suspend CoroutineScope.() -> Job = {
    launch(block = FrameLayoutTask(frame, holder, screenDimens, null, 6))
    launch(block = FrameAnimationTask(frame, animatorsForLater, null, 6))
}
