/*
 * Maps keys, null included, to Int values by open addressing over a control table with one byte
 * per slot, packed eight to a Long: 0x80 empty, 0xFE deleted, 0xFF sentinel, and a 7-bit hash tag
 * for a full slot. findIndex both looks up and reserves. When the key is absent it writes the tag
 * and returns the slot inverted, and putEntry relies on this to store key and value. When
 * growthLeft runs out, findIndex rehashes in place or calls allocate for a larger table and
 * reinserts, using findInsertSlot to choose slots. eraseSlot leaves tombstones that later probes
 * step past.
 */
package unnamed

class ObjectIntMap(capacity: Int) : ControlTableBase() {
    /**
     * Empty slots that may still be claimed before findIndex must rehash or grow. It is reset to
     * TableSizes.growthLimit minus size, falls only when an empty (not deleted) slot is used, and
     * eraseSlot leaves it unchanged.
     */
    @JvmField
    var growthLeft: Int = 0

    /**
     * Starts from the shared empty arrays and rejects a negative capacity before allocate replaces
     * control, keys and values.
     */
    init {
        control = TableSizes.emptyControl
        keys = EmptyKeys.keys
        values = EmptyValues.values
        if (capacity < 0) {
            Preconditions.throwIllegalArgument("Capacity must be a positive value.")
        }
        allocate(TableSizes.expectedCapacity(capacity))
    }

    constructor() : this(6)

    fun clear(): Unit {
        size = 0
        if (control !== TableSizes.emptyControl) {
            // mark every slot empty (0x80), then restore the sentinel byte (0xFF)
            control.fill(-0x7f7f7f7f7f7f7f80L)
            val table = control
            val mask = capacityMask
            // The sentinel is the byte just past the last slot: with capacityMask 15 it is byte
            // 15, in long 1 at shift 56.
            val sentinelSlot = mask shr 3
            val sentinel = 0xFFL shl ((mask and 7) shl 3)
            table[sentinelSlot] = (table[sentinelSlot] and sentinel.inv()) or sentinel
        }
        keys.fill(null, 0, capacityMask)
        // size is 0 here, so the full growth limit becomes available again.
        growthLeft = TableSizes.growthLimit(capacityMask) - size
    }

    /**
     * Returns the first empty or deleted slot on hash1's probe sequence without looking at keys,
     * so callers use it only when the key is known to be absent.
     */
    fun findInsertSlot(hash1: Int): Int {
        val mask = capacityMask
        var index = hash1 and mask
        var probeOffset = 0

        while (true) {
            val table = control
            val slot = index shr 3
            val shift = (index and 7) shl 3
            // read the 8 control bytes starting at index, spanning two longs if needed
            val group = (table[slot] ushr shift) or
                ((table[slot + 1] shl (64 - shift)) and ((-shift.toLong()) shr 63))
            // A byte is flagged when its high bit is set and its lowest bit is clear, so 0x80 and
            // 0xFE match while full tags and the 0xFF sentinel do not.
            val emptyOrDeleted = group and (group.inv() shl 7) and -0x7f7f7f7f7f7f7f80L
            if (emptyOrDeleted != 0L) {
                // Trailing zero bits divided by 8 give the byte offset of the first hit, and
                // masking wraps the result past the end.
                return (index + (emptyOrDeleted.countTrailingZeroBits() shr 3)) and mask
            }

            // The step grows by 8 on each miss: with mask 31 and start 5, the groups begin at 5,
            // 13, 29, then 21.
            probeOffset += 8
            index = (index + probeOffset) and mask
        }
    }

    /**
     * Returns the key's slot if present. Otherwise it claims a slot, writes the tag, increments
     * size and returns the slot inverted, so a negative result tells the caller to fill keys and
     * values.
     */
    fun findIndex(key: Any?): Int {
        // A null key hashes as 0. hash1 picks where probing starts, and hash2 (the low 7 bits) is
        // the tag stored in a full slot, so its high bit is always clear.
        val hashCode = (key?.hashCode() ?: 0) * -862048943
        val hash = hashCode xor (hashCode shl 16)
        val hash1 = hash ushr 7
        val hash2 = hash and 0x7f
        val mask = capacityMask
        var index = hash1 and mask
        var probeOffset = 0

        while (true) {
            val table = control
            val slot = index shr 3
            val shift = (index and 7) shl 3
            val group = (table[slot] ushr shift) or
                ((table[slot + 1] shl (64 - shift)) and ((-shift.toLong()) shr 63))
            val tag = hash2.toLong()
            // Bytes equal to the tag become zero after the xor and are flagged next. Each flag is
            // only a candidate confirmed by comparing keys, and clearing the lowest set bit moves
            // on to the next one.
            val tagBytes = group xor (tag * 0x0101010101010101L)
            var matches = (tagBytes - 0x0101010101010101L) and tagBytes.inv() and -0x7f7f7f7f7f7f7f80L
            while (matches != 0L) {
                val found = (index + (matches.countTrailingZeroBits() shr 3)) and mask
                if (keys[found] == key) {
                    return found
                }
                matches = matches and (matches - 1L)
            }

            // the group holds an empty slot: the key is absent, so reserve a slot for it
            if ((group and (group.inv() shl 6) and -0x7f7f7f7f7f7f7f80L) != 0L) {
                var target = findInsertSlot(hash1)
                // Extra room is needed only when the budget is spent and the chosen slot is not a
                // tombstone, because reusing 0xFE uses up no empty slot.
                if (growthLeft == 0 &&
                    ((control[target shr 3] shr ((target and 7) shl 3)) and 0xFFL) != 254L
                ) {
                    // Rehashing in place is chosen when size*32 <= capacityMask*25, roughly 78%.
                    // For example, capacity 15 with size 11 gives 352 <= 375, so tombstones are
                    // reclaimed instead of growing.
                    if (capacityMask > 8 &&
                        (size.toULong() shl 5) <= capacityMask.toULong() * 25uL
                    ) {
                        // rehash in place to reclaim deleted slots
                        val metadata = control
                        val capacity = capacityMask
                        val tableKeys = keys
                        val tableValues = values
                        val groupCount = (capacity + 7) shr 3
                        for (i in 0 until groupCount) {
                            // Per byte, a full slot becomes 0xFE (0xFF+0, masked) and an empty or
                            // deleted one becomes 0x80 (0x7F+1), with no carry between bytes.
                            val high = metadata[i] and -0x7f7f7f7f7f7f7f80L
                            metadata[i] = (high.inv() + (high ushr 7)) and -0x0101010101010102L
                        }
                        val lastIndex = metadata.lastIndex
                        val beforeLast = lastIndex - 1
                        // With capacityMask 15 this restores the sentinel at byte 15, and the next
                        // line recopies long 0 into the cloned final long.
                        metadata[beforeLast] = (metadata[beforeLast] and 0x00ffffffffffffffL) or -0x0100000000000000L
                        metadata[lastIndex] = metadata[0]

                        // Each 0xFE byte now marks a live entry still to be placed, and this loop
                        // settles them one by one.
                        var current = 0
                        while (current != capacity) {
                            val currentSlot = current shr 3
                            val currentShift = (current and 7) shl 3
                            val currentByte = (metadata[currentSlot] shr currentShift) and 0xFFL
                            if (currentByte != 128L && currentByte == 254L) {
                                val currentKey = tableKeys[current]
                                val keyHashCode = (currentKey?.hashCode() ?: 0) * -862048943
                                val keyHash = keyHashCode xor (keyHashCode shl 16)
                                val keyHash1 = keyHash ushr 7
                                val newIndex = findInsertSlot(keyHash1)
                                val probeStart = keyHash1 and capacity
                                // An entry whose new slot lies in the same 8-slot probe group,
                                // counted from probeStart, stays put and only regains its tag. For
                                // example, probeStart 20, current 22 and newIndex 25 with mask 31
                                // give 2/8 == 5/8 == 0.
                                if (((newIndex - probeStart) and capacity) / 8 ==
                                    ((current - probeStart) and capacity) / 8
                                ) {
                                    metadata[currentSlot] = (metadata[currentSlot] and (255L shl currentShift).inv()) or
                                        ((keyHash and 0x7f).toLong() shl currentShift)
                                    metadata[metadata.size - 1] = (metadata[0] and 0x00ffffffffffffffL) or Long.MIN_VALUE
                                    current++
                                    continue
                                }
                                val newSlot = newIndex shr 3
                                val newSlotBytes = metadata[newSlot]
                                val newShift = (newIndex and 7) shl 3
                                // An empty target takes the entry, and the current slot becomes
                                // empty.
                                if (((newSlotBytes shr newShift) and 0xFFL) == 128L) {
                                    metadata[newSlot] = (newSlotBytes and (255L shl newShift).inv()) or
                                        ((keyHash and 0x7f).toLong() shl newShift)
                                    metadata[currentSlot] = (metadata[currentSlot] and (255L shl currentShift).inv()) or
                                        (128L shl currentShift)
                                    tableKeys[newIndex] = tableKeys[current]
                                    tableKeys[current] = null
                                    tableValues[newIndex] = tableValues[current]
                                    tableValues[current] = 0
                                } else {
                                    // The target holds another unplaced entry, so the two are
                                    // swapped and current is processed again to place the entry
                                    // swapped in.
                                    metadata[newSlot] = (newSlotBytes and (255L shl newShift).inv()) or
                                        ((keyHash and 0x7f).toLong() shl newShift)
                                    val swapKey = tableKeys[newIndex]
                                    tableKeys[newIndex] = tableKeys[current]
                                    tableKeys[current] = swapKey
                                    val swapValue = tableValues[newIndex]
                                    tableValues[newIndex] = tableValues[current]
                                    tableValues[current] = swapValue
                                    current--
                                }
                                metadata[metadata.size - 1] = (metadata[0] and 0x00ffffffffffffffL) or Long.MIN_VALUE
                                current++
                                continue
                            }
                            current++
                        }
                        // Tombstones are gone, so the budget is recomputed from size alone.
                        growthLeft = TableSizes.growthLimit(capacityMask) - size
                    } else {
                        // grow the table and reinsert every full slot
                        val newCapacity = TableSizes.nextCapacity(capacityMask)
                        val previousMetadata = control
                        val previousKeys = keys
                        val previousValues = values
                        val previousCapacity = capacityMask
                        // allocate replaces all three arrays and resets growthLeft from the
                        // unchanged size, so the entries reinserted below are already counted.
                        allocate(newCapacity)
                        val newMetadata = control
                        val newKeys = keys
                        val newValues = values
                        val newMask = capacityMask
                        for (i in 0 until previousCapacity) {
                            // A byte below 128 is a full slot, while empty, deleted and sentinel
                            // bytes are skipped.
                            if (((previousMetadata[i shr 3] shr ((i and 7) shl 3)) and 0xFFL) < 128L) {
                                val previousKey = previousKeys[i]
                                val keyHashCode = (previousKey?.hashCode() ?: 0) * -862048943
                                val keyHash = keyHashCode xor (keyHashCode shl 16)
                                val newIndex = findInsertSlot(keyHash ushr 7)
                                val newSlot = newIndex shr 3
                                val newShift = (newIndex and 7) shl 3
                                val updated = (newMetadata[newSlot] and (255L shl newShift).inv()) or
                                    ((keyHash and 0x7f).toLong() shl newShift)
                                newMetadata[newSlot] = updated
                                // The mirrored long is written too, so reads past the end of the
                                // new table see this tag.
                                newMetadata[(((newIndex - 7) and newMask) + (newMask and 7)) shr 3] = updated
                                newKeys[newIndex] = previousKey
                                newValues[newIndex] = previousValues[i]
                            }
                        }
                    }
                    // The table changed, so the target slot is searched for again.
                    target = findInsertSlot(hash1)
                }
                size++
                val remaining = growthLeft
                val metadata = control
                val targetSlot = target shr 3
                val targetBytes = metadata[targetSlot]
                val targetShift = (target and 7) shl 3
                // Only claiming an empty slot spends growth budget.
                growthLeft = remaining - if (((targetBytes shr targetShift) and 0xFFL) == 128L) 1 else 0
                val capacity = capacityMask
                val updated = (targetBytes and (255L shl targetShift).inv()) or (tag shl targetShift)
                metadata[targetSlot] = updated
                // keep the cloned bytes at the end of the table in sync
                metadata[(((target - 7) and capacity) + (capacity and 7)) shr 3] = updated
                // Slot 3 is returned as -4, and putEntry inverts it back to 3.
                return target.inv()
            }

            probeOffset += 8
            index = (index + probeOffset) and mask
        }
    }

    fun allocate(capacity: Int) {
        // A positive request yields at least 7 slots, while 0 keeps the shared empty control
        // array.
        val newCapacity = if (capacity > 0) Math.max(7, TableSizes.normalizeCapacity(capacity)) else 0
        capacityMask = newCapacity
        val newControl: LongArray
        if (newCapacity == 0) {
            newControl = TableSizes.emptyControl
        } else {
            // The bytes cover the slots, one sentinel and a copy of the first group, so an 8-byte
            // read near the end needs no wrap. Capacity 7 gives ((7+15) and ~7)/8 = 2 longs, and
            // capacity 15 gives 3.
            val groupCount = ((newCapacity + 15) and 7.inv()) shr 3
            newControl = LongArray(groupCount)
            newControl.fill(-0x7f7f7f7f7f7f7f80L, 0, groupCount)
        }
        control = newControl
        val sentinelSlot = newCapacity shr 3
        val sentinel = 0xFFL shl ((newCapacity and 7) shl 3)
        newControl[sentinelSlot] = (newControl[sentinelSlot] and sentinel.inv()) or sentinel
        growthLeft = TableSizes.growthLimit(capacityMask) - size
        // Keys and values are new arrays sized to the slot count, so growth copies entries out
        // before calling this.
        keys = arrayOfNulls<Any>(newCapacity)
        values = IntArray(newCapacity)
    }

    /**
     * The slot is marked deleted, not empty, so probes for keys placed further along continue past
     * it. size falls but growthLeft does not, and the mirrored long is updated as in findIndex.
     */
    fun eraseSlot(index: Int): Unit {
        size--
        val metadata = control
        val capacity = capacityMask
        val slot = index shr 3
        val shift = (index and 7) shl 3
        // 0xFE marks the slot as deleted
        val updated = (metadata[slot] and (255L shl shift).inv()) or (254L shl shift)
        metadata[slot] = updated
        metadata[(((index - 7) and capacity) + (capacity and 7)) shr 3] = updated
        keys[index] = null
    }

    /**
     * Inserts or replaces: findIndex gives the existing slot or a newly reserved one inverted, and
     * the key and value are written there either way.
     */
    fun putEntry(value: Int, key: Any?): Unit {
        var index = findIndex(key)
        if (index < 0) {
            index = index.inv()
        }
        keys[index] = key
        values[index] = value
    }
}
