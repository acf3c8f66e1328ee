/*
 * Binds one row's more button to its file: on click it hands the file and the button's ImageView
 * to the owning adapter's listener, or does nothing if none is set.
 */
package app.browser;

import android.view.View;

public class FileRowClickListener implements View.OnClickListener {

    public final AllPdfListAdapter.FileViewHolder holder;
    public final FileItem file;

    public FileRowClickListener(AllPdfListAdapter.FileViewHolder holder, FileItem file) {
        this.holder = holder;
        this.file = file;
    }

    @Override
    public void onClick(View view) {
        if (holder.owner.listener != null)
            holder.owner.listener.onIconClick(file, holder.moreButton);
    }
}
