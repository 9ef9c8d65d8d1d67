/*
 * Completion node that passes a throwable to its handler at most once. It does this with an Unsafe
 * compare-and-swap on a volatile int flag, whose field offset is looked up once when the class
 * loads.
 */
package unnamed;

public final class InvokeOnceHandler extends CompletionHandlerNode {
    public static final long INVOKED_OFFSET;

    public final ThrowableHandler handler;
    private volatile int _invoked$volatile;

    static {
        try {
            INVOKED_OFFSET = UnsafeHolder.UNSAFE.objectFieldOffset(InvokeOnceHandler.class.getDeclaredField("_invoked$volatile"));
        } catch (Throwable th) {
            // Any reflection failure is rethrown unchecked, which aborts class initialisation.
            throw rethrow(th);
        }
    }

    public InvokeOnceHandler(ThrowableHandler handler) {
        this.handler = handler;
    }

    @Override
    public final boolean isOnCancelling() {
        return true;
    }

    @Override
    public final void invoke(Throwable th) {
        // Only the first caller flips the flag and runs the handler
        if (UnsafeHolder.UNSAFE.compareAndSwapInt(this, INVOKED_OFFSET, 0, 1)) {
            this.handler.invoke(th);
        }
    }

    /**
     * Casting to the inferred type T lets a checked throwable escape without a throws clause; the
     * return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
