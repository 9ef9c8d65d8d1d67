/*
 * Placement block that positions a child at its aligned offset plus an animated offset and a fixed
 * extra offset. Each call reads the current animation value and records it on the node's tracker.
 * It then works out the alignment within the container, adds the offsets lane by lane, and places
 * placeable with layerBlock.
 */
package unnamed;

import androidx.compose.ui.unit.LayoutDirection;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PlacementAnimationLambda implements Function1 {
   public final AnimatedPlacementNode node;
   public final androidx.compose.animation.core.s offsetAnimation;
   public final long contentSize;
   public final long containerSize;
   public final androidx.compose.ui.layout.z placeable;
   public final long offset;
   public final LayerBlock layerBlock;

   public PlacementAnimationLambda(AnimatedPlacementNode node, androidx.compose.animation.core.s offsetAnimation, long unused,
         long contentSize, long containerSize, androidx.compose.ui.layout.z placeable, long offset, LayerBlock layerBlock) {
      this.node = node;
      this.offsetAnimation = offsetAnimation;
      this.contentSize = contentSize;
      this.containerSize = containerSize;
      this.placeable = placeable;
      this.offset = offset;
      this.layerBlock = layerBlock;
   }

   public final Object invoke(Object value) {
      androidx.compose.ui.layout.z.a scope = (androidx.compose.ui.layout.z.a)value;
      AnimatedPlacementNode node = this.node;
      PlacementTracker tracker = node.tracker;
      androidx.compose.animation.core.s animation = this.offsetAnimation;
      long animatedOffset;
      // Without an animation, the offset falls back to the value from g.b.a() instead of being
      // read.
      if (animation != null) {
         animatedOffset = ((androidx.compose.ui.unit.g)animation.getValue()).a;
      } else {
         animatedOffset = androidx.compose.ui.unit.g.b.a();
      }

      tracker.isActive();
      // targetOffset is always updated, while lastOffset follows it only while the tracker is
      // active.
      tracker.targetOffset = animatedOffset;
      tracker.isActive();
      if (tracker.isActive()) {
         tracker.lastOffset = animatedOffset;
         androidx.compose.ui.unit.g.b.a();
      }

      androidx.compose.ui.b alignment = node.alignment;
      long alignedOffset;
      if (alignment != null) {
         // Alignment is always computed left-to-right here, whatever the actual layout direction.
         LayoutDirection direction = LayoutDirection.Ltr;
         alignedOffset = alignment.a(this.contentSize, this.containerSize, direction);
      } else {
         alignedOffset = androidx.compose.ui.unit.g.b.a();
      }

      long relativeOffset = androidx.compose.ui.unit.g.f(alignedOffset, animatedOffset);
      long extraOffset = this.offset;
      scope.getClass();
      // Adds the packed x (high 32 bits) and y (low 32 bits) components
      long position = androidx.compose.ui.unit.g.b(
            (((long) ((int) (relativeOffset >> 32) + (int) (extraOffset >> 32))) << 32)
            | (((int) (relativeOffset & 0xffffffffL) + (int) (extraOffset & 0xffffffffL)) & 0xffffffffL));
      androidx.compose.ui.layout.z placeable = this.placeable;
      scope.x(placeable);
      // The final position is also combined with placeable.z_2 through g.f, and the float argument
      // is fixed at 0.
      placeable.a1(androidx.compose.ui.unit.g.f(position, placeable.z_2), 0.0F, this.layerBlock);
      return Unit.INSTANCE;
   }
}
