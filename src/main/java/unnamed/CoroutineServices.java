/*
 * Finds the kotlinx.coroutines.k implementations registered for ServiceLoader when the class
 * initializes. It wraps the lazy iterator in a sequence and stores the result of
 * kotlin.sequences.c.h as the shared services list.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

public abstract class CoroutineServices
{
    public static final List services;

    static {
        final Iterator iterator = ServiceLoader.load(kotlinx.coroutines.k.class, kotlinx.coroutines.k.class.getClassLoader()).iterator();
        final IteratorSource source = new IteratorSource(iterator, (byte) 3);
        services = kotlin.sequences.c.h(new SequenceWrapper(source));
    }
}
