/*
 * Growable ring of ints, where head and tail index a power-of-two array and mask, always length
 * minus one, wraps them.
 */
package unnamed;

public final class IntRingBuffer {
    public int head;
    public int tail;
    public int mask = 7;
    public int[] elements = new int[8];

    public final void addLast(int n) {
        int doubled;
        int capacity;
        this.elements[this.tail] = n;
        this.tail = n = this.tail + 1 & this.mask;
        // Full: double the capacity and unwrap the contents to start at index 0.
        if (n == (capacity = this.head)) {
            // The ring grows the moment it fills, so head equal to tail otherwise means empty. For
            // example, with length 8 and head 3, the tail wraps to 3. Elements 3 to 7 move to 0 to
            // 4 and elements 0 to 2 move to 5 to 7, giving head 0, tail 8 and mask 15.
            capacity = this.elements.length;
            n = capacity - n;
            doubled = capacity << 1;
            int[] grown = new int[doubled];
            System.arraycopy(this.elements, this.head, grown, 0, n);
            System.arraycopy(this.elements, 0, grown, n, this.head);
            this.elements = grown;
            this.head = 0;
            this.tail = capacity;
            this.mask = doubled - 1;
        }
    }
}
