/*
 * Every interface method here casts delegate to the one type it needs, so it works only on
 * instances whose constructor stored that type; any other instance fails with ClassCastException.
 * The vector spec methods forward to a VectorSpecAdapter and so suit only the three-argument
 * spring constructor. get returns the delegate itself as the spec for every index, c returns it as
 * a Throwable, and d builds a flow and moves it onto the main dispatcher.
 */
package unnamed

import android.app.Activity

import androidx.work.impl.WorkDatabase_Impl

import java.lang.ref.WeakReference

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow

import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface

// Shared implementation of several interfaces; kind tells which role an instance plays and delegate holds its state.
open class FlowAdapter : SpecProvider, VectorSpec, androidx.webkit.h, androidx.window.layout.d {
    @JvmField
    val delegate: Any
    @JvmField
    val kind: Byte

    /**
     * Chooses the provider the adapter wraps. With no threshold, damping 1 and stiffness 1500, it
     * reuses DefaultSpecs.defaultSpring. With a threshold, it builds one FloatSpring per
     * component, so a threshold of size 3 gives a three-spring SpringSpecList. Otherwise it uses a
     * kind-0 FlowAdapter around one FloatSpring.
     */
    constructor(damping: Float, stiffness: Float, threshold: AnimVector?) {
        kind = 2
        val provider: SpecProvider
        if (threshold == null && damping == 1f && stiffness == 1500f) {
            provider = DefaultSpecs.defaultSpring
        } else if (threshold != null) {
            val list: SpringSpecList = SpringSpecList()
            val count = threshold.size()
            val springs = Array(count) { i ->
                FloatSpring(damping, stiffness, threshold.get(i))
            }
            list.specs = springs
            provider = list
        } else {
            provider = FlowAdapter(damping, stiffness)
        }
        delegate = VectorSpecAdapter(provider)
    }

    constructor(damping: Float, stiffness: Float) {
        kind = 0
        delegate = FloatSpring(damping, stiffness)
    }

    /**
     * Pairs any value with a kind chosen by the caller; the methods that cast delegate rely on the
     * two matching.
     */
    constructor(value: Any, kind: Byte) {
        this.kind = kind
        delegate = value
    }

    override fun isInfinite(): Boolean = false

    override fun durationNanos(
        from: AnimVector,
        to: AnimVector,
        velocity: AnimVector,
    ): Long = (delegate as VectorSpecAdapter).durationNanos(from, to, velocity)

    override fun c(): Throwable = (delegate as Throwable)

    override fun d(activity: Activity): Flow<*> {
        // The flow is built first. A context holding a Job is then rejected, and Dispatchers.Main
        // is either fused into an existing ContextFusedFlow or wrapped around any other flow.
        var flow: Flow<*> = kotlinx.coroutines.flow.c.c(IndexedSuspendLambda(this, activity, null, 22))
        val context: CoroutineContext = Dispatchers.Main
        if (context[Job] != null) {
            throw IllegalArgumentException("Flow context cannot contain job in it. Had $context")
        }
        if (context != EmptyCoroutineContext) {
            flow = if (flow is ContextFusedFlow) {
                ContextFusedFlow.fuse(flow, context, 0, null, 6)
            } else {
                ContextFlowOperator(flow, context, 0, null, 12)
            }
        }
        return flow
    }

    open fun setFaviconsEnabled(enabled: Boolean) {
        (delegate as WebSettingsBoundaryInterface).setDownloadFaviconsEnabled(enabled)
    }

    /**
     * index is not used, and kind only changes the cast: kind 0 expects a FloatSpring, and every
     * other kind expects a FloatSpec.
     */
    override fun get(index: Int): FloatSpec {
        val role = kind
        val value = delegate
        return when (role.toInt()) {
            0 -> value as FloatSpring
            else -> value as FloatSpec
        }
    }

    override fun endVelocity(
        from: AnimVector,
        to: AnimVector,
        velocity: AnimVector,
    ): AnimVector = (delegate as VectorSpecAdapter).endVelocity(from, to, velocity)

    override fun valueAt(
        time: Long,
        from: AnimVector,
        to: AnimVector,
        velocity: AnimVector,
    ): AnimVector = (delegate as VectorSpecAdapter).valueAt(time, from, to, velocity)

    override fun velocityAt(
        time: Long,
        from: AnimVector,
        to: AnimVector,
        velocity: AnimVector,
    ): AnimVector = (delegate as VectorSpecAdapter).velocityAt(time, from, to, velocity)

    /**
     * Holding the owner through a WeakReference means this adapter does not by itself keep the
     * owner reachable.
     */
    constructor(owner: androidx.lifecycle.w) {
        kind = 4
        delegate = WeakReference(owner)
    }

    constructor(database: WorkDatabase_Impl) {
        kind = 10
        delegate = database
        DatabaseLambda(database, 3)
    }

    constructor(context: OwnerContext, target: DelegateTarget, options: ExtraOptions) {
        kind = 9
        delegate = target
    }
}
