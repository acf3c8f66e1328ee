/*
 * Home screen fragment that shows the tool list from AppState.TOOLS in a grid and launches the
 * matching screen when a tool is tapped. populateItems filters the tools into items. The inner
 * GridAdapter reads items on every call rather than holding its own copy. Three tools open their
 * own screens for a result, and a successful result leads to the output directory screen. Every
 * other tool opens the file browser with its label as the selected operation.
 */
package app.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalronex.pdfeditorpdfconverter.FileBrorActivity_pdf;
import com.dalronex.pdfeditorpdfconverter.MergePdfActty_pdf;
import com.dalronex.pdfeditorpdfconverter.MultiImageToPDFActty_pdf;
import com.dalronex.pdfeditorpdfconverter.OutputDireyActivity_pdf;
import com.dalronex.pdfeditorpdfconverter.R;
import com.dalronex.pdfeditorpdfconverter.WebToPdfActty_pdf;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import xmp.utils.PdfUtils;

public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener {
    public ArrayList<AppState.ToolItem> items = new ArrayList<>();
    public AlertDialog loadingDialog = null;
    /**
     * When set, onResume reloads it with the output directory, so that listing is refreshed
     * whenever this screen resumes.
     */
    public OutputDirectoryFragment browserListener = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The column count can change with the configuration, so the placeholder filtering is
        // redone.
        populateItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.acty_home_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        populateItems();
        GridView gridView = (GridView) view.findViewById(R.id.dashboard_grid);
        gridView.setAdapter(new GridAdapter(getActivity()));
        gridView.setOnItemClickListener(this);
        // Force the overflow menu even on devices with a hardware menu key
        try {
            ViewConfiguration config = ViewConfiguration.get(getActivity());
            // The field is private framework state reached by reflection; if it is absent or
            // inaccessible, the exception is swallowed and the device default applies.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
        }
        // The output folders are created and the current version name is saved each time the view
        // is built.
        FileFilters.ensureOutputDirectories();
        PrefsHelper.setStringPref("current_app_version", PdfUtils.getVersionName());
        // An empty builder sets a VM policy with no checks enabled, replacing whatever policy was
        // active.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    public class GridAdapter extends BaseAdapter {
        public Context context;

        public GridAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return HomeFragment.this.items.size();
        }

        @Override
        public Object getItem(int position) {
            // No item object is exposed; getView reads items directly by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in its tag, so the lookups by id happen only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dashrd_entry, null);
                holder = new ViewHolder();
                holder.iconText = (TextView) convertView.findViewById(R.id.dashboard_icon_text);
                holder.iconImage = (ImageView) convertView.findViewById(R.id.dashboard_icon_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AppState.ToolItem item = HomeFragment.this.items.get(position);
            holder.iconImage.setImageResource(item.iconRes);
            holder.iconText.setText(item.label);
            // Entries without a label are placeholders that keep the grid aligned
            if (item.label.equals("")) {
                convertView.setVisibility(View.INVISIBLE);
            } else {
                convertView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView iconImage;
            public TextView iconText;

            private ViewHolder() {
            }
        }
    }

    public final void populateItems() {
        int numCol = getActivity().getResources().getInteger(R.integer.homeScreenGridViewNumColumn);
        this.items = new ArrayList<>();
        for (AppState.ToolItem tool : AppState.TOOLS) {
            // Blank-label placeholders are dropped when the grid has 3 columns, and the PDF to
            // Images tool is hidden below API 21; every other tool is kept in TOOLS order.
            if (tool.label.equals("") && numCol == 3) {
            } else if (Build.VERSION.SDK_INT < 21 && tool.label.equals("PDF to Images")) {
            } else {
                this.items.add(tool);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        AppState.ToolItem operation = this.items.get(position);
        // The tool label serves both as the logged event name and as the key that picks the screen
        // below.
        AppState.instance.logEvent(operation.label);
        String operationName = operation.label;
        if (operationName.equals("Web to PDF")) {
            // Request code 100 ties these three screens to onActivityResult.
            startActivityForResult(new Intent(getActivity(), WebToPdfActty_pdf.class), 100);
        } else if (operationName.equals("Images to PDF")) {
            startActivityForResult(new Intent(getActivity(), MultiImageToPDFActty_pdf.class), 100);
        } else if (operationName.equals("Merge Files")) {
            startActivityForResult(new Intent(getActivity(), MergePdfActty_pdf.class), 100);
        } else {
            Intent intent = new Intent(getActivity(), FileBrorActivity_pdf.class);
            // The file browser gets the label under "OperationSelected" and is started without
            // waiting for a result.
            intent.putExtra("OperationSelected", operationName);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // Any of the three tools finishing with RESULT_OK opens the output directory screen.
            startActivity(new Intent(getActivity(), OutputDireyActivity_pdf.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.browserListener != null) {
            this.browserListener.loadDirectory(new File(FileFilters.getOutputDirectory()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The dialog is dismissed only if it is still showing, and any exception from
            // dismissing it is ignored.
            if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
                this.loadingDialog = null;
            }
        } catch (Exception e) {
        }
    }
}
