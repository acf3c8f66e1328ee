/*
 * Backs a sticky-header grid of files: filter narrows allFiles into visibleFiles by a
 * case-insensitive name match and records header strings, getView and getHeaderView draw rows and
 * section titles from visibleFiles, and getHeaderId groups rows through the headers list. Until
 * filter has run, headers is empty and every header id is -1. Row holders keep a back reference to
 * the adapter, so the more-button click routed through FileRowClickListener reaches the shared
 * listener field. selectedFiles only changes drawing when mode is "Merge Files".
 */
package app.browser;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalronex.pdfeditorpdfconverter.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;

/**
 * List adapter with section headers. visibleFiles is the filtered view of allFiles, and
 * consecutive items with the same header share one section. The constructor registers on the event
 * bus; call unregister to release it.
 */
public class AllPdfListAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    /**
     * Callback for a row's more button; it receives the row's file and the button's ImageView, as
     * passed by FileRowClickListener.
     */
    public static interface FileIconListener {
        public void onIconClick(FileItem file, ImageView icon);
    }

    /**
     * Optional; when null, taps on a row's more button do nothing.
     */
    public FileIconListener listener;

    /**
     * Caches a row's child views so recycled rows skip findViewById; owner lets click listeners
     * built from a holder reach this adapter's listener.
     */
    public class FileViewHolder {
        final AllPdfListAdapter owner = AllPdfListAdapter.this;
        public TextView fileName;
        public ImageView moreButton;
        public TextView sizeLabel;
        public TextView dateLabel;
        public ImageView iconView;
        public View rowView;
        public View detailsView;

        /**
         * One span per holder, created on first use and reused for every file the recycled row
         * shows, since each call builds a fresh SpannableString.
         */
        public ForegroundColorSpan highlight = null;

        public FileViewHolder(View rowView) {
            this.fileName = (TextView) rowView.findViewById(R.id.fileName);
            this.moreButton = (ImageView) rowView.findViewById(R.id.icon_more);
            this.sizeLabel = (TextView) rowView.findViewById(R.id.fileSize);
            this.dateLabel = (TextView) rowView.findViewById(R.id.creationDate);
            this.iconView = (ImageView) rowView.findViewById(R.id.fileIcon);
            this.rowView = rowView.findViewById(R.id.mainFileListLayout);
            this.detailsView = rowView.findViewById(R.id.fileDetails);
            // All three labels use the typeface AppState supplies.
            fileName.setTypeface(AppState.instance.getIconTypeface());
            sizeLabel.setTypeface(AppState.instance.getIconTypeface());
            dateLabel.setTypeface(AppState.instance.getIconTypeface());
        }
    }

    public class HeaderViewHolder {
        public HeaderViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.headerTitle);
        }
        public TextView titleView;
    }

    /**
     * Compared with "Merge Files" in getView to decide whether selection backgrounds are drawn.
     */
    public String mode;
    public ArrayList<FileItem> allFiles;
    public ArrayList<FileItem> visibleFiles;
    public ArrayList<FileItem> selectedFiles;
    /**
     * Header strings appended by filter, one per run of equal headers in visibleFiles; getHeaderId
     * returns positions in this list.
     */
    public ArrayList<String> headers;
    public  String lastHeader;
    /**
     * Trimmed, lower-cased query from the last filter call; null until filter runs, and getView
     * uses it to colour the match.
     */
    public String filterQuery = null;
    public LayoutInflater inflater;

    public AllPdfListAdapter(Context context, String mode) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mode = mode;
        allFiles = new ArrayList<FileItem>();
        selectedFiles = new ArrayList<FileItem>();
        visibleFiles =  new ArrayList<FileItem>();
        headers = new ArrayList<String>();
        AppState.eventBus.register(this);
    }

    public void unregister() {
        try {
            AppState.eventBus.unregister(this);
        } catch (Exception ignore) {}
    }

    public final void filter(String query) {
        // A null query counts as empty, which shows every file.
        query = (query == null) ? "" : query;
        filterQuery = query.trim().toLowerCase();
        if (filterQuery.isEmpty()) {
            // Shares the same list object rather than a copy, so later changes to allFiles appear
            // in visibleFiles too.
            visibleFiles = allFiles;
        } else {
            visibleFiles = new ArrayList<FileItem>();
            for (FileItem file : allFiles) {
                // Matching is a substring test on the lower-cased name, e.g. query " Rep " becomes
                // "rep" and matches "Report.pdf".
                String name = file.name.toLowerCase();
                if (name.contains(filterQuery))
                    visibleFiles.add(file);
            }
        }
        // A header is recorded whenever it differs from the previous row's, so rows with headers
        // A, A, B, A add A, B, A.
        lastHeader = null;
        for (FileItem file : visibleFiles) {
            String header = file.header;
            if (lastHeader == null || !lastHeader.equals(header)) {
                headers.add(header);
                lastHeader = header;
            }
        }
    }

    @Override
    public int getCount() {
        return visibleFiles.size();
    }

    @Override
    public Object getItem(int i) {
        // Out-of-range positions give null instead of throwing.
        return (i >= 0 && i < visibleFiles.size()) ? visibleFiles.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FileViewHolder holder;
        if (view == null) {
            // Rows are inflated once and reused; the holder stored as the view's tag avoids
            // repeated lookups.
            view = inflater.inflate(R.layout.file_list_entries_for_all_pdf, null);
            holder = new FileViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (FileViewHolder) view.getTag();
        }

        final FileItem file = visibleFiles.get(i);

        // The file path is kept as the name label's tag.
        holder.fileName.setTag(file.path);

        // setting the file name
        String content = file.name;
        int startIndex = -1;
        if (filterQuery != null && !filterQuery.isEmpty()) {
            // Only the first occurrence of the query in the name is found.
            startIndex = content.toLowerCase().indexOf(filterQuery);
        }
        // Example: name "MyReport.pdf" with query "rep" gives startIndex 2 and endIndex 5, so
        // "Rep" is coloured.
        if (startIndex != -1) {
            String result = content;
            int endIndex = startIndex + filterQuery.length();
            SpannableString spannableString = new SpannableString(result);
            if (holder.highlight == null) holder.highlight = new ForegroundColorSpan(Color.parseColor("#1E88E5"));
            spannableString.setSpan(holder.highlight, startIndex, endIndex, 0);
            holder.fileName.setText(spannableString);
        } else {
            holder.fileName.setText(content);
        }

        // setting the file size
        holder.sizeLabel.setVisibility(View.VISIBLE);
        // Size is shown in Bytes, KB or MB through FileFilters.formatFileSize.
        holder.sizeLabel.setText(FileFilters.formatFileSize(file.size));
        holder.detailsView.setVisibility(View.VISIBLE);

        // setting the file icon
        ImageView v = holder.iconView;
        // Only PDF and Word files get an icon set here; other types keep whatever image the view
        // already holds.
        if (file.isPdf()) {
            v.setImageResource(R.drawable.file_icon);
        } else if (file.isWord()) {
            v.setImageResource(R.drawable.word_file);
        }

        // The date label stays hidden but keeps its space, as INVISIBLE rather than GONE.
        holder.dateLabel.setVisibility(View.INVISIBLE);

        // A new listener is bound on every call, so a recycled row's more button refers to the
        // file now shown.
        holder.moreButton.setOnClickListener(new FileRowClickListener(holder, file));

        // highlight background if file is selected
        if (mode.equals("Merge Files")) {
            // Uses FileItem's equals; selected rows get the pressed drawable, others a white
            // background.
            if (selectedFiles.contains(file)) {
                holder.rowView.setBackgroundResource(R.drawable.file_pressed);
            } else {
                holder.rowView.setBackgroundColor(Color.WHITE);
            }
        }

        return view;
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        HeaderViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.file_broer_header, null);
            holder = new HeaderViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) view.getTag();
        }
        // The header view for position i shows the header text of that position's file.
        FileItem file = visibleFiles.get(i);
        String title = file.header;
        holder.titleView.setText(title);
        return view;
    }

    @Override
    public long getHeaderId(int i) {
        // Items with the same header share an id, the index of its first entry in headers.
        // It is -1 if that key is absent.
        long headerId = headers.indexOf(visibleFiles.get(i).header);
        return headerId;
    }
}
