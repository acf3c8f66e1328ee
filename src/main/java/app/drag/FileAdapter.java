/*
 * Shows a reorderable list of files in the drag list library's adapter; each item pairs a stable
 * id with a FileItem, bound to a name label and an icon. PDFs get a fixed file icon. Glide loads
 * other files from their path as a center-cropped thumbnail, with a placeholder shown first.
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
import app.browser.FileItem;

import com.bumptech.glide.Glide;
import com.woxthebox.draglistview.DragItemAdapter;
import com.dalronex.pdfeditorpdfconverter.R;

import java.util.ArrayList;

public class FileAdapter extends DragItemAdapter<Pair<Long, FileItem>, FileAdapter.FileViewHolder> {

    public Context context;
    public int dragHandleId;
    public int itemLayout;


    public FileAdapter(Context context, ArrayList<Pair<Long, FileItem>> items, int itemLayout, int dragHandleId) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.dragHandleId = dragHandleId;
        // Set in the constructor because RecyclerView rejects this change once an observer is
        // registered. The stable ids come from getUniqueItemId.
        setHasStableIds(true);
        // The caller's list is used as is, not copied, so later changes to it show up after the
        // next notify call.
        this.mItemList = items;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        FileItem fileItem = mItemList.get(position).second;

        holder.nameView.setText(fileItem.name);
        if (fileItem.isPdf()) {
                Glide.with(context).load(R.drawable.file_icon).into(holder.iconView);
        }

        else {
            Glide.with(context)
                    .load(fileItem.path)
                    .placeholder(R.drawable.image_placeholder)
                    .centerCrop()
                    .into(holder.iconView);
        }

        // The whole id and file pair is kept as the row's tag, for code that only has the view.
        holder.itemView.setTag(mItemList.get(position));

    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false));
    }

    @Override
    public long getUniqueItemId(int position) {
        return mItemList.get(position).first;
    }


    public class FileViewHolder extends DragItemAdapter.ViewHolder {


        public TextView nameView;
        public ImageView iconView;

        public FileViewHolder(View itemView) {
            super(itemView, dragHandleId, false);

            itemView.findViewById(R.id.mainLayout);



            nameView = itemView.findViewById(R.id.fileName);
            iconView = itemView.findViewById(R.id.fileIcon);
            // AppState.instance must already exist when a holder is created.
            nameView.setTypeface(AppState.instance.getIconTypeface());

        }

        @Override
        public void onItemClicked(View view) { }

        @Override
        public boolean onItemLongClicked(View view) {
            // Returning true consumes the long press.
            return true;
        }

    }


}
