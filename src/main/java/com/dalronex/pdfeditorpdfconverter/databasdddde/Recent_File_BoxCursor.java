// ObjectBox cursor of Recent_File_Box: writes the id its box assigns.
package com.dalronex.pdfeditorpdfconverter.databasdddde;

import io.objectbox.Cursor;
import io.objectbox.internal.CursorFactory;

public final class Recent_File_BoxCursor extends Cursor<Recent_File_Box> {
    /**
     * ObjectBox calls this factory to get a new cursor for Recent_File_Box.
     */
    public static final class Factory implements CursorFactory<Recent_File_Box> {
        @Override
        public Cursor<Recent_File_Box> createCursor() {
            return new Recent_File_BoxCursor();
        }
    }

    @Override
    protected void attachId(Recent_File_Box entity, long id) {
        entity.id = id;
    }
}
