/*
 * On run, forwards key and payload to the host's dispatcher, so host must be set before run is
 * called.
 */
package unnamed;

public final class DeferredCallRunnable implements Runnable {
    public CallHost host;

    public String key;

    public Payload payload;

    @Override
    public final void run() {
        host.dispatcher.dispatch(key, payload);
    }
}
