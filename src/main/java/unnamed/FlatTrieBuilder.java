/*
 * Turns a sorted array of emoji metadata indices into a trie packed in flatTrie. For any range,
 * countSubtrieNodes gives exactly how many long entries serializeTrie writes for it, one per node
 * plus one per child link, so flatTrie can be sized first; it must be assigned before
 * serializeTrie runs. serializeTrie writes children before their parent and returns each node's
 * header offset. Both methods group entries that share a code point at the current depth, which
 * works only when those entries are contiguous.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Serializes the emoji metadata trie into a flat {@code long[]}: each node is written as one
 * header entry followed by one entry per child.
 */
public final class FlatTrieBuilder {

    public final MetadataList reader;
    public final CachedMetadata[] metadataCache;
    public final int metadataCount;
    /**
     * Next free slot in flatTrie, advanced by serializeTrie as it writes.
     */
    public int writeOffset;
    public long[] flatTrie;

    public FlatTrieBuilder(MetadataList reader, CachedMetadata[] metadataCache, int metadataCount) {
        this.reader = reader;
        this.metadataCache = metadataCache;
        this.metadataCount = metadataCount;
    }

    /**
     * Prefers the cached item when the index is in range and cached; otherwise it reads into
     * emoji, overwriting whatever that item held.
     */
    public final int getDataValue(int index, int traversalIndex, MetadataItem emoji) {
        if (index < metadataCount) {
            CachedMetadata cached = metadataCache[index];
            if (cached != null) {
                return cached.getItem().codepointAt(traversalIndex);
            }
        }
        reader.readItem(emoji, index);
        return emoji.codepointAt(traversalIndex);
    }

    /**
     * Counts 1 for this node, and for each child group 1 for its link entry plus the child's own
     * count. Example: A and AB at depth 0 form one group, giving 2 plus the depth-1 count. At
     * depth 1, A ends and is skipped, and AB forms one group, giving 2 plus its leaf's 1, so 3.
     * The total is 5.
     */
    public final int countSubtrieNodes(int[] indices, int start, int end, int depth, MetadataItem buffer) {
        int first = indices[start];
        CachedMetadata cached;
        int length;
        if (first < metadataCount && (cached = metadataCache[first]) != null) {
            length = cached.getItem().codepointsLength();
        } else {
            reader.readItem(buffer, first);
            length = buffer.codepointsLength();
        }
        int subCount = 1;
        int idx = start;
        // An entry that ends at this depth belongs to the node itself
        if (length == depth) {
            idx++;
        }
        // A range holding only the terminal entry is a leaf with no link entries.
        if (idx >= end) return subCount;

        while (idx < end) {
            int childKey = getDataValue(indices[idx], depth, buffer);
            subCount++;
            int subEnd = idx;
            // subEnd starts at idx, whose own key always matches, so each group holds at least one
            // entry and the outer loop always advances.
            while (subEnd < end && getDataValue(indices[subEnd], depth, buffer) == childKey) {
                subEnd++;
            }
            subCount += countSubtrieNodes(indices, idx, subEnd, depth + 1, buffer);
            idx = subEnd;
        }
        return subCount;
    }

    /**
     * Scratch records sit in temporaryBuffer from requiredSpace on, four ints per child: key,
     * start, end, and the child's header offset once known. Children use the area after this
     * node's records, so recursion never overwrites them; siblings reuse that area one after
     * another.
     */
    public final int serializeTrie(int[] indices,
            int start, int end, int depth, int requiredSpace,
            MetadataItem emoji, ValueHolder temporaryBuffer) {
        int matchCount = 0;
        int emojiIndex = -1;
        
        int idx = start;
        int first = indices[idx];
        CachedMetadata head;
        int length;
        if (first < metadataCount && (head = metadataCache[first]) != null) {
            length = head.getItem().codepointsLength();
        } else {
            reader.readItem(emoji, first);
            length = emoji.codepointsLength();
        }
        if (length == depth) {
            emojiIndex = indices[idx];
            idx++;
        }

        // Group the children by their code point at this depth
        int pos = idx;
        int tmpEnd = pos;
        int offset = requiredSpace;
        
        while (pos < end) {
            int childByte = getDataValue(indices[pos], depth, emoji);
            int arrayIdx = offset;
            offset += 4;
            
            int[] tmp = (int[]) temporaryBuffer.value;
            // Grows to double the length or to the needed size, whichever is larger: length 8 with
            // offset 12 gives 16.
            if (offset > tmp.length) {
                int newSize = Math.max(tmp.length << 1, offset);
                tmp = Arrays.copyOf(tmp, newSize);
                temporaryBuffer.value = tmp;
            }
            tmp[arrayIdx] = childByte;
            tmp[arrayIdx + 1] = pos;
            matchCount++;
            
            tmpEnd = pos;
            pos++;
            while (pos < end && getDataValue(indices[pos], depth, emoji) == childByte) {
                tmpEnd = pos;
                pos++;
            }
            ((int[])temporaryBuffer.value)[arrayIdx + 2] = tmpEnd + 1;
            
            pos = tmpEnd + 1;
        }
        
        int childOffset = requiredSpace + (matchCount << 2);
        // Recursively evaluate sub-tries and map their locations
        for (int i = 0; i < matchCount; ++i) {
            int tmpIdx = requiredSpace + (i << 2);
            int[] tmp = (int[]) temporaryBuffer.value;
            int subWriteOffset = serializeTrie(indices, tmp[tmpIdx + 1],
                    tmp[tmpIdx + 2], depth + 1, childOffset, emoji, temporaryBuffer);
            
            // Re-fetch: the recursive call may have replaced the buffer
            ((int[]) temporaryBuffer.value)[tmpIdx + 3] = subWriteOffset;
        }

        // emojiIndex is stored plus one, so -1 (no emoji ends here) packs as 0; 65533 is the
        // largest index accepted.
        if (emojiIndex < 65534) {
            final int myOffset = writeOffset;
            
            // 16-bits: emojiIndex + 1 (shifted left by 16)
            // 16-bits: matchCount
            long payload = ((long)(emojiIndex + 1) << 16) | ((long)matchCount & 0xFFFF);

            // getShort is signed, so the code point is masked to 16 bits before shifting; a field
            // offset of 0 leaves both values at 0.
            if (emojiIndex >= 0) {
                long isVw = 0L;
                long codePoint = 0L;

                CachedMetadata cd;
                if (emojiIndex < metadataCount && (cd = metadataCache[emojiIndex]) != null) {
                    MetadataTable table = cd.getItem();
                    int vwOff = table.fieldOffset(6);
                    isVw = (vwOff != 0 && ((ByteBuffer) table.buffer).get(vwOff + table.position) != 0) ? 1L : 0L;
                    int cpOff = table.fieldOffset(10);
                    codePoint = cpOff != 0 ? ((ByteBuffer) table.buffer).getShort(cpOff + table.position) : 0;
                } else {
                    reader.readItem(emoji, emojiIndex);
                    int vwOff = emoji.fieldOffset(6);
                    isVw = (vwOff != 0 && ((ByteBuffer) emoji.buffer).get(vwOff + emoji.position) != 0) ? 1L : 0L;
                    int cpOff = emoji.fieldOffset(10);
                    codePoint = cpOff != 0 ? ((ByteBuffer) emoji.buffer).getShort(cpOff + emoji.position) : 0;
                }

                // 16-bits: codePoint (shifted left by 32)
                // 1-bit: isVw (shifted left by 48)
                payload |= ((codePoint & 0xFFFFL) << 32) | (isVw << 48);
            }
            
            flatTrie[writeOffset++] = payload;

            // One entry per child: key in the high 32 bits, child offset in the low 32 bits
            for (int i = 0; i < matchCount; ++i) {
                int val = requiredSpace + (i << 2);
                int[] tmp = (int[])temporaryBuffer.value;
                // The child offset is masked so a negative int cannot sign-extend into the key
                // bits.
                long entry = ((long) tmp[val] << 32) | (tmp[val + 3] & 0xFFFFFFFFL);
                flatTrie[writeOffset++] = entry;
            }

            // This header offset is what the parent stores in slot 3 of the child's scratch
            // record.
            return myOffset;
        } else {
            Errors.fail(TextUtil.surround(emojiIndex, "MetadataRepo dataIndex overflow: ",
                    ". Flat Trie serialization supports at most 65,534 emojis."));
            return 0; 
        }
    }
}
