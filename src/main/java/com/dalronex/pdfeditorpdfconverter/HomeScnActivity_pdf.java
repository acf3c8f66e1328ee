/*
 * Shows a dashboard grid of tool tiles built from AppState.TOOLS, filtered by grid column count
 * and API level. Tapping a tile dispatches on its label. Web to PDF, Images to PDF and Merge Files
 * start for result with request code 100, and an OK result opens the output directory screen.
 * Every other label opens the file browser with that label as the "OperationSelected" extra. When
 * the layout has an output_dir_fragment container, an OutputDirectoryFragment is embedded and
 * reloaded on each resume. Back shows an interstitial, then asks before finishing.
 */
package com.dalronex.pdfeditorpdfconverter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import xmp.utils.PdfUtils;

import app.browser.FileFilters;
import app.browser.InterstitialAdManager;
import app.browser.OutputDirectoryFragment;
import app.browser.AppState;
import app.browser.AppState.ToolItem;
import app.browser.PermissionActivity;
import app.browser.PrefsHelper;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class HomeScnActivity_pdf extends PermissionActivity implements AdapterView.OnItemClickListener, NavigationView.OnNavigationItemSelectedListener
{

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Returning null means nothing is carried across a configuration change.
        return null;
    }

    /**
     * The grid adapter reads this field on every call. Positions passed to onItemClick therefore
     * index the same list the grid draws.
     */
    public ArrayList<ToolItem> dashboardItems = new ArrayList<ToolItem>();
    /**
     * Must be set before filterDashboardItems runs, because that method reads resources through
     * it.
     */
    public HomeScnActivity_pdf activity;
    public AlertDialog dialog = null;

    /**
     * Stays null unless the layout has the output_dir_fragment container; onResume checks for null
     * before reloading.
     */
    public OutputDirectoryFragment outputDirFragment = null;

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.nav_recent_pdf) {
            startActivity(new Intent(this, RecentOpenAcity_pdf.class));
        } else if (id == R.id.nav_app_pdf_file) {
            // The drawer's app-file item opens the file browser in "PDF to Images" mode.
            Intent singleImageFileMode = new Intent(this, FileBrorActivity_pdf.class);
            singleImageFileMode.putExtra("OperationSelected", "PDF to Images");
            startActivity(singleImageFileMode);

        } else if (id == R.id.nav_output) {
            startActivity(new Intent(this, OutputDireyActivity_pdf.class));
            AppState.instance.logEvent("outputDirectory_toolbar");
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onActivityResult(int request, int response, Intent data)
    {
        // Request code 100 is the one onItemClick uses for its three result-returning tools. Any
        // other code or a non-OK result is ignored.
        if (request == 100 && response == RESULT_OK)
        {
            startActivity(new Intent(this, OutputDireyActivity_pdf.class));
        }
    }

    @Override
    public void onBackPressed()
    {
        // The interstitial is requested before the confirmation is built, so both can appear on
        // the same back press.
        InterstitialAdManager.showInterstitial(this, false, false);

        final AlertDialog closeApplication = new AlertDialog.Builder(HomeScnActivity_pdf.this).create();
        // Html.fromHtml wraps the text in a font tag to force black title and message text.
        closeApplication.setTitle(Html.fromHtml("<font color='#000000'>Exit</font>"));
        closeApplication.setMessage(Html.fromHtml("<font color='#000000'>Are You Sure Want To Exit?</font>"));
        closeApplication.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Finishes only this activity.
                HomeScnActivity_pdf.this.finish();
            }
        });
        closeApplication.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        closeApplication.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The column-count resource can differ between configurations, such as orientations, so
        // the tile list is rebuilt.
        filterDashboardItems();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        ((NavigationView) this.findViewById(R.id.nav_view))
                .setNavigationItemSelectedListener(this);

        activity = this;

        // Runs before the adapter is attached so the first getCount already sees the filtered
        // list.
        filterDashboardItems();

        GridView dashboardGrid = (GridView) findViewById(R.id.dashboard_grid);
        dashboardGrid.setAdapter(new DashboardGridAdapter(this));
        dashboardGrid.setOnItemClickListener(this);

        // The container exists only in some layout variants; without it no fragment is added and
        // outputDirFragment stays null.
        if (findViewById(R.id.output_dir_fragment) != null)
        {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            outputDirFragment = new OutputDirectoryFragment();
            fragmentTransaction.add(R.id.output_dir_fragment, outputDirFragment);
            fragmentTransaction.commit();
        }

        // Force the overflow menu to show even on devices with a hardware menu key
        try
        {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");

            if (menuKeyField != null)
            {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        }
        catch (Exception localException) {}

        FileFilters.ensureOutputDirectories();

        String currentVersion = PdfUtils.getVersionName();
        // Stores the version name under "current_app_version" on every launch.
        PrefsHelper.setStringPref("current_app_version", currentVersion);

        // An empty builder replaces the VM policy with one that detects nothing, so no VM-level
        // checks are active, including file URI exposure.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        StackTraceElement[] cause = Thread.currentThread().getStackTrace();
        // Logs the stack frames at indices 2, 3 and 4, each tagged with its index.
        for (int i = 2; i < 5; i++)
        {
            InterstitialAdManager.log(">>..thread.." + i + " : " + cause[i].toString());
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.home_scremenu, menu);
        return true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try
        {
            // The dismiss is wrapped so any failure while tearing down the dialog cannot escape
            // onDestroy.
            if (dialog != null && dialog.isShowing())
            {
                dialog.dismiss();
                dialog = null;
            }
        }
        catch (Exception localException) {}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View item, int which, long id)
    {
        // which is the tapped position, which indexes dashboardItems directly.
        ToolItem tool = dashboardItems.get(which);
        AppState.instance.logEvent(tool.label);
        // Dispatch compares label strings exactly, so a label change in AppState.TOOLS changes
        // which branch runs.
        String type = tool.label;

        if (type.equals("Web to PDF"))
        {
            startActivityForResult(new Intent(this, WebToPdfActty_pdf.class), 100);

        }
        else if (type.equals("Images to PDF"))
        {
            startActivityForResult(new Intent(this, MultiImageToPDFActty_pdf.class), 100);
        }
        else if (type.equals("Merge Files"))
        {
            startActivityForResult(new Intent(this, MergePdfActty_pdf.class), 100);
        }
        else
        {
            // Any other label, for example "PDF to Images", is passed to the file browser as the
            // operation to perform.
            Intent singleImageFileMode = new Intent(this, FileBrorActivity_pdf.class);
            singleImageFileMode.putExtra("OperationSelected", type);
            startActivity(singleImageFileMode);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.show_output_directory)
        {
            startActivity(new Intent(this, OutputDireyActivity_pdf.class));
            AppState.instance.logEvent("outputDirectory_toolbar");
            return true;
        }
        // Returning false leaves unrecognised items to other handlers.
        return false;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The list is reloaded on every resume so files written by a tool appear when the user
        // returns.
        if (outputDirFragment != null)
        {
            outputDirFragment.loadDirectory(new File(FileFilters.getOutputDirectory()));
        }
    }

    public final void filterDashboardItems()
    {
        // Reads the column count from an integer resource, which can vary with configuration.
        int numColumn = activity.getResources().getInteger(R.integer.homeScreenGridViewNumColumn);

        // A new list is assigned rather than clearing the old one, so the adapter picks it up
        // through the field.
        dashboardItems = new ArrayList();
        ToolItem[] items = AppState.TOOLS;
        int length = items.length;


        for (int i = 0; i < length; i++)
        {
            ToolItem item = items[i];

            // Empty-label entries are spacer tiles. They are dropped for a 3-column grid and kept
            // for other column counts, where getView draws them invisible so they still fill a
            // cell.
            if ((item.label.equals("")) && (numColumn == 3))
                continue;
            // Below API 21 the "PDF to Images" tile is left out.
            if ((Build.VERSION.SDK_INT < 21) && (item.label.equals("PDF to Images")))
            {
                continue;
            }
            dashboardItems.add(item);
        }
    }

    public class DashboardGridAdapter extends BaseAdapter
    {
        public Context context;

        public DashboardGridAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public int getCount()
        {
            return dashboardItems.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns null; onItemClick reads dashboardItems instead of calling this.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            DashboardViewHolder holder = null;

            // A new row view is inflated only when there is no recycled view; its holder is stored
            // as the tag so later reuse skips the lookups.
            if (convertView == null)
            {
                LayoutInflater layoutInflater = (LayoutInflater) context
                        .getSystemService(LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent, so the root's layout parameters from XML are not
                // applied.
                convertView = layoutInflater.inflate(R.layout.dashrd_entry, null);

                holder = new DashboardViewHolder();
                holder.iconText = (TextView) convertView.findViewById(R.id.dashboard_icon_text);
                holder.iconImage = (ImageView) convertView.findViewById(R.id.dashboard_icon_img);
                convertView.setTag(holder);
            }
            else
            {
                holder = (DashboardViewHolder) convertView.getTag();
            }

            ToolItem entry = dashboardItems.get(position);
            holder.iconImage.setImageResource(entry.iconRes);

            holder.iconText.setText(entry.label);

            // Both branches are needed because a recycled view keeps the visibility left by its
            // previous tile. Without the else, a spacer's INVISIBLE would carry over to a real
            // tool.
            if (entry.label.equals(""))
            {
                convertView.setVisibility(View.INVISIBLE);
            }
            else
            {
                convertView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        public class DashboardViewHolder
        {
            public TextView iconText;
            public ImageView iconImage;
        }
    }
}
