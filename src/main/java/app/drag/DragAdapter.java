/*
 * Base RecyclerView adapter for lists whose rows can be dragged; subclasses supply the items and
 * the view holders. Each bound holder receives the shared DragCallback so its drag handle can ask
 * to start a drag. Each holder chooses whether a long press or a touch-down on the handle starts
 * the drag. The row whose id equals draggedItemId is bound invisible, and recycled holders drop
 * their callback.
 */
package app.drag;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class DragAdapter<T, VH extends DragAdapter.DragViewHolder> extends RecyclerView.Adapter<VH> {

    public List<T> items;
    public DragCallback scroller;
    public long draggedItemId = -1;

    public long lastItemId = -1;

    public DragAdapter() {

    }

    /**
     * A linear scan costing one getItemId call per row; -1 means no row has that id.
     */
    public int getPositionForId(long id) {
        for (int i = 0; i < getItemCount(); i++) {
            if (id == getItemId(i)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }



    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.itemId = getItemId(position);
        // the item being dragged stays hidden in the list
        holder.itemView.setVisibility(draggedItemId == holder.itemId ? View.INVISIBLE : View.VISIBLE);
        holder.setCallback(scroller);
    }

    /**
     * Does nothing when items is null or position is past the end. A position equal to the size
     * appends, so size 3 and position 3 adds a fourth item.
     */
    public void insertItem(int position, T item) {
        if (items != null && items.size() >= position) {
            items.add(position, item);
            notifyItemInserted(position);
        }
    }


    @Override
    public void onViewRecycled(VH holder) {
        super.onViewRecycled(holder);
        // Without a callback, a holder waiting for reuse answers touch and long-click events with
        // false instead of starting a drag.
        holder.setCallback(null);
    }

    public abstract static class DragViewHolder extends RecyclerView.ViewHolder {

        public long itemId;
        public DragCallback callback;
        public View dragHandle;

        public DragViewHolder(View itemView, int dragId, boolean dragOnLongPress) {
            super(itemView);
            // The inflated layout must contain a view with dragId; otherwise dragHandle is null
            // and setting a listener on it below throws.
            dragHandle = itemView.findViewById(dragId);

            if (dragOnLongPress) {
                dragHandle.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view)
{                        if (callback == null) {
                        return false;
                    }
                        // A granted drag consumes the long press. When the drag is refused and the
                        // handle is the whole row, the row's own long-click handler gets the event
                        // instead.
                        if (callback.startDrag(itemView, itemId)) {
                            return true;
                        }
                        if (itemView == dragHandle) {
                            return onItemLongClick(view);
                        }
                        return false;
                    }
                });
            }
            else {
                dragHandle.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (callback == null) {
                            return false;
                        }

                        // Only the finger-down event can start a drag; later events of the same
                        // gesture fall through.
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            if (callback.startDrag(itemView, itemId)) {
                                return true;
                            }
                        }

                        // the drag state is queried, but the touch is not consumed here
                        callback.keepRecyclerViewTouch();

                        return false;
                    }
                });
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
    {                        onItemClick(view);
                }
                 });

            // When the handle is the whole row, the listeners above already cover it, so the row
            // gets its own handlers only otherwise. Its touch handler returns false, so the event
            // is not consumed and the click listener still runs.
            if (itemView != dragHandle) {
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return onItemLongClick(view);
                    }
                });

                itemView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        onDragTouch();
                        return false;
                    }
                });
            }
        }

        public void onItemClick(View view) { }


        public boolean onItemLongClick(View view) {
            return false;
        }


        public boolean onDragTouch() {
            return false;
        }


        public void setCallback(DragCallback callback) {
            this.callback = callback;
        }

    }

    public interface DragCallback {

        public boolean startDrag(View view, long itemId);

        public boolean keepRecyclerViewTouch();

    }


}
