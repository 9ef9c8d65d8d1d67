/*
 * Resolves a cursor column index, retrying with the name in backticks, which throws if the column
 * is still missing.
 */
package unnamed;

import android.database.Cursor;

public abstract class CursorUtil {
    public static int columnIndexOf(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);

        if (index >= 0) {
            return index;
        }

        return cursor.getColumnIndexOrThrow("`" + name + "`");
    }

}
