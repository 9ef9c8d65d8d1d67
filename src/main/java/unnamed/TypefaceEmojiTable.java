/*
 * Reads emoji entries from the metadata buffer and builds lookup tables keyed by each entry's
 * first code point. The constructor reads the entry count from field 6 of the list and stores each
 * entry's code point as UTF-16 chars. It sorts entry indices, groups runs with an equal first code
 * point, and has TrieBuilder build one node tree per group into a shared long array. The group
 * roots then go into three tables, and glyph objects are created lazily under a lock by getGlyph.
 */
package unnamed;

import android.graphics.Typeface;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Emoji metadata of a typeface together with a lookup table built from it.
 */
public final class TypefaceEmojiTable {
    public final Object lock;

    public final Typeface typeface;

    public final MetadataList metadataReader;

    /**
     * Two chars per entry, enough for any code point. Entry i is written from index 2i, and a code
     * point that fits in one char leaves the second slot 0.
     */
    public final char[] chars;

    /**
     * After construction, keys holds the built node array and rootIndices the direct table from
     * 127744. leftIndices holds the 448-slot table from 9728. rightIndices and extraIndices are
     * parallel code point and root arrays for the rest. All stay empty when there are no entries.
     */
    public long[] keys;
    public EmojiGlyph[] glyphs;
    public int glyphCount;
    public int[] rootIndices;
    public int[] leftIndices;
    public int[] rightIndices;
    public int[] extraIndices;

    public TypefaceEmojiTable(Typeface typeface, MetadataList reader) {
        this.lock = new Object();
        this.typeface = typeface;
        this.metadataReader = reader;
        // offset(6) is 0 when the field is absent, which means zero entries. Otherwise the int in
        // the slot is a relative jump to the vector, and the vector's first int is its length.
        int listOffset = reader.offset(6);
        int emojiCount;
        if (listOffset != 0) {
            int vectorStart = listOffset + reader.position;
            int vectorPosition = ((ByteBuffer) reader.buffer).getInt(vectorStart) + vectorStart;
            emojiCount = ((ByteBuffer) reader.buffer).getInt(vectorPosition);
        } else {
            emojiCount = 0;
        }

        this.chars = new char[emojiCount << 1];
        this.keys = new long[0];
        this.glyphs = new EmojiGlyph[0];
        this.glyphCount = 0;
        this.rootIndices = new int[0];
        this.leftIndices = new int[0];
        this.rightIndices = new int[0];
        this.extraIndices = new int[0];

        // The same field is read again, so chars and glyphs are sized from one count.
        int mapOffset = reader.offset(6);
        int mapCount;
        if (mapOffset != 0) {
            int vectorStart = mapOffset + reader.position;
            int vectorPosition = ((ByteBuffer) reader.buffer).getInt(vectorStart) + vectorStart;
            mapCount = ((ByteBuffer) reader.buffer).getInt(vectorPosition);
        } else {
            mapCount = 0;
        }
        this.glyphs = new EmojiGlyph[mapCount];
        this.glyphCount = mapCount;

        MetadataItem node = new MetadataItem();
        for (int mapIndex = 0; mapIndex < mapCount; mapIndex++) {
            reader.item(node, mapIndex);
            int idOffset = node.offset(4);
            // An entry without an id field gets code point 0.
            int codePoint = idOffset != 0 ? ((ByteBuffer) node.buffer).getInt(idOffset + node.position) : 0;
            // Character.toChars throws IllegalArgumentException for a value that is not a valid
            // code point, so one bad entry aborts construction.
            Character.toChars(codePoint, this.chars, mapIndex << 1);
        }

        if (mapCount > 0) {
            int count = this.glyphCount;
            TrieBuilder builder = new TrieBuilder(this.metadataReader, glyphs, count);
            // order starts as the identity permutation and is sorted by IndexSorter. The loops
            // below treat each run of equal first code points in that order as one group.
            int[] order = new int[count];
            for (int n = 0; n < count; n++) {
                order[n] = n;
            }
            MetadataItem scratch = new MetadataItem();
            MetadataItem left = new MetadataItem();
            MetadataItem right = new MetadataItem();
            IndexSorter.sort(order, builder.metadata, builder.entries, left, right, 0, count - 1);

            // Count the groups sharing a first code point and the nodes they need.
            int nodeCount = 0;
            int groupCount = 0;
            int groupEnd;
            // The first pass only counts groups and the nodes each needs, so builder.nodes can be
            // allocated at exact size before the second pass fills it. Example: first code points
            // A, A, B give groups [0,2) and [2,3) and groupCount 2.
            for (int groupStart = 0; groupStart < count; groupStart = groupEnd) {
                int first = builder.codePointAt(order[groupStart], 0, scratch);
                groupCount++;
                // The scan starts at groupStart, whose code point matches itself, so each group
                // has at least one entry and the outer loop always advances.
                for (groupEnd = groupStart; groupEnd < count && builder.codePointAt(order[groupEnd], 0, scratch) == first; groupEnd++) {}
                nodeCount += builder.countNodes(order, groupStart, groupEnd, 1, scratch);
            }
            builder.nodes = new long[nodeCount];
            builder.nodeCount = 0;

            TrieTables tables;
            if (count == 0) {
                tables = new TrieTables(new long[0], new int[0], new int[0], new int[0], new int[0]);
            } else {
                int[] groupCodePoints = new int[groupCount];
                int[] groupRoots = new int[groupCount];
                WorkBuffer work = new WorkBuffer((byte) 29, false);
                work.values = new int[1024];
                int group = 0;
                int end;
                for (int start = 0; start < count; start = end) {
                    int codePoint = groupCodePoints[group] = builder.codePointAt(order[start], 0, scratch);
                    for (end = start; end < count && builder.codePointAt(order[end], 0, scratch) == codePoint; end++) {}
                    // The first code point is taken by the group itself, so building starts at
                    // depth 1. The result is stored as the group's root.
                    groupRoots[group] = builder.buildNode(order, start, end, 1, 0, scratch, work);
                    group++;
                }

                // The direct table spans 127744 up to the largest qualifying first code point, so
                // its size is that maximum minus 127743. For example, a maximum of 127750 gives 7
                // slots. With none in range it is empty.
                int maxSupplemental = 0;
                for (int n = 0; n < groupCount; n++) {
                    int codePoint = groupCodePoints[n];
                    if (codePoint >= 127744 && codePoint <= 131071) {
                        maxSupplemental = Math.max(maxSupplemental, codePoint);
                    }
                }
                int supplementalSize;
                if (maxSupplemental >= 127744) {
                    supplementalSize = maxSupplemental - 127743;
                } else {
                    supplementalSize = 0;
                }
                int[] supplementalRoots = new int[supplementalSize];
                // -1 marks a code point with no group; both tables start filled with it.
                Arrays.fill(supplementalRoots, -1);
                int[] symbolRoots = new int[448];
                Arrays.fill(symbolRoots, -1);

                // The count uses the same test as the placement loop below, so the other arrays
                // are exactly sized and every group lands in exactly one table.
                int otherCount = 0;
                for (int n = 0; n < groupCount; n++) {
                    int codePoint = groupCodePoints[n];
                    int supplementalIndex = codePoint - 127744;
                    int symbolIndex = codePoint - 9728;
                    if (!(supplementalIndex >= 0 && supplementalIndex < supplementalSize)
                            && !(symbolIndex >= 0 && symbolIndex < 448)) {
                        otherCount++;
                    }
                }
                int[] otherCodePoints = new int[otherCount];
                int[] otherRoots = new int[otherCount];
                int other = 0;
                for (int n = 0; n < groupCount; n++) {
                    int codePoint = groupCodePoints[n];
                    int root = groupRoots[n];
                    int supplementalIndex = codePoint - 127744;
                    if (supplementalIndex >= 0 && supplementalIndex < supplementalSize) {
                        supplementalRoots[supplementalIndex] = root;
                    } else {
                        int symbolIndex = codePoint - 9728;
                        if (symbolIndex >= 0 && symbolIndex < 448) {
                            symbolRoots[symbolIndex] = root;
                        } else {
                            // Other code points keep the sorted group order.
                            otherCodePoints[other] = codePoint;
                            otherRoots[other] = root;
                            other++;
                        }
                    }
                }
                tables = new TrieTables(builder.nodes, supplementalRoots, symbolRoots, otherCodePoints, otherRoots);
            }
            keys = (long[]) tables.nodes;
            rootIndices = (int[]) tables.supplementalRoots;
            leftIndices = (int[]) tables.symbolRoots;
            rightIndices = (int[]) tables.otherCodePoints;
            extraIndices = (int[]) tables.otherRoots;
        }
    }

    /**
     * Classifies by range. Below 128, a code point is true only if it is under 64 and its bit is
     * set in the 64-bit mask. The ranges 176–8191, 13056–65535 and 65536–126975 are false, and
     * anything above 131071 is false. Everything else up to 131071 is true, including 128–175 and
     * 8192–13055.
     */
    public static boolean isEmoji(int codePoint) {
        if (codePoint < 128) {
            return (codePoint < 64 && ((1L << codePoint) & 0x3ff040800000000L) != 0L);
        } else if (176 <= codePoint && codePoint <= 8191) {
            return false;
        } else if (13056 <= codePoint && codePoint <= 65535) {
            return false;
        } else if (65536 <= codePoint && codePoint <= 126975) {
            return false;
        } else return codePoint <= 131071;
    }

    /**
     * Returns the glyph at the given index, creating it on first use.
     */
    public final EmojiGlyph getGlyph(int index) {
        // The unlocked read skips locking once a glyph exists. The second read under lock keeps
        // two threads from each creating a glyph for the same index. An index outside the array
        // throws.
        EmojiGlyph glyph = glyphs[index];
        if (glyph == null) {
            synchronized (lock) {
                glyph = glyphs[index];
                if (glyph == null) {
                    glyph = new EmojiGlyph(this, index);
                    glyphs[index] = glyph;
                }
            }
        }
        return glyph;
    }
}
