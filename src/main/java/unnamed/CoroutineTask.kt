/*
 * Runs one suspend routine chosen by the byte case index, casting the three stored fields to
 * whatever that case needs. The cases hold a priority gate, read and then stream store state,
 * collect a flow into a state holder either in place or on another context, drain gesture or
 * command channels while a scope is active, register a file listener with a shared per-directory
 * watcher, and run operations with before and after hooks. Every case returns Unit, except the
 * uninitialized-store path, which returns null after calling fail. The cases share no state beyond
 * the constructor fields.
 */
package unnamed

import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * Runs one of several suspend blocks, picked by [caseIndex]; [savedState], [receiver]
 * and [argument] hold the values that block works on.
 */
class CoroutineTask(

    private val caseIndex : Byte,
    private var savedState : Any?,
    private var receiver : Any?,
    private var argument : Any?,
){
    suspend fun run(): Any? {
        when(caseIndex.toInt()){
            0->{
                @Suppress("UNCHECKED_CAST")
                val collect = receiver as kotlinx.coroutines.flow.e<Boolean>
                val gate: PriorityGate = argument as PriorityGate

                try {
                    collect.c(true)
                    gate.lock(InputPriority.PreventUserInput)
                } finally {
                    // The finally block runs even if c or lock throws or is cancelled, so a gate
                    // still locked at that point is handed to a GateTask run with the collector.
                    if (gate.isLocked()) SharedUtils.runWithState(collect, GateTask(gate, null, 1))
                }
                return Unit
            }

            1->{
                val kc = argument as StoreCore
                @Suppress("UNCHECKED_CAST")
                val collector = receiver as FlowCollector<Any?>

                // Reads the current state by running StoreReadTask in the store scope's context,
                // and the type of that result decides whether to emit, fail, rethrow or stop.
                @Suppress("UNCHECKED_CAST")
                val res = withContext(
                    kc.scope.coroutineContext,
                    StoreReadTask(kc, null, 1) as suspend CoroutineScope.() -> Any?
                ) as StoreState
                // Only a data state emits a value before the live stream starts; a closed state
                // returns without subscribing to later states.
                if(res is DataState){
                    collector.emit(res.value)
                }else if(res is UninitializedState){
                    ErrorUtils.fail("This is a bug in DataStore. Please file a bug at: " + "https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                    return null
                }else if (res is FailedState){
                    throw res.error
                }else if (res is ClosedState){
                    return Unit
                }

                // Later updates come from the state holder's states flow, chained through three
                // steps and a final step that holds the first result res, then passed to c.k with
                // a StartTask and emitted in full.
                val remove = kc.stateHolder.states
                val chained = ChainedFlow(
                    ChainedFlow(ChainedFlow(StoreTask(kc, null, 1), remove, 0), FlowStepTask(2, null, 0), 2),
                    StateTask(res, null, 1)
                )
                @Suppress("UNCHECKED_CAST")
                val flow = kotlinx.coroutines.flow.c.k(WrappedFlow(chained, 0), StartTask(kc, null)) as Flow<Any?>
                collector.emitAll(flow)
                return Unit
            }

            2->{
                val z: androidx.compose.runtime.z = argument as androidx.compose.runtime.z
                @Suppress("UNCHECKED_CAST")
                val serverBuild = receiver as Flow<Any?>

                val context = savedState as CoroutineContext

                // With an empty context the flow is collected in the current coroutine; otherwise
                // the same collection runs through CollectTask variant 16 inside withContext.
                if (context == EmptyCoroutineContext) {
                    serverBuild.collect(StateCollector(z, 0))
                } else {
                    @Suppress("UNCHECKED_CAST")
                    withContext(context, CollectTask(serverBuild, z, null, 16) as suspend CoroutineScope.() -> Any?)
                }

                return Unit
            }

            3->{
                val listener = argument as GestureProcessor
                @Suppress("UNCHECKED_CAST")
                val scope = receiver as CoroutineScope

               // Loops until the scope is cancelled, passing the density's W0 results for 6 and 1
               // as margin and padding with each event; the finally clears pending however the
               // loop ends.
               try {
                    while (scope.isActive) {
                        val touchDevice = listener.events.receive()
                        val margin = listener.density.W0(androidx.compose.ui.unit.e.f(6f))
                        val padding = listener.density.W0(androidx.compose.ui.unit.e.f(1f))
                        listener.handle(touchDevice, margin, padding)
                    }
                } finally {
                    listener.pending = null
                }

                return Unit
            }
            4->{
                @Suppress("UNCHECKED_CAST")
                val producer = receiver as ProducerScope<Unit>
                val listener = FileChangeListener(argument as File, producer)

                // Watchers are keyed by the canonical path of the file's parent directory, so
                // different spellings of one directory share a single watcher.
                val dirPath = (argument as File).parentFile.canonicalFile.path
                // The shared map and listener list change only under DirectoryWatcher.lock, and
                // startWatching runs only when the list size is exactly 1, that is, when this
                // listener is the first.
                synchronized(DirectoryWatcher.lock){
                    val processor = DirectoryWatcher.watchers.getOrPut(dirPath) { DirectoryWatcher(dirPath) }

                    processor.listeners.add(listener)

                    if (processor.listeners.size == 1) processor.startWatching()
                }
                val registration = WatchRegistration(dirPath, listener, 1)

                // Sends one initial Unit, then awaitClose suspends until the producer closes and
                // runs CloseAction with the registration.
                producer.send(Unit)

                @Suppress("UNCHECKED_CAST")
                producer.awaitClose(CloseAction(registration, 1) as () -> Unit)
                return Unit
            }
            5->{
                val x0: androidx.compose.runtime.x = argument as androidx.compose.runtime.x
                @Suppress("UNCHECKED_CAST")
                val getLocalGameId = receiver as Flow<Long>

                val context = savedState as CoroutineContext

                // Same dispatch as case 2, but with a ValueCollector for Long values and
                // CollectTask variant 25.
                if (context == EmptyCoroutineContext) {
                    getLocalGameId.collect(ValueCollector(
                        x0 as androidx.compose.runtime.x,
                        0,
                    ))
                } else {
                    @Suppress("UNCHECKED_CAST")
                    withContext(context, CollectTask(getLocalGameId, x0, null, 25) as suspend CoroutineScope.() -> Any?)
                }
                return Unit
            }
            6->{
                val coroutineScope:CoroutineScope? = savedState as CoroutineScope?
                val jobTracker = receiver as kotlinx.coroutines.a0

                // r is called on the receiver before the handler runs with the saved scope, which
                // may be null.
                jobTracker.r()

                @Suppress("UNCHECKED_CAST")
                val handlerNode =(argument as suspend (CoroutineScope?) -> Any?)
                handlerNode(coroutineScope)
                return Unit

            }

            7->{
                val opri = receiver as ScopedOperation
                // afterRun sits in finally, so it runs even when beforeRun or execute throws.
                try {
                    opri.beforeRun?.invoke()
                    (argument as OperationRunner).execute(opri)
                }finally {
                    opri.afterRun?.invoke()
                }

                return Unit
            }
            else->{
                val eo =(argument as CommandProcessor)
                @Suppress("UNCHECKED_CAST")
                val scope = receiver as CoroutineScope
                // Same loop as the gesture case: commands are received one at a time while the
                // scope is active, and current is cleared on any exit.
                try{
                    while (scope.isActive){
                        val flo = eo.commands.receive()
                        eo.handle(flo)
                    }
                }finally {
                    eo.current = null
                }
                return Unit
            }
        }
    }
}
