/*
 * Defines a bounds element with one shared instance built from 0, 0 and 3, whose layoutChildren
 * ignores every argument except the composer, which it advances once.
 */
package unnamed;

public final class DefaultContentLayout extends BaseBoundsElement
{
    public static final DefaultContentLayout instance;

    static {
        instance = new DefaultContentLayout(0, 0, 3);
    }

    public DefaultContentLayout(final int first, final int second, final int third) {
        super(first, second, third);
    }

    @Override
    public final void layoutChildren(final OperationArgs operationArgs, final androidx.compose.runtime.a applier, final SlotComposer composer, final SideEffectQueue sideEffectQueue, final OpScope opScope) {
        composer.advance();
    }
}
