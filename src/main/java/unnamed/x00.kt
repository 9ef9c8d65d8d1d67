/*
 * Collects one flow of a merged array into a shared channel by passing the channel and this flow's
 * index to MergeCollector.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow

class ChannelMergeLambda(
    val flows: Array<out Flow<Any?>>,
    val index: Int,
    val remaining: AtomicInteger,
    val channel: Channel<Any?>,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The finally block decrements even when collection fails or is cancelled, so the count
        // still reaches zero and the channel is closed.
        try {
            flows[index].collect(MergeCollector(channel, index))
        } finally {
            // The last collector to finish closes the channel
            if (remaining.decrementAndGet() == 0) {
                channel.close()
            }
        }
    }
}
