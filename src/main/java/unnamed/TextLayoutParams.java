/*
 * Holds line and padding limits and, in computeBreaks, decides whether a packed item size still
 * fits the packed remaining space. When the item needs a new line, computeBreaks tries once more
 * on a fresh line with adjusted sizes. BreakResult carries two flags, and the second is read as
 * overflows.
 */
package unnamed;

public final class TextLayoutParams {

    public final int maxLines;
    public final OverflowSettings style;
    public final long lineWidth;
    public final int lineLimit;
    public final int padStart;
    public final int padEnd;

    public TextLayoutParams(int maxLines, OverflowSettings style, long lineWidth, int lineLimit, int padStart, int padEnd) {
        this.maxLines = maxLines;
        this.style = style;
        this.lineWidth = lineWidth;
        this.lineLimit = lineLimit;
        this.padStart = padStart;
        this.padEnd = padEnd;
    }

    public final ContentSlot createResult(BreakResult result, boolean manyNewlines, int i, int count, int maxWrapWidth, int extent) {
        if (result.overflows) {
            style.getClass();
            OverflowType type = OverflowType.Clip;
        }
        return null;
    }

    public final BreakResult computeBreaks(boolean result, int index, long remaining, PackedSize text, int lineIndex,
                                           int maxWrapWidth, int lineCount, boolean manyNewlines, boolean needsRetry) {
        int minWidth = maxWrapWidth + lineCount;

        // A missing size counts as a break that overflows.
        if (text == null) {
            return new BreakResult(true, true);
        }

        // sizes are packed as (width << 32 | height)
        long needsMoreBreaks = text.value;
        style.getClass();
        OverflowType type = OverflowType.Clip;
        OverflowType otherType = OverflowType.Clip;

        // Only the low halves are compared here: the item must fit in the remaining low value, and
        // lineIndex must be below lineLimit. If either fails, the result is break plus overflow.
        if (lineIndex < lineLimit && (int) (remaining & 0xffffffffL) - (int) (needsMoreBreaks & 0xffffffffL) >= 0) {
            // A new line is needed when this is not the first item and either maxLines is reached
            // or the item's high half exceeds what remains. Index 0 always fits.
            if (index != 0 && (index >= maxLines || (int) (remaining >> 32) - (int) (needsMoreBreaks >> 32) < 0)) {
                if (manyNewlines) {
                    return new BreakResult(true, true);
                }
                long nextRemaining = PackedSize.pack(androidx.compose.ui.unit.a.h(this.lineWidth),
                        (int) (remaining & 0xffffffffL) - padEnd - lineCount);
                long nextSize = PackedSize.pack((int) (needsMoreBreaks >> 32) - padStart, (int) (needsMoreBreaks & 0xffffffffL));
                BreakResult next = computeBreaks(result, 0, nextRemaining, new PackedSize(nextSize), lineIndex + 1,
                        minWidth, 0, true, false);
                return new BreakResult(true, next.overflows);
            }
            return new BreakResult(false, false);
        }
        return new BreakResult(true, true);
    }
}
