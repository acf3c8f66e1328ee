// Stand-in for io.objectbox.EntityInfo (ObjectBox replacement: its native library is not served for Arm).
package io.objectbox;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public interface EntityInfo<T> {
    Class<T> getEntityClass();

    CursorFactory<T> getCursorFactory();

    IdGetter<T> getIdGetter();
}
