/*
 * Describes the recent-file entity to ObjectBox: its class, the cursor factory that reads and
 * writes it, how to get an entity's id, and its five properties. The static fields form one shared
 * instance, and the getters hand these fields back unchanged.
 */
package app.recent;

import com.dalronex.pdfeditorpdfconverter.databasdddde.Recent_File_Box;
import com.dalronex.pdfeditorpdfconverter.databasdddde.Recent_File_BoxCursor;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class RecentFileBoxInfo implements EntityInfo<Recent_File_Box> {
    public static final Class<Recent_File_Box> __ENTITY_CLASS = Recent_File_Box.class;

    public static final CursorFactory<Recent_File_Box> __CURSOR_FACTORY = new Recent_File_BoxCursor.Factory();

    public static final RecentFileBoxIdParams __ID_GETTER = new RecentFileBoxIdParams();

    // created before the properties, which refer to it
    public static final RecentFileBoxInfo __INSTANCE = new RecentFileBoxInfo();

    /**
     * Each property gives its position in the entity, its property id, its Java type and its name.
     * The true argument marks id as the primary key, which is stored as a primitive long.
     */
    public static final Property<Recent_File_Box> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id", null, null);
    public static final Property<Recent_File_Box> name = new Property<>(__INSTANCE, 1, 2, String.class, "name");
    public static final Property<Recent_File_Box> path = new Property<>(__INSTANCE, 2, 3, String.class, "path");
    public static final Property<Recent_File_Box> share_path = new Property<>(__INSTANCE, 3, 4, String.class, "share_path");
    /**
     * size is a boxed Long, so unlike id it may be null.
     */
    public static final Property<Recent_File_Box> size = new Property<>(__INSTANCE, 4, 5, Long.class, "size");
    @SuppressWarnings("unchecked")
    public static final Property<Recent_File_Box>[] __ALL_PROPERTIES = new Property[]{id, name, path, share_path, size};

    public static final class RecentFileBoxIdParams implements IdGetter<Recent_File_Box> {
        public long getId(Recent_File_Box entity) {
            return entity.getId();
        }
    }

    public Property<Recent_File_Box>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public CursorFactory<Recent_File_Box> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    public Class<Recent_File_Box> getEntityClass() {
        return __ENTITY_CLASS;
    }

    public IdGetter<Recent_File_Box> getIdGetter() {
        return __ID_GETTER;
    }

}
