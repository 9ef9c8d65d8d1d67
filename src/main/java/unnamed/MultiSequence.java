/*
 * Adapts several kinds of source to a Kotlin Sequence, choosing the kind when iterator() is
 * called. Kind 0 iterates an Iterable and kind 1 reads through LineIterator. Kind 2 builds an
 * iterator from a Function2 via kotlin.sequences.c.j. Kind 3 returns the stored Iterator itself,
 * and any other kind walks a ViewGroup's children.
 */
package unnamed;

import android.view.ViewGroup;

import java.io.BufferedReader;
import java.util.Iterator;

import kotlin.jvm.functions.Function2;

public final class MultiSequence implements kotlin.sequences.Sequence {
    public final byte kind;

    public final Object source;

    public MultiSequence(Object source, byte kind) {
        this.kind = kind;
        this.source = source;
    }

    /**
     * Fixes kind 1 and throws on a null reader before storing it.
     */
    public MultiSequence(BufferedReader sequence) {
        this.kind = 1;
        sequence.getClass();
        this.source = sequence;
    }

    @Override
    public final Iterator iterator() {
        final byte k = this.kind;
        final Object src = this.source;
        switch (k) {
            case 0:
                return ((Iterable) src).iterator();

            case 1:
                return new LineIterator(this);

            case 2:
                return kotlin.sequences.c.j((Function2) src);

            case 3:
                // The same Iterator object comes back on every call, so a second pass continues
                // where the first stopped.
                return (Iterator) src;

            default:
                ViewGroup viewGroup = (ViewGroup) src;
                viewGroup.getClass();
                return new ChildViewIterator(viewGroup);
        }
    }
}
