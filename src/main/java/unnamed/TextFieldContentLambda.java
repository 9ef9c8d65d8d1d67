/*
 * Captures every argument of a TextFieldDecoration.DecorationBox call, together with its two flag
 * ints, so that invoking this Function2 with a composer repeats that call with the same inputs.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class TextFieldContentLambda implements Function2 {
    public final androidx.compose.ui.g.a modifier;
    public final Function2 content;
    public final CharSequence text;
    /**
     * The label, placeholder, leading, trailing, prefix and suffix slots, followed by the
     * container and supporting slots, are handed to DecorationBox in their captured positions.
     */
    public final androidx.compose.runtime.internal.a labelSlot;
    public final androidx.compose.runtime.internal.a placeholderSlot;
    public final androidx.compose.runtime.internal.a leadingSlot;
    public final androidx.compose.runtime.internal.a trailingSlot;
    public final androidx.compose.runtime.internal.a prefixSlot;
    public final androidx.compose.runtime.internal.a suffixSlot;
    public final boolean singleLine;
    public final CutoutAlignment cutoutAlignment;
    public final TextSlotSpec textSpec;
    public final TextSlotSpec labelSpec;
    public final TextSlotSpec placeholderSpec;
    public final Function1 onMeasured;
    public final androidx.compose.runtime.internal.a containerSlot;
    public final androidx.compose.runtime.internal.a supportingSlot;
    public final PaddingSpec padding;
    /**
     * First flag word, forwarded to DecorationBox with bit 0 set on each invoke.
     */
    public final int $changed;
    /**
     * Second flag word, forwarded through androidx.compose.runtime.c0.a with no bits added.
     */
    public final int $changed1;

    /**
     * Arguments are stored in the order DecorationBox takes them. i and i2 become $changed and
     * $changed1 and are not altered here.
     */
    public TextFieldContentLambda(androidx.compose.ui.g.a modifier, Function2 content, CharSequence text, androidx.compose.runtime.internal.a labelSlot, androidx.compose.runtime.internal.a placeholderSlot, androidx.compose.runtime.internal.a leadingSlot, androidx.compose.runtime.internal.a trailingSlot, androidx.compose.runtime.internal.a prefixSlot, androidx.compose.runtime.internal.a suffixSlot, boolean singleLine, CutoutAlignment cutoutAlignment, TextSlotSpec textSpec, TextSlotSpec labelSpec, TextSlotSpec placeholderSpec, Function1 onMeasured, androidx.compose.runtime.internal.a containerSlot, androidx.compose.runtime.internal.a supportingSlot, PaddingSpec padding, int i, int i2) {
        this.modifier = modifier;
        this.content = content;
        this.text = text;
        this.labelSlot = labelSlot;
        this.placeholderSlot = placeholderSlot;
        this.leadingSlot = leadingSlot;
        this.trailingSlot = trailingSlot;
        this.prefixSlot = prefixSlot;
        this.suffixSlot = suffixSlot;
        this.singleLine = singleLine;
        this.cutoutAlignment = cutoutAlignment;
        this.textSpec = textSpec;
        this.labelSpec = labelSpec;
        this.placeholderSpec = placeholderSpec;
        this.onMeasured = onMeasured;
        this.containerSlot = containerSlot;
        this.supportingSlot = supportingSlot;
        this.padding = padding;
        this.$changed = i;
        this.$changed1 = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // obj is cast to the composer and obj2 is not read. $changed | 1 and $changed1 each pass
        // through androidx.compose.runtime.c0.a, and because the fields never change, repeated
        // invokes pass identical arguments.
        TextFieldDecoration.DecorationBox(this.modifier, this.content, this.text, this.labelSlot, this.placeholderSlot, this.leadingSlot, this.trailingSlot, this.prefixSlot, this.suffixSlot, this.singleLine, this.cutoutAlignment, this.textSpec, this.labelSpec, this.placeholderSpec, this.onMeasured, this.containerSlot, this.supportingSlot, this.padding, (androidx.compose.runtime.g) obj, androidx.compose.runtime.c0.a(this.$changed | 1), androidx.compose.runtime.c0.a(this.$changed1));
        // The result is always kotlin.d0.a, whatever DecorationBox does.
        return kotlin.d0.a;
    }
}
