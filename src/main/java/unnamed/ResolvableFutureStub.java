/*
 * Concrete subclass that lets AbstractResolvableFuture be created, with no added members.
 */
package unnamed;

import androidx.concurrent.futures.AbstractResolvableFuture;

public final class ResolvableFutureStub extends AbstractResolvableFuture {
}
