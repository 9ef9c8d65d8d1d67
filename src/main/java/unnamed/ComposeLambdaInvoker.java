/*
 * Runs one of two composable functions again for the Compose runtime, chosen by kind. Kind 0 calls
 * PageContent.show and any other kind calls ContentSlot.show. Both get the stored content and
 * lambda holder plus the composer given to invoke.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public final class ComposeLambdaInvoker implements Function2 {

    public final androidx.compose.runtime.internal.a lambdaHolder;
    public final int changed;
    public final byte kind;
    public final PageWorker content;

    public ComposeLambdaInvoker(final PageWorker content, final androidx
            .compose.runtime.internal.a lambdaHolder, final int changed, byte kind) {
        this.kind = kind;
        this.content = content;
        this.lambdaHolder = lambdaHolder;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object n) {
        androidx.compose.runtime.g composerValue = (androidx.compose.runtime.g) composer;
        ((Integer) n).getClass();
        // The second argument is only dereferenced, so a null throws; its value is not used.
        final byte k = this.kind;
        switch (k) {
            case 0: {
                // The stored changed value has its lowest bit forced on and goes through c0.a
                // before it is passed on.
                PageContent.show(this.content, this.lambdaHolder, composerValue, androidx.compose.runtime.c0.a(this
                        .changed | 1));
                return kotlin.Unit.INSTANCE;
            }

            default: {
                ContentSlot.show(this.content, this.lambdaHolder, composerValue, androidx.compose.runtime.c0.a(this.changed | 1));
                return kotlin.Unit.INSTANCE;
            }
        }

    }
}
