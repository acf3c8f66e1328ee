package app.drag;

import com.dalronex.pdfeditorpdfconverter.dragAndDropListView_pdf.DragItemRecyclerView;
import com.dalronex.pdfeditorpdfconverter.dragAndDropListView_pdf.DragListView;

/**
 * Keeps the DragListView it reports to; position starts at 0.
 */
public class ListDragListener implements DragItemRecyclerView.DragItemListener {

    public int position;
    public final DragListView listView;

    public ListDragListener(DragListView listView) {
        this.listView = listView;
    }

}
