/*
 * Once a drag starts, stops the list's parent from taking the gesture and records the position the
 * drag began at. Dragging and ending a drag change nothing.
 */
package app.drag;

import com.woxthebox.draglistview.DragItemRecyclerView;
import com.woxthebox.draglistview.DragListView;

public class ListDragListener implements DragItemRecyclerView.DragItemListener {

    public int position;
    public final DragListView listView;

    public ListDragListener(DragListView listView) {
        this.listView = listView;
    }

    @Override
    public void onDragStarted(int itemPosition, float x, float y) {
        listView.getParent().requestDisallowInterceptTouchEvent(true);
        position = itemPosition;
    }

    @Override
    public void onDragging(int itemPosition, float x, float y) { }

    @Override
    public void onDragEnded(int newItemPosition) { }

}
