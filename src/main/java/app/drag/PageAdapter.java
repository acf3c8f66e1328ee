/*
 * Shows a document's pages as a reorderable list in the drag list library's adapter; each page
 * pairs a stable id with a label, and all share one file icon. The pages list is also the
 * adapter's item list, so getPageIds reads the ids in that list's current order.
 */
package app.drag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;

import app.browser.AppState;

import com.bumptech.glide.Glide;
import com.woxthebox.draglistview.DragItemAdapter;
import com.dalronex.pdfeditorpdfconverter.R;

import java.util.ArrayList;

public class PageAdapter extends DragItemAdapter<Pair<Long, String>, PageAdapter.PageViewHolder> {

    public Context context;
    public int dragHandleId;
    public int itemLayout;
    public ArrayList<Pair<Long, String>> pages = new ArrayList<Pair<Long, String>>();


    public PageAdapter(Context context, int count, int itemLayout, int dragHandleId) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.dragHandleId = dragHandleId;
        setHasStableIds(true);

        // Ids run from 1 to count with matching labels: count 3 gives (1, Page 1), (2, Page 2),
        // (3, Page 3). A count below 1 leaves the list empty.
        for (int i = 1; i <= count; i++) {
            pages.add(new Pair<Long, String>((long) i, "Page " + i));
        }

        this.mItemList = pages;
        notifyDataSetChanged();
    }


    /**
     * Returns a new list on each call; if the shared list has been reordered with page 3 first,
     * the result is [3, 1, 2].
     */
    public ArrayList<Long> getPageIds() {
        ArrayList<Long> result = new ArrayList<Long>();
        for (Pair<Long, String> page : pages) {
            result.add(page.first);
        }
        return result;
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        String fileItem = mItemList.get(position).second;

        holder.nameView.setText(fileItem);
        Glide.with(context).load(R.drawable.file_icon).into(holder.iconView);

        // The pair is kept as the row's tag, for code that only has the view.
        holder.itemView.setTag(mItemList.get(position));

    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PageViewHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false));
    }

    @Override
    public long getUniqueItemId(int position) {
        return mItemList.get(position).first;
    }


    public class PageViewHolder extends DragItemAdapter.ViewHolder {


        public TextView nameView;
        public ImageView iconView;

        public PageViewHolder(View itemView) {
            super(itemView, dragHandleId, false);

            itemView.findViewById(R.id.mainLayout);



            nameView = itemView.findViewById(R.id.fileName);
            iconView = itemView.findViewById(R.id.fileIcon);
            // AppState.instance must exist before any holder is created.
            nameView.setTypeface(AppState.instance.getIconTypeface());

        }

        @Override
        public void onItemClicked(View view) { }

        @Override
        public boolean onItemLongClicked(View view) {
            return true;
        }


    }


}
