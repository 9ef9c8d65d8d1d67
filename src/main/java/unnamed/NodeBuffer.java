/*
 * Queues BaseBoundsElement nodes, each reserving int and object slots, then applies them in order
 * and empties itself. addNode grows the arrays as needed and adds each node's width and height to
 * intCount and objectCount. applyNodes runs each node's layoutChildren with one shared
 * OperationArgs whose offsets step past each node's slots, then calls clear.
 */
package unnamed;

public final class NodeBuffer extends OperationListBase {
   public int intCount;
   public int objectCount;
   public int size;
   public BaseBoundsElement[] nodes;
   public int[] intValues;
   public Object[] objectValues;

   public NodeBuffer() {
      super();
      this.nodes = new BaseBoundsElement[16];
      this.intValues = new int[16];
      this.objectValues = new Object[16];
   }

   public final void clear() {
      this.size = 0;
      this.intCount = 0;
      // This call is passed objectCount while it still holds the old count, so the count is set to
      // zero only afterwards.
      kotlin.collections.f.i0(this.objectValues, (Object)null, 0, this.objectCount);
      this.objectCount = 0;
   }

   public final void applyNodes(final androidx.compose.runtime.a applier, final SlotTableEditor editor, final SideEffectQueue effects, final OpScope scope) {
      if (this.size != 0) {
         final OperationArgs args = new OperationArgs(this);
         final NodeBuffer buffer = (NodeBuffer)args.buffer;

         // args.index is read back after each node, so a node that moves it changes which node
         // runs next; the loop stops once the index reaches size.
         while (true) {
            BaseBoundsElement node = buffer.nodes[args.index];
            OverlayNode overlay = node.createOverlay(args);

            try {
               node.layoutChildren(args, applier, editor, effects, scope);
            } catch (Throwable error) {
               if (scope != null) {
                  ExceptionAnnotator.attach(error, new DiagnosticLambda(overlay, editor, scope, (byte)10));
               }

               throw error;
            }

            int index = args.index;
            int count = buffer.size;
            if (index >= count) {
               break;
            }

            BaseBoundsElement current = buffer.nodes[index];
            // Offsets move past the slots this node reserved: widths 2 then 3 put the second node
            // at intOffset 2 and the third at 5.
            args.intOffset += current.width;
            args.objectOffset += current.height;
            index++;
            args.index = index;
            if (index >= count) {
               break;
            }
         }
      }

      this.clear();
   }

   public final boolean isEmpty() {
      boolean empty;
      if (this.size == 0) {
         empty = true;
      } else {
         empty = false;
      }

      return empty;
   }

   public final void addNode(final BaseBoundsElement node) {
      final int currentSize = this.size;
      // The node array grows only when it is full, by an amount computed from the current size and
      // 1024, and keeps the existing entries.
      if (currentSize == this.nodes.length) {
         int growth = kotlin.ranges.g.j(currentSize, 1024);
         int copiedSize = this.size;
         final BaseBoundsElement[] grownNodes = new BaseBoundsElement[growth + copiedSize];
         System.arraycopy(this.nodes, 0, grownNodes, 0, copiedSize);
         this.nodes = grownNodes;
      }

      final int addedObjects = node.height;
      final int requiredInts = this.intCount + node.width;
      final int intCapacity = this.intValues.length;
      // For example, intCount 14 plus a node of width 3 needs 17 slots, more than the initial 16,
      // so intValues is reallocated and its 16 values are copied over.
      if (requiredInts > intCapacity) {
         final int[] grownInts = new int[kotlin.ranges.g.e(kotlin.ranges.g.j(intCapacity, 1024) + intCapacity, requiredInts)];
         kotlin.collections.f.M0(0, 0, intCapacity, this.intValues, grownInts);
         this.intValues = grownInts;
      }

      final int requiredObjects = this.objectCount + addedObjects;
      final int objectCapacity = this.objectValues.length;
      if (requiredObjects > objectCapacity) {
         final Object[] grownObjects = new Object[kotlin.ranges.g.e(kotlin.ranges.g.j(objectCapacity, 1024) + objectCapacity, requiredObjects)];
         System.arraycopy(this.objectValues, 0, grownObjects, 0, objectCapacity);
         this.objectValues = grownObjects;
      }

      // Only the node is stored here; its int and object slots are reserved by the count
      // increments and not written.
      this.nodes[this.size++] = node;
      this.intCount += node.width;
      this.objectCount += addedObjects;
   }
}
