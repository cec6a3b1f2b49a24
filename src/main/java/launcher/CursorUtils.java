/*
 * Closes the given cursor, and does nothing when it is null.
 */
package launcher;

import android.database.Cursor;

public class CursorUtils {
    public static final void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
