/*
 * Packs many small lambdas into one Function1, with the kind byte choosing the body in invoke.
 * Kinds 0 to 28 cast the argument to the type they expect, then either return a result or act on
 * it and return kotlin.d0.a. Kinds 1, 9, 11, 12, 13, 17 and 27 do nothing beyond that return. Any
 * other kind throws.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class TaggedFunction1 implements Function1 {

    public final byte kind;

    public TaggedFunction1(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0 -> {
                androidx.compose.ui.semantics.f.n((androidx.compose.ui.semantics.g) value,
                        androidx.compose.ui.semantics.d.b.a());
                return kotlin.d0.a; }
            case 1 -> { return kotlin.d0.a; }
            // Kinds 2 to 7 test a single character; a non-Character argument fails the cast with
            // ClassCastException.
            case 2 -> { return ((Character) value) == '-'; }
            case 3 -> { return ((Character) value) == '-'; }
            case 4 -> { char ch = (Character) value; return ch == 'T' || ch == 't'; }
            case 5 -> { return ((Character) value) == ':'; }
            case 6 -> { return ((Character) value) == ':'; }
            // The upper bound ':' is the character right after '9', so exactly '0' to '9' pass.
            case 7 -> { char ch = (Character) value; return '0' <= ch && ch < ':'; }
            // Adds five named entries to the builder, backed by JsonElementFactory kinds 3 to 7 in
            // the order listed.
            case 8 -> {
                JsonBuilder builder = (JsonBuilder) value;
                builder.getClass();
                JsonElementFactory primitiveFactory = new JsonElementFactory((byte) 3);
                JsonBuilder.addElement(builder, "JsonPrimitive", new JsonDslBuilder(primitiveFactory));
                JsonElementFactory nullFactory = new JsonElementFactory((byte) 4);
                JsonBuilder.addElement(builder, "JsonNull", new JsonDslBuilder(nullFactory));
                JsonElementFactory literalFactory = new JsonElementFactory((byte) 5);
                JsonBuilder.addElement(builder, "JsonLiteral", new JsonDslBuilder(literalFactory));
                JsonElementFactory objectFactory = new JsonElementFactory((byte) 6);
                JsonBuilder.addElement(builder, "JsonObject", new JsonDslBuilder(objectFactory));
                JsonElementFactory arrayFactory = new JsonElementFactory((byte) 7);
                JsonBuilder.addElement(builder, "JsonArray", new JsonDslBuilder(arrayFactory));
                return kotlin.d0.a; }
            case 9 -> { return kotlin.d0.a; }
            case 10 -> {
                // Only the first two entries are read, as ints, so a shorter list throws
                // IndexOutOfBoundsException.
                List list = (List) value;
                return new androidx.compose.foundation.lazy.f(((Number) list.get(0)).intValue(),
                        ((Number) list.get(1)).intValue()); }
            case 11 -> { return kotlin.d0.a; }
            case 12 -> { return kotlin.d0.a; }
            case 13 -> { return kotlin.d0.a; }
            case 14 -> {
                ContextHolder holder = (ContextHolder) value;
                ActivityComposeUtils activityComposeUtils = androidx.activity.compose.d.a;
                androidx.compose.runtime.a0<Context> contextLocal = androidx.compose.ui.platform.a.b();
                holder.getClass();
                Context context = (Context) CompositionUtils.currentValueOf(holder, contextLocal);
                // Unwraps ContextWrapper layers until an Activity appears. An Activity is itself a
                // ContextWrapper, so it is returned on sight, and a chain ending in a non-wrapper
                // Context yields null.
                while (context instanceof ContextWrapper) {
                    if (context instanceof Activity) {
                        return (Activity) context;
                    }
                    context = ((ContextWrapper) context).getBaseContext();
                }
                return (Activity) null;
            }
            case 15 -> {
                ModifierNode node = (ModifierNode) value;
                if (node.isAttached()) {
                    MeasureNodeEvent event = node.target;
                    // Nothing happens for a detached node or a released target.
                    if (!event.isReleased) {
                        Function1 function = node.layerSource.getLayerBlock();
                        // An explicit layer takes precedence: only invalidation is done, and the
                        // stored density, direction and block are left unchanged.
                        if (node.layerSource.getExplicitLayer() != null) {
                            event.invalidateLayer();
                        } else if (function == null) {
                            event.layerDensity = null;
                            event.layerLayoutDirection = null;
                            event.layerBlock = null;
                            event.invalidateLayer();
                        } else {
                            // With a block, the cached density and direction are cleared and
                            // placeAt runs with a fixed packed position. The block is stored only
                            // after that call.
                            event.layerDensity = null;
                            event.layerLayoutDirection = null;
                            androidx.compose.ui.unit.g.b.getClass();
                            event.placeAt(node, androidx.compose.ui.unit.g.b(9223372034707292159L),
                                    androidx.compose.ui.unit.j.b.a());
                            event.layerBlock = function;
                        }
                    }
                }
                return kotlin.d0.a; }
            case 16 -> {
                ModifierNode node = (ModifierNode) value;
                if (node.isAttached()) {
                    // Coordinates are forwarded only when the node is attached and has recorded
                    // some.
                    androidx.compose.ui.layout.c0 placeable = node.lastCoordinates;
                    if (placeable != null) {
                        node.target.onCoordinatesChanged(placeable);
                    }
                }
                return kotlin.d0.a; }
            case 17 -> { return kotlin.d0.a; }
            case 18 -> {
                PositionRequest request = (PositionRequest) value;
                // The upper 32 bits of anchorBounds.c() are compared with half the upper 32 bits
                // of windowSize. For example, 1080 there gives a threshold of 540, and a value of
                // 300 picks the left-half candidate.
                AnchoredHorizontalPosition anchored =
                        (int) (request.anchorBounds.c() >> 32) < (int) (request.windowSize >> 32) / 2
                                ? PositionCandidates.leftHalfPosition
                                : PositionCandidates.rightHalfPosition;
                List list = kotlin.collections.j.j(new HorizontalPosition[]{
                        PositionCandidates.horizontalPrimary, PositionCandidates.horizontalSecondary, anchored});
                androidx.compose.ui.unit.h anchorBounds = request.anchorBounds;
                long windowSize = request.windowSize;
                int popupWidth = (int) (request.popupSize >> 32);
                androidx.compose.ui.unit.l layoutDirection = request.layoutDirection;
                // Candidates are evaluated in list order (primary, secondary, then the anchored
                // one), and the result keeps that order.
                PositionList positions = new PositionList(list.size());
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    positions.add(((HorizontalPosition) list.get(i)).position(anchorBounds, windowSize, popupWidth,
                            layoutDirection));
                }
                return positions; }
            case 19 -> {
                PositionRequest request = (PositionRequest) value;
                // Mirrors kind 18, using the lower 32 bits, four candidates and no layout
                // direction.
                int anchorY = (int) (request.anchorBounds.c() & 0xffffffffL);
                long windowSize = request.windowSize;
                AnchoredVerticalPosition anchored = anchorY < (int) (windowSize & 0xffffffffL) / 2
                        ? PositionCandidates.topHalfPosition
                        : PositionCandidates.bottomHalfPosition;
                List list = kotlin.collections.j.j(new VerticalPosition[]{
                        PositionCandidates.verticalPrimary, PositionCandidates.verticalSecondary,
                        PositionCandidates.verticalTertiary, anchored});
                androidx.compose.ui.unit.h anchorBounds = request.anchorBounds;
                int popupHeight = (int) (request.popupSize & 0xffffffffL);
                PositionList positions = new PositionList(list.size());
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    positions.add(((VerticalPosition) list.get(i)).position(anchorBounds, windowSize, popupHeight));
                }
                return positions; }
            case 20 -> { return Boolean.TRUE; }
            case 21 -> {
                androidx.compose.ui.semantics.f.r((androidx.compose.ui.semantics.g) value);
                return kotlin.d0.a; }
            case 22 -> {
                androidx.compose.ui.semantics.g config = (androidx.compose.ui.semantics.g) value;
                kotlin.reflect.e[] properties = androidx.compose.ui.semantics.f.a;
                JsonKey key = SemanticsKeys.flagKey;
                kotlin.d0 unit = kotlin.d0.a;
                config.d(key, unit);
                return unit; }
            case 23 -> {
                Interval interval = (Interval) value;
                // Formats a half-open interval; start 2 and end 5 give "[2, 5)".
                return ExceptionsKt.concat("[", interval.start, ", ", interval.end, ")"); }
            case 24 -> {
                Action callback = ((CallbackHolder) value).callback;
                // A holder without a callback is a no-op.
                if (callback != null) {
                    callback.invoke();
                }
                return kotlin.d0.a; }
            case 25 -> {
                LayoutNode node = (LayoutNode) value;
                ErrorHandler errorHandler = node.errorHandler;
                // refresh runs only for attached nodes, and any failure is handed to the node's
                // errorHandler.
                try {
                    if (node.isAttached()) {
                        node.refresh(true);
                    }
                } catch (Throwable e) {
                    errorHandler.handle(e);
                    throw null;
                }
                return kotlin.d0.a; }
            case 26 -> {
                ProxyHolder proxy = ((LayoutNode) value).proxy;
                if (proxy != null) {
                    ((OwnerHolder) proxy).invalidate();
                }
                return kotlin.d0.a; }
            case 27 -> { return kotlin.d0.a; }
            case 28 -> {
                NodeCoordinator coordinator = (NodeCoordinator) value;
                // Measurements are invalidated only while the coordinator is attached.
                if (coordinator.isAttached()) {
                    coordinator.node.invalidateMeasurements();
                }
                return kotlin.d0.a; }
            // Kinds outside 0 to 28 reach this branch.
            default -> { throw ExceptionsKt.throwUninitializedPropertyAccessException(value); }
        }
    }

}
