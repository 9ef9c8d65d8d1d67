/*
 * Base runnable with a helper that rethrows any throwable, checked ones included, without
 * declaring it.
 */
package unnamed;

public abstract class SafeRunnable {

    public abstract void run();

    public void throwUnchecked(Throwable throwable) {
        SafeRunnable.<RuntimeException>sneakyThrow(throwable);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased at runtime, so the original throwable leaves unchanged; this
        // method never returns normally.
        throw (T) throwable;
    }

}
