/*
 * Feeds a sticky-header grid with FileItem rows, showing each file's name, its formatted size and
 * an icon chosen by file type, grouped under each item's header string. Callers fill allItems,
 * then filter() builds filteredItems and filterQuery. getView uses filterQuery to colour the
 * matched part of each name, and filter() appends header strings to headers so getHeaderId can
 * turn an item into a header index. The adapter registers itself on AppState.eventBus when it is
 * built, and unregister() removes it. In "Merge Files" mode, rows whose item is in selectedItems
 * get a pressed background.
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

public class FlatFileListAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter
{
	public LayoutInflater inflater;
	/**
	 * Full data set filled by callers; when the query is empty, filter() makes filteredItems this
	 * same list instance.
	 */
	public ArrayList<FileItem> allItems;
	public ArrayList<FileItem> selectedItems;
	/**
	 * Every position passed to the count, item, view and header methods indexes into this list.
	 */
	public ArrayList<FileItem> filteredItems;
	public String lastHeader;
	public ArrayList<String> headers;
	/**
	 * Trimmed, lower-cased query from filter(); null until filter is first called, which means no
	 * highlighting.
	 */
	public String filterQuery = null;
	/**
	 * Compared with "Merge Files" in getView to decide whether selection backgrounds are drawn.
	 */
	public String mode;
	
	public FlatFileListAdapter(Context ctx, String mode)
	{
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.mode = mode;
		allItems = new ArrayList<FileItem>();
		selectedItems = new ArrayList<FileItem>();
		filteredItems = new ArrayList<FileItem>();
		headers = new ArrayList<String>();

		AppState.eventBus.register(this);
	}

	public void unregister()
	{
		// Any exception from the bus is swallowed so this can be called during teardown without
		// throwing.
		try
		{
			AppState.eventBus.unregister(this);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public int getCount()
	{
		return filteredItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Out-of-range positions return null instead of throwing.
		if (position < 0 || position >= filteredItems.size()) return null;
		return filteredItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	public class FileViewHolder
	{
		public TextView nameView;
		public TextView sizeView;
		public TextView dateView;
		public ImageView iconView;
		public View detailsView;
		public View rowLayout;
		/**
		 * Created on the first highlight and then reused for every name this recycled row draws.
		 */
		public ForegroundColorSpan highlightSpan = null;

		public FileViewHolder(View rowView) {
			nameView = (TextView) rowView.findViewById(R.id.fileName);
			sizeView = (TextView) rowView.findViewById(R.id.fileSize);
			dateView = (TextView) rowView.findViewById(R.id.creationDate);
			iconView = (ImageView) rowView.findViewById(R.id.fileIcon);
			rowLayout = rowView.findViewById(R.id.mainFileListLayout);
			detailsView = rowView.findViewById(R.id.fileDetails);

			nameView.setTypeface(AppState.instance.getIconTypeface());
			sizeView.setTypeface(AppState.instance.getIconTypeface());
			dateView.setTypeface(AppState.instance.getIconTypeface());
		}
	}
	public class HeaderViewHolder
	{
		public TextView titleView;

		public HeaderViewHolder(View rootView)
		{
			titleView = (TextView) rootView.findViewById(R.id.headerTitle);
		}
	}
	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		FileViewHolder holder;
		View rowView;
		if (view == null)
		{
			// Inflated without a parent, and the holder is stored in the tag so recycled rows skip
			// the id lookups.
			rowView = inflater.inflate(R.layout.file_lt_entries, null);
			holder = new FileViewHolder(rowView);
			rowView.setTag(holder);
		}
		else
		{
			rowView = view;
			holder = (FileViewHolder) rowView.getTag();
		}
		FileItem lister = filteredItems.get(position);
		// Stores the file path on the name view's tag so it can be read back from the row.
		holder.nameView.setTag(lister.path);
		String fileName = lister.name;
		if (filterQuery == null || filterQuery.isEmpty()) holder.nameView.setText(fileName);
		else
		{
			// Matching ignores case because filterQuery is already lower-cased, and only the first
			// match is coloured; for example, "Report.pdf" with query "port" gives offset 2 and
			// end 6.
			int offset = fileName.toLowerCase().indexOf(filterQuery);
			if (offset == -1) holder.nameView.setText(fileName);
			else
			{
				int end = offset + filterQuery.length();
				SpannableString sb = new SpannableString(fileName);

				if (holder.highlightSpan == null)
					holder.highlightSpan = new ForegroundColorSpan(Color.parseColor("#1E88E5"));

				sb.setSpan(holder.highlightSpan, offset, end, 0);
				holder.nameView.setText(sb);
			}
		}

		holder.sizeView.setVisibility(View.VISIBLE);
		holder.sizeView.setText(FileFilters.formatFileSize(lister.size));
		holder.detailsView.setVisibility(View.VISIBLE);
		ImageView view_imageView = holder.iconView;
		// Only PDF and Word items set an icon here; other types leave the icon view unchanged.
		if (lister.isPdf())
		{
			view_imageView.setImageResource(R.drawable.file_icon);
		}
		else if (lister.isWord())
		{
			view_imageView.setImageResource(R.drawable.word_file);
		}
		
		holder.dateView.setVisibility(View.INVISIBLE);
		// Outside merge mode this method never changes the row background.
		if(mode.equals("Merge Files")){
			if(selectedItems.contains(lister)){
				holder.rowLayout.setBackgroundResource(R.drawable.file_pressed);
			} else {
				holder.rowLayout.setBackgroundColor(Color.WHITE);
			}
		}
		return rowView;
	}
	
	
	
	@Override
	public View getHeaderView(int position, View view, ViewGroup parent)
	{
		HeaderViewHolder holder;
		View rowView;
		if (view == null)
		{
			rowView = inflater.inflate(R.layout.file_broer_header, null);
			holder = new HeaderViewHolder(rowView);
			rowView.setTag(holder);
		}
		else
		{
			rowView = view;
			holder = (HeaderViewHolder) rowView.getTag();
		}
		FileItem i = filteredItems.get(position);
		String headerText = i.header;
		holder.titleView.setText(headerText);
		return rowView;
	}

	@Override
	public long getHeaderId(int position)
	{
		// The id is the first index of the item's header in headers, so all items with equal
		// header text share one id.
		return headers.indexOf(filteredItems.get(position).header);
	}

	public final void filter(String query)
	{
		// Null is treated as an empty query, which shows every item.
		if (query == null) query = "";

		query = query.trim().toLowerCase();
		filterQuery = query;

		// Shares the allItems list rather than copying it.
		if (filterQuery.isEmpty()) filteredItems = allItems;
		else
		{
			filteredItems = new ArrayList<FileItem>();
			for (FileItem item : allItems)
			{
				if (!item.name.toLowerCase().contains(query)) continue;
				filteredItems.add(item);
			}
		}

		// A header is added each time an item's header differs from the previous one. Items must be
		// grouped by header, because indexOf in getHeaderId returns the first match.
		lastHeader = null;
		for (FileItem item : filteredItems)
		{
			String header = item.header;
			// Only consecutive repeats are skipped; for example, headers A, A, B, A append A, B,
			// A.
			if (lastHeader != null && lastHeader.equals(header)) continue;

			headers.add(header);
			lastHeader = header;
		}
	}

}
