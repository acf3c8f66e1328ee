// Stand-in for io.objectbox.internal.CursorFactory (ObjectBox replacement: its native library is not served for Arm).
package io.objectbox.internal;

import io.objectbox.Cursor;

public interface CursorFactory<T> {
    Cursor<T> createCursor();
}
