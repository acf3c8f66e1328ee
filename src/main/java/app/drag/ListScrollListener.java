package app.drag;

import com.dalronex.pdfeditorpdfconverter.dragAndDropListView_pdf.DragItemRecyclerView;
import com.dalronex.pdfeditorpdfconverter.dragAndDropListView_pdf.DragListView;

/**
 * Holds the DragListView it serves, fixed at construction.
 */
public class ListScrollListener implements DragItemRecyclerView.DragItemCallback {

    public final DragListView listView;

    public ListScrollListener(DragListView listView) {
        this.listView = listView;
    }

}
