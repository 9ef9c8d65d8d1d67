/*
 * Coroutine context element with a shared default key and a mutable completed flag that starts
 * false.
 */
package unnamed;

public final class SuspendContextElement extends kotlin.coroutines.AbstractCoroutineContextElement {
	public static final ElementKey defaultKey = new ElementKey();
	public boolean completed;

	public SuspendContextElement(kotlin.coroutines.CoroutineContext.Key key) {
		super(key);
	}
}
