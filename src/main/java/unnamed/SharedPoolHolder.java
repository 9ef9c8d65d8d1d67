/*
 * obtainList returns the ObjectVector held in the POOL slot. A call that finds the slot empty
 * creates an empty list and stores it, so later calls reuse that list.
 */
package unnamed;

public abstract class SharedPoolHolder {
   public static final ValueSlot POOL = new ValueSlot((byte)29);


   public static final ObjectVector obtainList() {
      ValueSlot slot = POOL;
      ObjectVector current = (ObjectVector)slot.getValue();
      ObjectVector list = current;
      if(current == null) {
         list = new ObjectVector(new PoolEntry[0]);
         slot.setValue(list);
      }

      return list;
   }
}
