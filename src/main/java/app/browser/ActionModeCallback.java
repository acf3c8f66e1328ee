/*
 * Drives the contextual selection bar of the file browser activity. Creating the bar inflates the
 * browser menu. The add-image item hands the selected items of whichever adapter is active to
 * ConversionState.pendingJobs, then finishes the activity with RESULT_OK. Destroying the bar
 * clears the selections of both adapters.
 */
package app.browser;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import com.dalronex.pdfeditorpdfconverter.FileBrorActivity_pdf;
import com.dalronex.pdfeditorpdfconverter.R;

public class ActionModeCallback implements ActionMode.Callback {
    public final FileBrorActivity_pdf activity;

    public ActionModeCallback(FileBrorActivity_pdf activity) {
        this.activity = activity;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The null check means teardown runs once; any later call finds actionMode already null
        // and leaves the selections alone.
        if (activity.actionMode != null) {
            activity.actionMode = null;
            if (activity.fileAdapter != null) {
                activity.fileAdapter.selectedItems.clear();
                activity.fileAdapter.notifyDataSetChanged();
            }
            if (activity.flatFileAdapter != null) {
                activity.flatFileAdapter.selectedItems.clear();
                activity.flatFileAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        activity.getMenuInflater().inflate(R.menu.file_browser_contenu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework that the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() != R.id.menu_item_add_image) {
            return false;
        }
        Intent in = new Intent();
        // Hand the current selection back to the caller
        if (activity.isFolderViewMode()) {
            // pendingJobs receives the adapter's own list, not a copy, so anything that later
            // clears selectedItems also empties the jobs.
            ConversionState.pendingJobs = activity.fileAdapter.selectedItems;
        } else {
            ConversionState.pendingJobs = activity.flatFileAdapter.selectedItems;
        }
        activity.setResult(Activity.RESULT_OK, in);
        activity.finish();
        return true;
    }
}
