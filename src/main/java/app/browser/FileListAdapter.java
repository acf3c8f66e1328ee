/*
 * Backs a ListView of FileItem rows. Each row is inflated once, and its views are cached in a
 * FileViewHolder stored as the row's tag. getView reuses or creates the holder, bind fills it from
 * the item, and getView then paints the selection backgrounds. The mode string changes behaviour:
 * "Output Directory" shows how long ago entries changed and blinks the date of recently created
 * ones. "Merge Files" highlights the items in selectedItems, which toggleSelection edits.
 */
package app.browser;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalronex.pdfeditorpdfconverter.R;

import java.io.File;
import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {
    /**
     * Compared with "Output Directory" in bind and with "Merge Files" in getView. Any other value
     * shows no dates and leaves row backgrounds untouched.
     */
    public String mode;
    /**
     * Membership uses FileItem.equals, so two items with the same path count as one selection.
     */
    public ArrayList<FileItem> selectedItems;
    public Context context;
    public ArrayList<FileItem> items;
    public LayoutInflater inflater;

    /**
     * Caches a row's views so that findViewById runs only when the row is first inflated.
     */
    public class FileViewHolder {
        public View rowView;
        public TextView nameView;
        public ImageView iconView;
        public TextView sizeView;
        public TextView dateView;
        public View detailsView;

        public FileViewHolder(View view) {
            this.nameView = (TextView) view.findViewById(R.id.fileName);
            TextView statusView = (TextView) view.findViewById(R.id.new_file);
            this.sizeView = (TextView) view.findViewById(R.id.fileSize);
            this.dateView = (TextView) view.findViewById(R.id.creationDate);
            this.iconView = (ImageView) view.findViewById(R.id.fileIcon);
            this.rowView = view.findViewById(R.id.mainFileListLayout);
            this.detailsView = view.findViewById(R.id.fileDetails);
            // All three text views use the shared typeface from AppState.
            this.nameView.setTypeface(AppState.instance.getIconTypeface());
            this.sizeView.setTypeface(AppState.instance.getIconTypeface());
            this.dateView.setTypeface(AppState.instance.getIconTypeface());
        }

        public void bind(FileItem item) {
            String path = item.path;
            this.nameView.setTag(path);
            // A recycled row drops its pending thumbnail load, its blinking and its red date.
            Glide.with(FileListAdapter.this.context).clear(this.iconView);
            this.dateView.clearAnimation();
            this.dateView.setTextColor(this.sizeView.getTextColors());
            String displayName = item.name;
            this.nameView.setText(displayName);
            // Storage roots raise this to 14sp.
            this.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
            if (item.isDirectory) {
                String dateText = null;
                // A directory shows a date only in Output Directory mode, and the date is read
                // from disk through File.lastModified rather than from the item's stored value.
                if (FileListAdapter.this.mode.equals("Output Directory")) {
                    dateText = FileFilters.formatTimeAgo(new File(path).lastModified());
                }
                if (dateText != null) {
                    this.dateView.setText(dateText);
                    this.dateView.setVisibility(View.VISIBLE);
                    this.detailsView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE hides the date but keeps its space, while GONE removes the details
                    // block from the layout.
                    this.dateView.setVisibility(View.INVISIBLE);
                    this.detailsView.setVisibility(View.GONE);
                }
                this.sizeView.setVisibility(View.GONE);
                ViewGroup.LayoutParams iconParams = this.iconView.getLayoutParams();
                // Directory icons use their own size, undoing any thumbnail size left by a
                // recycled image row.
                iconParams.height = iconParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                this.iconView.setLayoutParams(iconParams);
                // Each icon branch returns, so nothing below runs for a directory.
                if (displayName.equals("Go to parent directory")) {
                    this.iconView.setImageResource(R.drawable.up_folder);
                    return;
                } else if (item.isStorageRoot) {
                    this.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                    if (item.name.equals("Internal Storage")) {
                        this.iconView.setImageResource(R.drawable.internal_storage);
                        return;
                    } else {
                        this.iconView.setImageResource(R.drawable.external_storage);
                        return;
                    }
                } else {
                    this.iconView.setImageResource(R.drawable.folder_icon);
                    return;
                }
            }
            // Files always show their size and details, which reverses any GONE that a recycled
            // directory row left behind.
            this.sizeView.setVisibility(View.VISIBLE);
            this.sizeView.setText(FileFilters.formatFileSize(item.size));
            this.detailsView.setVisibility(View.VISIBLE);
            ImageView imageView = this.iconView;
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // Images get a fixed 133 by 100 pixel thumbnail. Other types go back to wrap content,
            // since a recycled view may still hold image sizes.
            if (item.isImage()) {
                params.height = 100;
                params.width = 133;
            } else {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            imageView.setLayoutParams(params);
            if (item.isPdf()) {
                imageView.setImageResource(R.drawable.file_icon);
            } else if (item.isWord()) {
                imageView.setImageResource(R.drawable.word_file);
            } else if (item.isImage()) {
                // Glide loads the image off the main thread, shows the placeholder meanwhile and
                // center-crops it into the 133 by 100 box. The clear at the top of bind cancels
                // the load if the row is reused.
                Glide.with(FileListAdapter.this.context).load(item.path).placeholder(R.drawable.image_placeholder).centerCrop().into(imageView);
            } else {
                imageView.setImageDrawable(null);
            }
            if (FileListAdapter.this.mode.equals("Output Directory")) {
                String dateText = FileFilters.formatTimeAgo(item.lastModified);
                if (dateText != null && dateText.equalsIgnoreCase("Recently created")) {
                    TextView textView = this.dateView;
                    // Fades the date from transparent to opaque over 400 ms after a 20 ms offset,
                    // then reverses without end, so one full blink takes 800 ms.
                    AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                    animation.setDuration(400);
                    animation.setStartOffset(20);
                    animation.setRepeatMode(Animation.REVERSE);
                    animation.setRepeatCount(Animation.INFINITE);
                    textView.startAnimation(animation);
                    this.dateView.setTextColor(FileListAdapter.this.context.getResources().getColor(R.color.red));
                }
                // A null date hides the text but keeps its space in the row.
                if (dateText != null) {
                    this.dateView.setVisibility(View.VISIBLE);
                    this.dateView.setText(dateText);
                    return;
                }
                this.dateView.setVisibility(View.INVISIBLE);
                return;
            }
            // Outside Output Directory mode, file rows never show a date.
            this.dateView.setVisibility(View.INVISIBLE);
        }
    }

    public FileListAdapter(Context context, String mode) {
        this.selectedItems = new ArrayList<>();
        this.items = new ArrayList<>();
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mode = mode;
    }

    /**
     * Adds the item if it is absent and removes it if present, then redraws so getView repaints
     * the highlight.
     */
    public void toggleSelection(FileItem item) {
        if (this.selectedItems.contains(item)) {
            this.selectedItems.remove(item);
        } else {
            this.selectedItems.add(item);
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int i) {
        // A position outside the list gives null instead of throwing.
        return (i < 0 || i >= this.items.size()) ? null : this.items.get(i);
    }

    public long getItemId(int i) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        FileViewHolder holder;
        if (view == null) {
            // Inflated without a parent, so the layout root's parameters are not applied. The
            // holder goes into the tag so a recycled view can reuse it.
            view = this.inflater.inflate(R.layout.file_lt_entries, null);
            holder = new FileViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (FileViewHolder) view.getTag();
        }
        // The index is not checked here; it relies on the ListView passing only positions below
        // getCount.
        FileItem item = this.items.get(i);
        holder.bind(item);
        // Only "Merge Files" mode paints backgrounds: directories transparent, selected files with
        // the pressed drawable, all others white.
        if (this.mode.equals("Merge Files")) {
            if (item.isDirectory) {
                holder.rowView.setBackgroundColor(Color.TRANSPARENT);
            } else if (this.selectedItems.contains(item)) {
                holder.rowView.setBackgroundResource(R.drawable.file_pressed);
            } else {
                holder.rowView.setBackgroundColor(Color.WHITE);
            }
        }
        return view;
    }
}
