/*
 * Stores the arguments of one call into androidx.compose.material3.l and replays that call when
 * invoked with a composer, so the same call can be run again later. kind 0 selects l.b and every
 * other kind selects l.a. Both receive the same modifier, spacing, offset and count.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public final class ComposableSlotLambda implements Function2 {
    /**
     * Only 0 is singled out; any other byte takes the default branch.
     */
    public final byte kind;
    public final androidx.compose.ui.g modifier;
    public final float spacing;
    public final long offset;
    public final int flags;
    public final int count;

    public ComposableSlotLambda(androidx.compose.ui.g modifier, float spacing, long offset, int flags, int count, byte kind) {
        this.kind = kind;
        this.modifier = modifier;
        this.spacing = spacing;
        this.offset = offset;
        this.flags = flags;
        this.count = count;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        switch (kind) {
            case 0:
                {
                    androidx.compose.runtime.g composer = (androidx.compose.runtime.g) o;
                    ((Integer) o1).intValue();
                    // The Integer argument is cast but its value is ignored; flags has bit 0
                    // forced on and passes through c0.a before use.
                    int updated = androidx.compose.runtime.c0.a(flags | 1);
                    androidx.compose.material3.l.b(modifier, spacing, offset, composer, updated, count);
                    return kotlin.d0.a;
                }
            default:
                {
                    androidx.compose.runtime.g composer = (androidx.compose.runtime.g) o;
                    ((Integer) o1).intValue();
                    int updated = androidx.compose.runtime.c0.a(flags | 1);
                    androidx.compose.material3.l.a(modifier, spacing, offset, composer, updated, count);
                    return kotlin.d0.a;
                }
        }
    }
}
