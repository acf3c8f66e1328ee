/*
 * Lets the user pick a file for the operation named by the "OperationSelected" intent extra,
 * either by browsing folders or from a flat list of files found by the app-wide scan. Choosing a
 * file runs LoadDocumentTask, which opens it off the UI thread into the shared pdfDocument field
 * and reports a result code. On success, openFile reads the page count and passes the reader to
 * the item. For "Merge Files" it then toggles a multi-selection; for every other operation it
 * shows an OperationDialog whose convert row starts that operation's screen. Search queries and
 * scan-status changes arrive as event-bus events, so the activity registers in onCreate and
 * unregisters in onDestroy.
 */
package com.dalronex.pdfeditorpdfconverter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import androidx.appcompat.app.ActionBar;

import com.lowagie.text.pdf.RandomAccessFileOrArray;
import com.lowagie.text.pdf.PdfReader;

import app.browser.AppState;
import app.browser.ActionModeCallback;
import app.browser.ConversionState;
import app.browser.DeleteFileClickListener;
import app.browser.FileBrowserItemClickListener;
import app.browser.FileItem;
import app.browser.FlatItemClickListener;
import app.browser.FileListAdapter;
import app.browser.FlatFileListAdapter;
import app.browser.FileFilters;
import app.browser.ParentDirectoryClickListener;
import app.browser.InterstitialAdManager;
import app.browser.OpenFileClickListener;
import app.browser.PasswordClickListener;
import app.browser.PermissionActivity;
import app.browser.PrefsHelper;
import app.browser.RenameClickListener;
import app.browser.DeleteClickListener;
import app.browser.StartActivityClickListener;
import app.browser.TitleAdapter;

import com.dalronex.pdfeditorpdfconverter.databasdddde.Recent_File_Box;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Two views share this screen, and viewingMode picks which one is shown. Being the action bar's
 * list-navigation listener lets the title dropdown switch between them.
 */
public class FileBrorActivity_pdf extends PermissionActivity
    implements ActionBar.OnNavigationListener
{
    /**
     * Runs its callbacks in order: onPreExecute shows a spinner dialog, doInBackground opens the
     * PDF, and onPostExecute reads the code. The codes are 0 for opened, -1 for a wrong or missing
     * password, -2 for any other exception and -3 for out of memory.
     */
    public class LoadDocumentTask extends AsyncTask
        implements DialogInterface.OnDismissListener
    {

        @Override
        public Object doInBackground(Object aobj[])
        {
            Integer integer;
            try
            {
                document = new RandomAccessFileOrArray(selectedFile.path, false, true);
                // Passes a null password, so an encrypted file fails here with
                // BadPasswordException. The reader goes into the outer activity's field, where
                // openFile on the UI thread picks it up after onPostExecute.
                pdfDocument = new PdfReader(document, null);
                integer = Integer.valueOf(0);
            }
            catch(com.lowagie.text.exceptions.BadPasswordException exception)
            {
                integer = Integer.valueOf(-1);
            }
            catch(Exception exception)
            {
                pdfDocument = null;
                integer = Integer.valueOf(-2);
            }
            catch(OutOfMemoryError error)
            {
                pdfDocument = null;
                integer = Integer.valueOf(-3);
            }
            return integer;
        }

        @Override
        public void onDismiss(DialogInterface dialoginterface)
        {
            try
            {
                if(getStatus() == AsyncTask.Status.PENDING || getStatus() == AsyncTask.Status.RUNNING)
                    cancel(true);
            }
            catch(Exception exception) { }
        }

        @Override
        public void onPostExecute(Object obj)
        {
            Integer result = (Integer)obj;
            // A cancelled load shows nothing further: no toast, dialog or selection change.
            if(isCancelled())
                return;
            try
            {
                progressDialog.dismiss();
            }
            catch(Exception exception) { }
            // Only -1 reaches the password prompt, and only when the operation is not "Add
            // Password".
            if(result.intValue() == -1)
            {
                // Adding a password needs an unencrypted source, so an encrypted file is rejected
                // here instead of being unlocked.
                if(operation.equals("Add Password"))
                {
                    AppState.instance.showToast("The PDF is encrypted, please choose a regular PDF");
                    return;
                }
                // Ask for the password of the encrypted PDF
                Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.ask_for_pas_dialog_layout);
                EditText edittext = (EditText)dialog.findViewById(R.id.password_textbox);
                // The OK button gets this task, the text box and the dialog, so the entered
                // password can be used for another attempt at this file.
                dialog.findViewById(R.id.dialog_okButton).setOnClickListener(new PasswordClickListener(this, edittext, dialog));
                dialog.show();
                return;
            }
            if(result.intValue() == -2)
            {
                AppState.instance.showToast("The PDF might be encrypted / invalid / unknown format, please try with some other file");
                return;
            }
            if(result.intValue() == -3)
            {
                AppState.instance.showToast("The PDF is bigger than the available memory on your phone, please consider emailing us the file.");
                return;
            } else
            {
                // Code 0 means pdfDocument holds the reader that doInBackground just opened, and
                // openFile consumes it.
                openFile(selectedFile);
                return;
            }
        }

        @Override
        public void onPreExecute()
        {
            // Borderless, transparent dialog holding only a centred wrap-content spinner.
            progressDialog = new Dialog(context);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutparams.gravity = Gravity.CENTER;
            progressDialog.addContentView(new ProgressBar(context), layoutparams);
            // Registering this task as the dismiss listener ties cancellation to closing the
            // spinner.
            progressDialog.setOnDismissListener(this);
            progressDialog.show();
        }

        /**
         * Explicit handle to the enclosing activity whose fields the task writes.
         */
        public final FileBrorActivity_pdf activity = FileBrorActivity_pdf.this;
        public Dialog progressDialog;
        public RandomAccessFileOrArray document;
        /**
         * The item that openFile receives on success and that the password dialog retries.
         */
        public FileItem selectedFile;

        public LoadDocumentTask(FileItem fileitem)
        {
            selectedFile = fileitem;
            // Creating a task resets the shared static cancel flag, so a cancel left from an
            // earlier job does not affect this one.
            ConversionState.cancelRequested = false;
        }
    }

    /**
     * Non-static inner class, so each row listener receives an instance tied to this activity.
     */
    public class OperationDialog
    {
        public final FileBrorActivity_pdf activity = FileBrorActivity_pdf.this;

        /**
         * The convert row starts the given intent.
         * Each of the five rows gets its own action on the same file, and each listener receives
         * the dialog.
         */
        public void showOperationDialog(Activity activity, String path, Intent intent, Long size, String title)
        {
            // The title text is the operation label that openFile passes, for example "Rotate
            // Pages".
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.operation_dialog);
            LinearLayout linearlayout = (LinearLayout)dialog.findViewById(R.id.view);
            LinearLayout linearlayout1 = (LinearLayout)dialog.findViewById(R.id.rename);
            LinearLayout linearlayout2 = (LinearLayout)dialog.findViewById(R.id.convert);
            LinearLayout linearlayout3 = (LinearLayout)dialog.findViewById(R.id.share);
            LinearLayout linearlayout4 = (LinearLayout)dialog.findViewById(R.id.delete);
            TextView textview = (TextView)dialog.findViewById(R.id.d_title);
            // A single File built from the path is shared by the open, rename and delete
            // listeners.
            File file = new File(path);
            textview.setText(title);
            linearlayout.setOnClickListener(new OpenFileClickListener(this, file, path, size, dialog));
            linearlayout1.setOnClickListener(new RenameClickListener(this, file, path, dialog));
            linearlayout2.setOnClickListener(new StartActivityClickListener(this, intent, dialog));
            linearlayout3.setOnClickListener(new DeleteClickListener(this, path, file, dialog));
            linearlayout4.setOnClickListener(new DeleteFileClickListener(this, file, dialog));
            dialog.show();
        }

    }

    /**
     * Event carrying the submitted search text from the search view to onSearchQuery over the app
     * event bus.
     */
    public static class SearchQuery
    {
        public String query;

        public SearchQuery(String s)
        {
            query = s;
        }
    }

    /**
     * Otto delivers on the posting thread. Queries are posted from the search view's submit
     * callback on the UI thread, so the adapter is changed on that thread.
     */
    @Subscribe
    public void onSearchQuery(SearchQuery searchquery)
    {
        flatFileAdapter.filter(searchquery.query);
        flatFileAdapter.notifyDataSetChanged();
    }

    /**
     * The flat list is rebuilt whenever the scan state changes. The rebuild is posted to the UI
     * thread because it touches views.
     */
    @Subscribe
    public void onScanStatus(AppState.ScanStatusEvent scanstatusevent)
    {
        runOnUiThread(new Runnable() {
            public void run() { loadFlatFileList(); }
        });
    }


    /**
     * The menu fields stay null until onCreateOptionsMenu runs, which is why onBackPressed checks
     * searchView for null.
     */
    public FileBrorActivity_pdf()
    {
        addImageItem = null;
        searchView = null;
        searchItem = null;
    }

    // A null directory shows the list of storage roots
    public void loadDirectory(File file)
    {
        currentDirectory = file;
        // The list is emptied and redrawn first, so an unreadable or missing directory leaves an
        // empty list with currentDirectory still set to it.
        fileAdapter.items.clear();
        fileAdapter.notifyDataSetChanged();
        if(file == null)
        {
            ArrayList<String> arraylist = AppState.instance.getStoragePaths();
            if(arraylist != null)
            {
                for(int i = 0; i < arraylist.size(); i++)
                {
                    FileItem fileitem = new FileItem(arraylist.get(i));
                    fileitem.isStorageRoot = true;
                    // Roots are named by position: index 0 is "Internal Storage", index 1 is
                    // "External Storage " with a trailing space, and index 2 becomes "External
                    // Storage 2".
                    if(i == 0)
                        fileitem.name = "Internal Storage";
                    else
                    if(i == 1)
                        fileitem.name = "External Storage ";
                    else
                        fileitem.name = "External Storage " + i;
                    fileAdapter.items.add(fileitem);
                }

            }
            // The storage list has no parent, so the separate parent-directory bar is hidden.
            View parentLayout = findViewById(R.id.parentDirectoryLayout);
            if(parentLayout != null)
                parentLayout.setVisibility(View.GONE);
            ((TextView)findViewById(R.id.currentDirectory)).setVisibility(View.GONE);
            fileAdapter.notifyDataSetChanged();
        } else
        if(file.exists() && file.canRead())
        {
            // If the canonical path fails, s stays empty. It then is not "/", so a parent entry is
            // still offered.
            String s = "";
            try
            {
                s = file.getCanonicalPath();
            }
            catch(Exception exception) { }
            TextView textview = (TextView)findViewById(R.id.currentDirectory);
            textview.setVisibility(View.VISIBLE);
            textview.setText(s);
            if(s.equals("/"))
            {
                View parentLayout = findViewById(R.id.parentDirectoryLayout);
                if(parentLayout != null)
                    parentLayout.setVisibility(View.GONE);
            } else
            if(AppState.isTenInch || AppState.isSevenInch)
            {
                View parentLayout = findViewById(R.id.parentDirectoryLayout);
                if(parentLayout != null)
                    parentLayout.setVisibility(View.VISIBLE);
            } else
            {
                fileAdapter.items.add(new FileItem("Go to parent directory", 0L, 0L, true));
            }
            // Directories are added, sorted, before files, so folders always appear above
            // documents.
            File[] directories = file.listFiles(FileFilters.directoryFilter);
            if(directories != null && directories.length != 0)
            {
                FileFilters.sortFiles(directories);
                for(File file3 : directories)
                    try
                    {
                        // The app's temp directory is hidden by comparing canonical paths. Any
                        // directory whose path lookup throws is silently left out.
                        if(!file3.getCanonicalPath().equals(FileFilters.tempDir.getCanonicalPath()))
                            fileAdapter.items.add(new FileItem(file3.getCanonicalPath()));
                    }
                    catch(Exception exception2) { }

            }
            // Word files are listed only for "Word to PDF". Every other operation lists PDFs.
            FilenameFilter filter = operation.equals("Word to PDF") ? FileFilters.wordFileFilter : FileFilters.pdfFileFilter;
            File[] files = file.listFiles(filter);
            if(files != null && files.length != 0)
            {
                FileFilters.sortFiles(files);
                int j = files.length;
                for(int i1 = 0; i1 < j; i1++)
                {
                    File file2 = files[i1];
                    try
                    {
                        fileAdapter.items.add(new FileItem(file2.getCanonicalPath(), file2.length()));
                    }
                    catch(Exception exception1) { }
                }

            }
        }
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * Rejects only a page count of exactly 1, with a toast. A count of 0 is already refused in
     * openFile, so 2 or more passes. Split, delete, extract and reorder use this check.
     */
    public final boolean isSinglePageValid(int i)
    {
        if(i == 1)
        {
            AppState.instance.showToast("The document contains only one page, please choose some other PDF");
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * A count above 0 starts the selection action mode on first use and retitles it, for example 3
     * gives "3 PDFs Selected" and 1 gives "1 PDF Selected". A count of 0 or less finishes the mode
     * if one exists.
     */
    public void updateSelectionActionMode(int i)
    {
        if(i > 0)
        {
            if(actionMode == null)
                actionMode = startSupportActionMode(actionModeCallback);
            if(i > 1)
            {
                actionMode.setTitle(i + " PDFs Selected");
                return;
            } else
            {
                actionMode.setTitle("1 PDF Selected");
                return;
            }
        }
        if(actionMode != null)
            actionMode.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Every result except 1001 ends the selection mode. RESULT_OK then opens the output
        // directory screen.
        if(resultCode != 1001)
        {
            if(actionMode != null)
                actionMode.finish();
            if(resultCode == RESULT_OK)
                startActivity(new Intent(this, OutputDireyActivity_pdf.class));
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open search, clearing its text. Otherwise folder view climbs one
        // level, and only the flat view falls through to the default behaviour.
        if(searchView != null && !searchView.isIconified())
        {
            searchView.setQuery("", false);
            searchView.clearFocus();
            searchView.setIconified(true);
            searchItem.collapseActionView();
        } else
        if(isFolderViewMode())
            loadDirectory(getParentDirectory());
        else
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.file_bror_layout);
        context = this;
        // The operation string drives the title, file filters, adapters and what openFile does.
        operation = getIntent().getStringExtra("OperationSelected");
        // A stored -1 means no saved preference, and it falls back to folder view (0).
        int i = PrefsHelper.getIntPref("FILE_BROWSER_VIEWING_MODE");
        if(i == -1)
            i = 0;
        viewingMode = i;
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        String title;
        if(operation.equals("Merge Files"))
            title = "Select PDF files";
        else
        if(operation.equals("PDF to Images") || operation.equals("Split File") || operation.equals("Delete Pages") || operation.equals("Add Password") || operation.equals("Add Watermark") || operation.equals("Rotate Pages") || operation.equals("Extract pages") || operation.equals("Extract Images"))
            title = "Select PDF file";
        else
        if(operation.equals("Word to PDF"))
            title = "Select Word file";
        else
        if(operation.equals("Reduce Size"))
            title = "Select PDF file";
        else
        if(operation.equals("Remove Password"))
            title = "Select Encrypted PDF file";
        else
        if(operation.equals("PDF to Word") || operation.equals("Reorder Pages"))
            title = "Select PDF file";
        else
        {
            // An unrecognised operation closes the screen, and the null title skips the navigation
            // setup below.
            finish();
            title = null;
        }
        if(title != null)
        {
            // The visible title moves into the list-navigation dropdown, whose items are the two
            // view modes.
            actionBar.setTitle("");
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            actionBar.setListNavigationCallbacks(new TitleAdapter(context, title), this);
        }
        actionModeCallback = new ActionModeCallback(this);
        fileAdapter = new FileListAdapter(this, operation);
        AbsListView listview = null;
        try
        {
            listview = (ListView)findViewById(R.id.fileBrowserList);
            listview.setAdapter(fileAdapter);
            View parentLayout = findViewById(R.id.parentDirectoryLayout);
            if(parentLayout != null)
                parentLayout.setOnClickListener(new ParentDirectoryClickListener(this));
        }
        catch(Exception exception)
        {
            ((ListView)findViewById(R.id.fileBrowserList)).setAdapter(fileAdapter);
        }
        listview.setEmptyView(findViewById(R.id.emptyList));
        ArrayList<String> storagePaths = AppState.instance.getStoragePaths();
        // A device with exactly one storage root opens that root directly; otherwise the storage
        // list is shown.
        if(storagePaths != null && storagePaths.size() == 1)
            loadDirectory(new File(storagePaths.get(0)));
        else
            loadDirectory((File)null);
        listview.setOnItemClickListener(new FileBrowserItemClickListener(this));
        flatFileAdapter = new FlatFileListAdapter(this, operation);
        StickyGridHeadersGridView gridview = (StickyGridHeadersGridView)findViewById(R.id.flatFileList);
        gridview.setAdapter(flatFileAdapter);
        gridview.setAreHeadersSticky(true);
        // Called even before the scan finishes, in which case it shows the loading view until
        // onScanStatus reloads it.
        loadFlatFileList();
        gridview.setOnItemClickListener(new FlatItemClickListener(this));
        updateViewMode();
        // Registered only after both adapters exist, because the subscriber methods use
        // flatFileAdapter.
        AppState.eventBus.register(this);
        Random random = new Random();
        if(random.nextInt(1) == 0)
            InterstitialAdManager.showInterstitial(this, false, true);
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for(int j = 2; j < 5; j++)
            InterstitialAdManager.log(">>..thread.." + j + " : " + stackTrace[j].toString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.file_browser_menu, menu);
        searchItem = menu.findItem(R.id.search);
        searchView = (SearchView)searchItem.getActionView();
        // Filtering happens only on submit. onQueryTextChange does nothing, and both return false
        // so the search view keeps its default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s)
            {
                AppState.eventBus.post(new SearchQuery(s));
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s)
            {
                return false;
            }
        });
        // Lets the expanded search field take the full action bar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        addImageItem = menu.findItem(R.id.menu_item_add_image);
        // The add-image item exists in the shared menu resource but is never shown on this screen.
        addImageItem.setVisible(false);
        return true;
    }

    @Override
    public void onDestroy()
    {
        // Unregistering from the bus stops events from reaching this destroyed activity.
        super.onDestroy();
        if(flatFileAdapter != null)
            flatFileAdapter.unregister();
        AppState.eventBus.unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        int itemId = menuitem.getItemId();
        if(itemId == android.R.id.home)
            finish();
        else
        if(itemId == R.id.search)
            onNavigationItemSelected(1, 100L);
        // Returning false leaves the framework to continue with its default handling of the item.
        return false;
    }

    /**
     * Synchronized because the method is called from onCreate and from posted scan-status
     * runnables. It clears the adapter before deciding what to show.
     */
    public synchronized void loadFlatFileList()
    {
        flatFileAdapter.allItems.clear();
        flatFileAdapter.notifyDataSetChanged();
        View loadingView = findViewById(R.id.loadingFilesLayout);
        View list = findViewById(R.id.flatFileList);
        View emptyView = findViewById(R.id.flatListEmptyView);
        AppState.ScanState scanstate = AppState.instance.getScanState();
        // Until the file scan reaches FINISHED or SAVED_DIRECTORIES_FETCHED, only the loading view
        // is shown.
        if(scanstate != AppState.ScanState.FINISHED && scanstate != AppState.ScanState.SAVED_DIRECTORIES_FETCHED)
        {
            list.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        } else
        {
            List files = new ArrayList();
            // The flat source follows the same rule as the folder filter: the scanned Word files
            // for "Word to PDF", the scanned PDFs otherwise.
            if(operation.equals("Word to PDF"))
                files.addAll(AppState.instance.getWordFiles());
            else
                files.addAll(AppState.instance.getPdfFiles());
            for(File file : (List<File>)files)
            {
                FileItem fileitem = new FileItem(file.getAbsolutePath(), file.length());
                // header carries the file's parent directory path for the flat list.
                fileitem.header = file.getParent();
                flatFileAdapter.allItems.add(fileitem);
            }

            // The filter runs after allItems is refilled, so the visible items and the isEmpty
            // check below reflect the new scan.
            flatFileAdapter.filter(null);
            flatFileAdapter.notifyDataSetChanged();
            loadingView.setVisibility(View.GONE);
            if(flatFileAdapter.isEmpty())
            {
                emptyView.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            } else
            {
                list.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
        flatFileAdapter.notifyDataSetChanged();
    }

    public File getParentDirectory()
    {
        // With no current directory, meaning the storage list is showing, going up leaves the
        // screen.
        if(currentDirectory == null)
        {
            finish();
            return null;
        }
        try
        {
            String s = currentDirectory.getCanonicalPath();
            ArrayList<String> storagePaths = AppState.instance.getStoragePaths();
            // Example with two roots, where current is the first root: null is returned and the
            // storage list is shown. With one root, the activity finishes and the same directory
            // is returned for the final load.
            for(String path : storagePaths)
            {
                if(s.equals(path))
                {
                    // A storage root: go back to the storage list, or leave if it is the only one
                    if(storagePaths.size() != 1)
                        return null;
                    finish();
                    return currentDirectory;
                }
            }
        }
        catch(Exception exception) { }
        // Used for ordinary folders, and also when the path lookup throws. For "/" this yields
        // null, which shows the storage list.
        return currentDirectory.getParentFile();
    }

    public boolean isFolderViewMode()
    {
        return viewingMode == 0;
    }

    /**
     * Keeps the dropdown selection, the folder layout and the flat layout in step with
     * viewingMode. Setting the dropdown selection cannot loop back, because
     * onNavigationItemSelected ignores an unchanged mode.
     */
    public final void updateViewMode()
    {
        boolean flag = isFolderViewMode();
        View folderListView = findViewById(R.id.folderViewLayout);
        View flatListView = findViewById(R.id.flatListLayout);
        actionBar.setSelectedNavigationItem(viewingMode);
        if(flag)
        {
            folderListView.setVisibility(View.VISIBLE);
            flatListView.setVisibility(View.GONE);
            return;
        } else
        {
            flatListView.setVisibility(View.VISIBLE);
            folderListView.setVisibility(View.GONE);
            return;
        }
    }

    // Action bar navigation switches between folder view and flat list view
    @Override
    public boolean onNavigationItemSelected(int i, long l)
    {
        if(viewingMode != i)
        {
            viewingMode = i;
            updateViewMode();
            // l is the dropdown item id, and it is saved as the mode read back in onCreate. 100L
            // is the marker used by the search button, so that switch is not saved.
            if(l != 100L)
                PrefsHelper.setIntPref("FILE_BROWSER_VIEWING_MODE", (int)l);
        }
        return false;
    }

    public void openFile(FileItem fileitem)
    {
        // Returns without action when no reader is loaded, for example after a failed or already
        // consumed load.
        if(pdfDocument == null)
            return;
        int i = pdfDocument.getNumberOfPages();
        if(i == 0)
        {
            AppState.instance.showToast("The document contains no page, please choose some other PDF");
            return;
        }
        // The page count goes into shared ConversionState for the operation screens to read.
        ConversionState.selectedIndex = i;
        fileitem.convertInBackground(pdfDocument, operation);
        // The reader is handed to the item and then dropped from the activity, so every later
        // selection needs a fresh LoadDocumentTask.
        pdfDocument = null;
        System.gc();
        // Merging collects several files, so a loaded file toggles its selection in the active
        // view instead of opening a dialog.
        if(operation.equals("Merge Files"))
        {
            if(isFolderViewMode())
            {
                fileAdapter.toggleSelection(fileitem);
                updateSelectionActionMode(fileAdapter.selectedItems.size());
                return;
            }
            // In the flat view the selection set is toggled directly: a second load of the same
            // item removes it.
            if(flatFileAdapter.selectedItems.contains(fileitem))
                flatFileAdapter.selectedItems.remove(fileitem);
            else
                flatFileAdapter.selectedItems.add(fileitem);
            flatFileAdapter.notifyDataSetChanged();
            updateSelectionActionMode(flatFileAdapter.selectedItems.size());
            return;
        }
        // Single-file operations record the chosen item in shared ConversionState before the
        // dialog starts the operation screen.
        ConversionState.currentJob = fileitem;
        // Each branch pairs the operation with its screen class and dialog title. Split, delete,
        // extract and reorder first require more than one page.
        if(operation.equals("Split File"))
        {
            if(isSinglePageValid(i))
            {
                Intent intent = new Intent(context, SplitPDFActity_pdf.class);
                (new OperationDialog()).showOperationDialog(this, fileitem.path, intent, fileitem.size, "Slit Files");
            }
            return;
        }
        if(operation.equals("Delete Pages"))
        {
            if(isSinglePageValid(i))
            {
                Intent intent1 = new Intent(context, DeletePagesAvity_pdf.class);
                (new OperationDialog()).showOperationDialog(this, fileitem.path, intent1, fileitem.size, "Delete Pages");
            }
            return;
        }
        if(operation.equals("PDF to Images"))
        {
            Intent intent2 = new Intent(context, PDFToIeActivity_pdf.class);
            (new OperationDialog()).showOperationDialog(this, fileitem.path, intent2, fileitem.size, "Convert");
            return;
        }
        if(operation.equals("Add Password"))
        {
            Intent intent3 = new Intent(context, EncryptPDFActty_pdf.class);
            (new OperationDialog()).showOperationDialog(this, fileitem.path, intent3, fileitem.size, "Add Password");
            return;
        }
        if(operation.equals("Add Watermark"))
        {
            Intent intent4 = new Intent(context, AddWatermarkAvity_pdf.class);
            (new OperationDialog()).showOperationDialog(this, fileitem.path, intent4, fileitem.size, "Add Watermark");
            return;
        }
        if(operation.equals("Rotate Pages"))
        {
            Intent intent5 = new Intent(context, RotatePagesActity_pdf.class);
            (new OperationDialog()).showOperationDialog(this, fileitem.path, intent5, fileitem.size, "Rotate Pages");
            return;
        }
        if(operation.equals("Extract pages"))
        {
            if(isSinglePageValid(i))
            {
                Intent intent6 = new Intent(context, ExtractPagesActy_pdf.class);
                (new OperationDialog()).showOperationDialog(this, fileitem.path, intent6, fileitem.size, "Extract Pages");
            }
            return;
        }
        if(operation.equals("Reduce Size"))
        {
            Intent intent8 = new Intent(context, ReduceSizeActty_pdf.class);
            (new OperationDialog()).showOperationDialog(this, fileitem.path, intent8, fileitem.size, "Reduce Size");
            return;
        }
        if(operation.equals("Remove Password"))
        {
            Intent intent7 = new Intent(context, RemovePasrdActivity_pdf.class);
            (new OperationDialog()).showOperationDialog(this, fileitem.path, intent7, fileitem.size, "Remove Password");
            return;
        }
        if(operation.equals("Extract Images"))
        {
            Intent intent9 = new Intent(context, ExtractImagesActivity.class);
            (new OperationDialog()).showOperationDialog(this, fileitem.path, intent9, fileitem.size, "Extract Images");
            return;
        }
        if(operation.equals("PDF to Word"))
        {
            Intent intent10 = new Intent(context, PDFToWordActy_pdf.class);
            (new OperationDialog()).showOperationDialog(this, fileitem.path, intent10, fileitem.size, "Convert");
            return;
        }
        if(operation.equals("Reorder Pages"))
        {
            if(isSinglePageValid(i))
            {
                Intent intent11 = new Intent(context, ReorderPagsActivity_pdf.class);
                (new OperationDialog()).showOperationDialog(this, fileitem.path, intent11, fileitem.size, "Reorder Pages");
            }
        }
    }

    /**
     * Written by LoadDocumentTask on its background thread, read by openFile on the UI thread
     * after onPostExecute, then set back to null.
     */
    public PdfReader pdfDocument;
    public ActionBar actionBar;
    public MenuItem addImageItem;
    public androidx.appcompat.view.ActionMode.Callback actionModeCallback;
    public androidx.appcompat.view.ActionMode actionMode;
    /**
     * Set to this activity in onCreate and used to build dialogs and intents.
     */
    public Context context;
    /**
     * Null while the storage-root list is shown, otherwise the directory being browsed.
     */
    public File currentDirectory;
    public FileListAdapter fileAdapter;
    public FlatFileListAdapter flatFileAdapter;
    public MenuItem searchItem;
    public SearchView searchView;
    public String operation;
    public io.objectbox.Box<Recent_File_Box> recentFiles;
    /**
     * 0 is folder view; any other value is the flat list. Saved to and restored from the
     * "FILE_BROWSER_VIEWING_MODE" preference.
     */
    public int viewingMode;

}
