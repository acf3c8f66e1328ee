/*
 * Two-row adapter for an action bar spinner that switches between folder listing and flat listing.
 * The closed view shows the title in the icon typeface plus the subtitle for the selected row.
 * Drop-down rows show only their subtitle.
 */
package app.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalronex.pdfeditorpdfconverter.R;

public class TitleAdapter extends BaseAdapter {

    public String title;
    public LayoutInflater inflater;

    public TitleAdapter(Context context, String title) {
        this.title = title;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // A new view is inflated on every call; the view argument passed in is not reused.
        View v = inflater.inflate(R.layout.act_bar_title, null);

        TextView item = (TextView) v.findViewById(R.id.title);
        item.setText(title);
        item.setTypeface(AppState.instance.getIconTypeface());
        TextView subTYpe = (TextView) v.findViewById(R.id.subType);

        // Row 0 is Folder View; row 1, the only other row that getCount allows, is All Files.
        if (i == 0) {
            subTYpe.setText("Folder View");
        } else {
            subTYpe.setText("All Files");

        }

        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v = inflater.inflate(R.layout.actar_dropdown, null);
        TextView subTYpe = (TextView) v.findViewById(R.id.subType);

        if (position == 0) {
            subTYpe.setText("Folder View");
        } else {
            subTYpe.setText("All Files");

        }
        return v;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object getItem(int position) {
        // There are no item objects; callers use the position, which getItemId also returns.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


}
