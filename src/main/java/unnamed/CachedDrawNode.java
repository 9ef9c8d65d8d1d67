/*
 * Caches the result of a draw-building lambda and replays it on each draw until something it
 * depends on changes. draw runs the builder once under ReadObservation, requires it to leave a
 * result in the shared DrawCacheHolder, then invokes that result with the DrawScope. Changes to
 * density, layout direction, measure result or observed reads, and a node reset, all call
 * resetDrawState. That method drops the cache and invalidates drawing, so the next draw rebuilds
 * it. Density and layout direction are read from the owning layout node.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class CachedDrawNode
extends DrawNodeBase
implements DrawModifierNode,
LayoutAwareModifierNode,
DensityAwareModifierNode {
    public final DrawCacheHolder drawHolder;
    public Function1 onDraw;
    public boolean drawn;

    public CachedDrawNode(DrawCacheHolder drawCacheHolder, Function1 function1) {
        this.drawHolder = drawCacheHolder;
        this.onDraw = function1;
        // The holder keeps a back-reference to this node, and the two share the cached result.
        drawCacheHolder.node = this;
    }

    /**
     * Clearing drawn forces the rebuild, and nulling the result as well keeps a stale one from
     * being replayed.
     */
    public final void resetDrawState() {
        this.drawn = false;
        this.drawHolder.result = null;
        DrawInvalidation.invalidateDraw(this);
    }

    @Override
    public final androidx.compose.ui.unit.c getDensity() {
        return NodeRequirements.requireLayoutNode(this).density;
    }

    @Override
    public final void draw(DrawScope drawScope) {
        // The draw result is built once under read observation and reused until reset.
        if (!this.drawn) {
            // The result is cleared first, so the null check below catches a builder that ran
            // without producing a result instead of finding an old one.
            this.drawHolder.result = null;
            ReadObservation.observeReads(this, new DispatchingLambda(this, this.drawHolder, (byte) 10));
            if (this.drawHolder.result != null) {
                this.drawn = true;
            } else {
                throw LayoutNodeUtils.illegalState("DrawResult not defined, did you forget to call onDraw?");
            }
        }
        // result.target holds the Function1 that does the drawing against drawScope.
        TaggedDelegate result = this.drawHolder.result;
        ((Function1) result.target).invoke(drawScope);
    }

    @Override
    public final long getSize() {
        return androidx.compose.ui.unit.k.a(NodeRequirements.requireCoordinator(this, 4).size);
    }

    @Override
    public final void onAttach() {
    }

    @Override
    public final void onReset() {
        this.resetDrawState();
    }

    @Override
    public final androidx.compose.ui.unit.l getLayoutDirection() {
        return NodeRequirements.requireLayoutNode(this).layoutDirection;
    }

    @Override
    public final void onDensityChange() {
        this.resetDrawState();
    }

    @Override
    public final void onLayoutDirectionChange() {
        this.resetDrawState();
    }

    @Override
    public final void onMeasureResultChanged() {
        this.resetDrawState();
    }

    @Override
    public final void onObservedReadsChanged() {
        this.resetDrawState();
    }
}
