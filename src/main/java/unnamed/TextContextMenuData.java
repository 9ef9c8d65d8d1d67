/*
 * Holds a list of context menu components; toString prints them separated by a newline and a tab.
 */
package unnamed;

import java.util.List;

public final class TextContextMenuData {
    public static final TextContextMenuData EMPTY = new TextContextMenuData(kotlin.collections.j.h());
    public final List components;

    public TextContextMenuData(List list) {
        super();
        this.components = list;
    }

    @Override
    public final String toString() {
        return DataClassHelpers.surround("TextContextMenuData(components=", ListStringsKt.joinToText(this.components, "\n\t", null, 56), ")");
    }
}
