/*
 * Lets an item be picked up only while the list has drag enabled, and accepts a drop at every
 * position.
 */
package app.drag;

import com.woxthebox.draglistview.DragItemRecyclerView;
import com.woxthebox.draglistview.DragListView;

public class ListScrollListener implements DragItemRecyclerView.DragItemCallback {

    public final DragListView listView;

    public ListScrollListener(DragListView listView) {
        this.listView = listView;
    }

    @Override
    public boolean canDragItemAtPosition(int dragPosition) {
        return listView.isDragEnabled();
    }

    @Override
    public boolean canDropItemAtPosition(int dropPosition) {
        return true;
    }

}
