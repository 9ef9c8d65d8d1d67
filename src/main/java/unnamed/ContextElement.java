/*
 * Coroutine context element interface whose key defaults to ContextElementKey.INSTANCE;
 * implementers supply process, which takes a block and a continuation.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public interface ContextElement extends kotlin.coroutines.CoroutineContext.Element {

	@Override
	default kotlin.coroutines.CoroutineContext.Key getKey() {
		return ContextElementKey.INSTANCE;
	}

	Object process(Function1 block, kotlin.coroutines.Continuation continuation);
}
