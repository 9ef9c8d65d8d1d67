/*
 * Exception handler registered under whatever context key its constructor receives.
 * handleException has an empty body, so neither the context nor the exception is read.
 */
package unnamed;

/**
 * Exception handler that ignores uncaught exceptions.
 */
public final class CoroutineExceptionLogger extends kotlin.coroutines.AbstractCoroutineContextElement
		implements kotlinx.coroutines.CoroutineExceptionHandler {
	public CoroutineExceptionLogger(kotlin.coroutines.CoroutineContext.Key key) {
		super(key);
	}

	@Override
	public final void handleException(kotlin.coroutines.CoroutineContext context, Throwable exception) {
	}
}
