// Stand-in for io.objectbox.Cursor (ObjectBox replacement: its native library is not served for Arm): writes the id a Box assigns into the entity.
package io.objectbox;

public abstract class Cursor<T> {
    protected abstract void attachId(T entity, long id);
}
