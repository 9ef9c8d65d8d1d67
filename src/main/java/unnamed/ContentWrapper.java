/*
 * Carries a three-argument function as the content of a ContentSlot.
 */
package unnamed;

import kotlin.jvm.functions.Function3;

public final class ContentWrapper implements ContentSlot {
    public final Function3 content;

    public ContentWrapper(Function3 content) {
        this.content = content;
    }
}
