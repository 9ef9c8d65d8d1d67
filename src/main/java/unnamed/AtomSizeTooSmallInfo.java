/*
 * Immutable parse issue recording a box type, its size and a minimum header size, printed for
 * diagnostics.
 */
package unnamed;

import com.google.common.primitives.Ints;

import java.nio.charset.StandardCharsets;

public final class AtomSizeTooSmallInfo implements MediaParseIssue {
    public final int type;
    public final long size;
    public final byte minHeaderSize;

    /**
     * Arguments arrive as size first, then type, then header size, which is not the field order.
     */
    public AtomSizeTooSmallInfo(long j, int i, int i2) {
        this.type = i;
        this.size = j;
        // The cast to byte keeps only the low eight bits of i2.
        this.minHeaderSize = (byte) i2;
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder("AtomSizeTooSmall{type=");
        String str = EmptyTag.TAG;
        // The type int is split into its four big-endian bytes and read as US-ASCII, so it prints
        // as four characters.
        return StringHelper.appendAndBuild(builder.append(new String(Ints.toByteArray(this.type), StandardCharsets.US_ASCII)).append(", size=")
                .append(this.size).append(", minHeaderSize="), this.minHeaderSize, "}");
    }
}
