// Stand-in for io.objectbox.Box (ObjectBox replacement: its native library is not served for Arm): the entities live, Java-serialised, in one file, read afresh on every call.
package io.objectbox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Each put or remove rewrites the whole list in one Java-serialised file, so entities must be
 * Serializable, and every lookup scans that list linearly; ids come from a counter stored ahead of
 * the list.
 */
public class Box<T> {
    private final File file;
    private final EntityInfo<T> entityInfo;
    private final Cursor<T> cursor;
    private long lastId;

    Box(File file, EntityInfo<T> entityInfo) {
        this.file = file;
        this.entityInfo = entityInfo;
        this.cursor = entityInfo.getCursorFactory().createCursor();
    }

    @SuppressWarnings("unchecked")
    private ArrayList<T> read() {
        lastId = 0;
        if (!file.exists()) {
            return new ArrayList<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            lastId = in.readLong();
            return (ArrayList<T>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new RuntimeException("Could not read " + file, e);
        }
    }

    private void write(ArrayList<T> entities) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeLong(lastId);
            out.writeObject(entities);
        } catch (IOException e) {
            throw new RuntimeException("Could not write " + file, e);
        }
    }

    private int indexOf(List<T> entities, long id) {
        for (int i = 0; i < entities.size(); i++) {
            if (entityInfo.getIdGetter().getId(entities.get(i)) == id) {
                return i;
            }
        }
        return -1;
    }

    public synchronized long put(T entity) {
        ArrayList<T> entities = read();
        long id = entityInfo.getIdGetter().getId(entity);
        if (id == 0) {
            id = ++lastId;
            cursor.attachId(entity, id);
        } else {
            lastId = Math.max(lastId, id);
        }
        int index = indexOf(entities, id);
        if (index < 0) {
            entities.add(entity);
        } else {
            entities.set(index, entity);
        }
        write(entities);
        return id;
    }

    public synchronized List<T> getAll() {
        return read();
    }

    public synchronized long count() {
        return read().size();
    }

    public synchronized boolean remove(long id) {
        ArrayList<T> entities = read();
        int index = indexOf(entities, id);
        if (index < 0) {
            return false;
        }
        entities.remove(index);
        write(entities);
        return true;
    }
}
