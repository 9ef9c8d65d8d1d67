/*
 * Dispatches the current scroll sample, then keeps receiving samples from the handler's events
 * until one is final. Each received sample feeds the x and y velocity trackers. Any pending event
 * is merged in first, so one dispatch covers both. Each delta goes through the axis mapper before
 * dispatch. The shared ref ends up holding the last sample. When the first sample is already
 * final, only the first dispatch happens.
 */
package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.coroutineScope

fun collectScrollSamples(
    gestureScope: ScrollHandler,
    samplingSource: Ref.ObjectRef<ScrollSample>,
): suspend ScrollDispatcher.() -> Unit = {
    val firstMapper = gestureScope.axisMapper
    firstMapper.reverseIfNeeded(dispatchScroll(1, firstMapper.singleAxis(firstMapper.reverseIfNeeded(samplingSource.element.delta))))
    while (!samplingSource.element.isFinal) {
        // The final check runs only after a sample is tracked and dispatched, so the final sample
        // is still handled.
        samplingSource.element = coroutineScope(ReceiveNext(gestureScope.events, null))
        val sample = samplingSource.element
        val trackers = gestureScope.velocityTrackers
        val mapper = gestureScope.axisMapper
        // The delta packs x in the high 32 bits and y in the low 32 bits.
        (trackers.first as AxisVelocityTracker).addSample(Float.fromBits((sample.delta shr 32).toInt()), sample.uptime)
        (trackers.second as AxisVelocityTracker).addSample(Float.fromBits((sample.delta and 0xffffffffL).toInt()), sample.uptime)
        val pending = ScrollHandler.mergePending(gestureScope.events)
        if (pending != null) {
            val pendingTrackers = gestureScope.velocityTrackers
            (pendingTrackers.first as AxisVelocityTracker).addSample(Float.fromBits((pending.delta shr 32).toInt()), pending.uptime)
            (pendingTrackers.second as AxisVelocityTracker).addSample(Float.fromBits((pending.delta and 0xffffffffL).toInt()), pending.uptime)
            samplingSource.element = samplingSource.element.merge(pending)
        }
        mapper.reverseIfNeeded(dispatchScroll(1, mapper.singleAxis(mapper.reverseIfNeeded(samplingSource.element.delta))))
    }
}
