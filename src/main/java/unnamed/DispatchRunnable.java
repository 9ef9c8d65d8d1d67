/*
 * Defers handing a long value and a boolean to a callback reached through an EventTarget. kind
 * picks the route: 0 treats the target as a DirectEventTarget and uses its host's callback, and
 * any other kind treats it as a WrappedEventTarget and uses its delegate's callback. A target of
 * the wrong type throws ClassCastException.
 */
package unnamed;

public final class DispatchRunnable implements java.lang.Runnable {
    public final byte kind;
    public final EventTarget target;
    public final long value;
    public final boolean flag;

    public DispatchRunnable(EventTarget currentPlaybackPositionUs, long mask, boolean z, byte b) {
        this.kind = b;
        this.target = currentPlaybackPositionUs;
        this.value = mask;
        this.flag = z;
    }

    @Override
    public final void run() {
        byte b = this.kind;
        boolean bitLength = this.flag;
        long mask = this.value;
        EventTarget currentPlaybackPositionUs = this.target;
        // kind selects how the target reaches its callback
        switch (b) {
            case 0: {
                ((DirectEventTarget) currentPlaybackPositionUs).host.callback.deliver(mask, bitLength);
                break;
            }
            default: {
                ((EventDelegate) ((WrappedEventTarget) currentPlaybackPositionUs).delegate).callback.deliver(mask, bitLength);
                break;
            }
        }
    }
}
