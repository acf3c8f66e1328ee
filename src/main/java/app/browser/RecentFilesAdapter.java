/*
 * Shows recent files in a RecyclerView. Each row has a name, a formatted size, a tap handler that
 * opens the file, and a more button that passes the file to the host's ImageLoader.
 */
package app.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalronex.pdfeditorpdfconverter.R;
import com.dalronex.pdfeditorpdfconverter.databasdddde.Recent_File_Box;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class RecentFilesAdapter extends RecyclerView.Adapter {
    public Context context;
    public ImageLoader callback;
    public List<Recent_File_Box> items;

    public class RecentFileViewHolder extends RecyclerView.ViewHolder {
        public ImageView moreButton;
        public LinearLayout container;
        public TextView nameView;
        public TextView sizeView;

        public RecentFileViewHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.mName);
            this.container = (LinearLayout) view.findViewById(R.id.show_pdf);
            this.sizeView = (TextView) view.findViewById(R.id.fileSize);
            this.moreButton = (ImageView) view.findViewById(R.id.icon_more);
        }
    }

    public RecentFilesAdapter(Context context, List<Recent_File_Box> items) {
        // Reverses the caller's list in place, so rows appear in the reverse of the given order
        // and the caller's list also stays reversed.
        Collections.reverse(items);
        this.context = context;
        this.items = items;
        // The context must implement ImageLoader; otherwise this cast throws ClassCastException.
        this.callback = (ImageLoader) context;
    }

    @Override
    public RecentFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecentFileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_file_atapteout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        RecentFileViewHolder viewHolder = (RecentFileViewHolder) holder;
        Recent_File_Box item = this.items.get(i);
        viewHolder.nameView.setText(item.name);

        new File(item.share_path);
        // New listeners are created on every bind, so a recycled row acts on the item it now
        // shows.
        viewHolder.container.setOnClickListener(new RecentFileClickListener(this, item));
        viewHolder.moreButton.setOnClickListener(new ShareClickListener(this, item, viewHolder));
        // size is a boxed Long and is unboxed here before formatting.
        viewHolder.sizeView.setText(FileFilters.formatFileSize(item.size.longValue()));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
