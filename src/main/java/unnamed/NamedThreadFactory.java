/*
 * Creates threads carrying the configured name. Mode 0 also sets each thread's priority to 10,
 * while any other mode keeps the default priority.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final byte mode;
    public final String name;

    public NamedThreadFactory(String name, byte mode) {
        this.mode = mode;
        this.name = name;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        byte mode = this.mode;
        String name = this.name;
        switch (mode) {
            case 0:
                Thread thread = new Thread(runnable, name);
                // 10 equals Thread.MAX_PRIORITY.
                thread.setPriority(10);
                return thread;
            case 1:
                return new Thread(runnable, name);
            default:
                return new Thread(runnable, name);
        }
    }
}
