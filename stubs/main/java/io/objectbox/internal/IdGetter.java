// Stand-in for io.objectbox.internal.IdGetter (ObjectBox replacement: its native library is not served for Arm).
package io.objectbox.internal;

public interface IdGetter<T> {
    long getId(T entity);
}
