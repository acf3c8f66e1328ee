/*
 * Forwards a tap on a recent file's more button to the ImageLoader that the adapter took from its
 * context.
 */
package app.browser;

import android.view.View;

import com.dalronex.pdfeditorpdfconverter.databasdddde.Recent_File_Box;

public class ShareClickListener implements View.OnClickListener {
    public final RecentFilesAdapter adapter;
    public final Recent_File_Box box;
    public final RecentFilesAdapter.RecentFileViewHolder holder;

    public ShareClickListener(RecentFilesAdapter adapter, Recent_File_Box box, RecentFilesAdapter.RecentFileViewHolder holder) {
        this.adapter = adapter;
        this.box = box;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // Passes the file's path, the tapped button and the file's share path, in that order.
        adapter.callback.loadImage(box.path, holder.moreButton, box.share_path);
    }
}
