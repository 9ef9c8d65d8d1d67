/*
 * Coroutine context element that links nested update calls through parent, so a nested call can
 * detect that it runs inside an update on the same owner. The standard CoroutineContext operations
 * delegate to kotlin.coroutines.f, and the element is stored under UpdateDataContextKey.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public final class UpdateDataContext implements kotlin.coroutines.CoroutineContext.Element {

	public UpdateDataContext(UpdateDataContext parent, RetryingFetcher owner) {

		this.parent = parent;
		this.owner = owner;
	}

	@Override
	public final Object fold(Object obj, Function2 function) {
		return kotlin.coroutines.f.a(this, obj, function);
	}

	public final void checkNestedUpdate(RetryingFetcher kc) {


		// Walks from this context up the parent chain; if any link has the same owner by identity,
		// it reports through ErrorReporter.fail, and reaching the root without a match returns
		// normally.
		if (this.owner != kc) {
            UpdateDataContext parent = this.parent;
            if (parent != null) {
                parent.checkNestedUpdate(kc);
                return;
            }
            return;
        }
		ErrorReporter.fail("Calling updateData inside updateData on the same DataStore instance is not supported\nsince updates made in the parent updateData call will not be visible to the nested\nupdateData call. See https://issuetracker.google.com/issues/241760537 for details.");
	}

	@Override
	public final kotlin.coroutines.CoroutineContext.Element get(kotlin.coroutines.CoroutineContext.Key key) {
		return kotlin.coroutines.f.b(this, key);
	}

	@Override
	public final kotlin.coroutines.CoroutineContext.Key getKey() {
		// All instances share this key, so a context holds at most one such element; a nested one
		// replaces its parent in the context while keeping the link through parent.
		return UpdateDataContextKey.INSTANCE;
	}

	@Override
	public final kotlin.coroutines.CoroutineContext minusKey(kotlin.coroutines.CoroutineContext.Key key) {
		return kotlin.coroutines.f.c(this, key);
	}

	@Override
	public final kotlin.coroutines.CoroutineContext plus(kotlin.coroutines.CoroutineContext context) {
		return kotlin.coroutines.f.d(this, context);
	}

	public final UpdateDataContext parent;
	public final RetryingFetcher owner;
}
