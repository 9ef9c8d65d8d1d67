/*
 * On detach, hands its hosted entry back to its host for reuse and clears its pending state,
 * bounds, origin, radius and interactions.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class TrackedNode extends InteractionNodeBase implements DrawableNode {
   public NodeHost owner;
   public HostedEntry entry;

   @Override
   public final void onDetach() {
      // With no host, only the local reset below runs.
      NodeHost host = this.owner;
      if (host != null) {
         this.entry = null;
         NodeUtils.invalidateNode(this);
         BidirectionalMap registry = host.registry;
         // The entry is found by node, reset, and removed from both directions of the registry
         // before it goes onto freeEntries.
         HostedEntry current = (HostedEntry)((LinkedHashMap)registry.byNode).get(this);
         if (current != null) {
            current.reset();
            LinkedHashMap byNode = (LinkedHashMap)registry.byNode;
            HostedEntry mapped = (HostedEntry)byNode.get(this);
            if (mapped != null) {
               ((LinkedHashMap)registry.byEntry).remove(mapped);
            }

            byNode.remove(this);
            host.freeEntries.add(current);
         }
      }

      this.pendingState = null;
      this.hasBounds = false;
      this.origin = androidx.compose.ui.geometry.d.a(0L);
      this.radius = 0.0F;
      this.pendingInteractions.clear();
   }

   public TrackedNode(androidx.compose.foundation.interaction.a interactions, IndicationSettings settings) {
      super(interactions, settings);
   }
}
