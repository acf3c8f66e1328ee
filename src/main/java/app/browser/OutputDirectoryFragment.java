/*
 * Shows the app's output directory as a grid or list of folders and files, lets the user browse
 * into folders, and offers open, rename, delete and share actions through a context menu.
 * loadDirectory fills the main adapter and sets currentDir, which the parent entry, the click
 * handlers and the reloads after rename or delete depend on. A separate chooser dialog, built by
 * showDirectoryChooser and filled by populateListing, browses folders only and lets
 * CreateFolderClickListener add new ones. On OK it stores the chosen path with
 * FileFilters.setOutputDirectory and reloads the main list. Rows are told apart by the tag on
 * their fileName view, which is either the parent-entry label or a path.
 */
package app.browser;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.RandomAccessFileOrArray;

import com.dalronex.pdfeditorpdfconverter.PDFViewerActity_pdf;
import com.dalronex.pdfeditorpdfconverter.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

public class OutputDirectoryFragment extends Fragment implements View.OnClickListener {

    /**
     * Whichever of GridView or ListView the inflated layout provides; onCreateView decides.
     */
    public AbsListView fileList;
    public FileListAdapter adapter;
    public View view;
    /**
     * Directory shown in the main list; the parent entry moves to its parent, and rename or delete
     * reload it.
     */
    public File currentDir;

    @SuppressWarnings("deprecation")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = (ViewGroup) inflater.inflate(R.layout.output_directayout, null);
        adapter = new FileListAdapter(getActivity(), "Output Directory");
        // The fileBrowserList id may be a GridView or a ListView depending on the layout variant;
        // a failed GridView cast throws, and the ListView branch takes over.
        try {
            GridView gridView = ((GridView) view.findViewById(R.id.fileBrowserList));
            gridView.setAdapter(adapter);
            fileList = gridView;
        } catch (Exception exception) {
            ListView listView = ((ListView) view.findViewById(R.id.fileBrowserList));
            listView.setAdapter(adapter);
            fileList = listView;
        }
        fileList.setEmptyView(view.findViewById(R.id.emptyList));
        // A long press on a row then opens the menu built in onCreateContextMenu.
        registerForContextMenu(fileList);
        currentDir = new File(FileFilters.getOutputDirectory());
        // Needs view, adapter and fileList set above, since loadDirectory writes into all three.
        loadDirectory(currentDir);
        view.findViewById(R.id.updateCurrentDirectory).setOnClickListener(this);

        return view;
    }

    public void onResume() {
        super.onResume();
        // Reloads from the stored output directory on each return, so any browsing inside
        // subfolders resets to the output root and changes made elsewhere show up.
        loadDirectory(new File(FileFilters.getOutputDirectory()));
    }

    /**
     * Outcome of createDirectory, read by CreateFolderConfirmListener to pick its toast.
     */
    public enum CreateResult {
        SUCCESS, FAIL, ALREADY_EXISTS
    }

    @SuppressWarnings("MismatchedReadAndWriteOfArray")
    public void loadDirectory(File directory) {
        // if the directory does not exist, create it
        if (!directory.exists()) {
            // mkdir makes only the last path level; if a parent is missing it fails, and the
            // exists check below then leaves the list empty.
            directory.mkdir();
        }
        currentDir = directory;

        // clear the fields in the adapter
        adapter.items.clear();
        // Notifying right after clearing keeps stale rows from showing when the directory turns
        // out unreadable.
        adapter.notifyDataSetChanged();

        // check if the directory is valid, and if so load it
        if (directory.exists() && directory.canRead()) {
            // Stays empty if canonicalization throws, so the header then shows nothing.
            String canonicalPath = "";
            try {
                canonicalPath = directory.getCanonicalPath();
            } catch (Exception ex) {
            }
            ((TextView) view.findViewById(R.id.currentDirectory)).setText(canonicalPath);
            // if the directory is not the output directory itself, add
            // an entry to go up one directory
            ArrayList<FileItem> items = null;
            // Compares the absolute path with the configured output path as strings; at the output
            // root no parent entry is offered, so this entry cannot lead above it.
            if (!directory.getAbsolutePath().equals(FileFilters.getOutputDirectory())) {
                adapter.items.add(new FileItem("Go to parent directory", 0, 0, true));
            }
            try {
                String path = directory.getAbsolutePath();
                // get directories
                File[] directories = directory.listFiles(FileFilters.directoryFilter);
                ArrayList<File> files = new ArrayList();
                if (directories != null && directories.length != 0) {
                    for (int i = 0; i < directories.length; i++) {
                        try {
                            File directory2 = directories[i];
                            // FileFilters.tempDir is hidden from the listing, and a folder whose
                            // path cannot be resolved is skipped.
                            if (!directory2.getCanonicalPath().equals(FileFilters.tempDir.getCanonicalPath())) {
                                files.add(directory2);
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
                // get files
                String[] fileNames = directory.list(FileFilters.regularFileFilter);
                if (fileNames != null && fileNames.length > 0) {
                    for (int i = 0; i < fileNames.length; i++) {
                        files.add(new File(path + File.separator + fileNames[i]));
                    }
                }

                // Folders and files are sorted together with FileDateComparator rather than
                // grouped apart.
                Collections.sort(files, new FileDateComparator());

                // convert file objects to FileItem objects
                items = new ArrayList();
                for (File file : files) {
                    if (file.isDirectory()) {
                        items.add(new FileItem(file.getCanonicalPath()));
                    } else {
                        items.add(new FileItem(file.getCanonicalPath(), file.length(), file.lastModified(), false));
                    }
                }
            } catch (Exception exception) {
                items = null;
            }
            if (items != null && items.size() != 0) {
                Iterator it = items.iterator();
                while (it.hasNext()) {
                    try {
                        adapter.items.add((FileItem) it.next());
                    } catch (Exception e) {
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
        // set up clicking and long clicking
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The tag holds either the parent-entry label or a path.
                String path = view.findViewById(R.id.fileName).getTag().toString();
                if (path.equals("Go to parent directory")) {
                    loadDirectory(currentDir.getParentFile());
                } else {
                    File file = new File(path);
                    if (file.isDirectory()) {
                        loadDirectory(file);
                    } else {
                        // A plain tap on a file opens the same context menu as a long press.
                        getActivity().openContextMenu(view);
                    }
                }
            }
        });
        fileList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                // Any open context menu is closed first; returning false leaves the long press
                // unconsumed, so the registered context menu still opens.
                getActivity().closeContextMenu();
                return false;
            }
        });
    }

    /**
     * Trims the path, so '/docs/scans ' becomes '/docs/scans'. Null or blank input gives FAIL, and
     * anything already at that path gives ALREADY_EXISTS. Otherwise mkdirs creates the folder with
     * any missing parents, and SUCCESS is returned only if the folder exists afterwards.
     */
    public CreateResult createDirectory(String newDir) {
        if (newDir != null) {
            newDir = newDir.trim();
            if (newDir.length() > 0) {
                File newDirFile = new File(newDir);
                if (newDirFile.exists()) {
                    // already exists
                    return CreateResult.ALREADY_EXISTS;
                } else {
                    // directory does not exist, create it
                    // mkdirs ensures the existence of parent directory
                    newDirFile.mkdirs();
                    if (newDirFile.exists()) {
                        return CreateResult.SUCCESS;
                    }
                }
            }
        }
        return CreateResult.FAIL;
    }

    @Override
    public void onClick(View v) {
        // The only click source registered on this fragment is the updateCurrentDirectory button.
        showDirectoryChooser();
    }

    /**
     * Menu ids follow onCreateContextMenu: 0 open or go to parent, 1 rename, 2 delete, 3 share.
     * The row is found through the menu info's target view and its fileName tag.
     */
    public boolean onContextItemSelected(MenuItem item) {
        File file;
        View tv = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).targetView.findViewById(R.id.fileName);
        String data = tv.getTag().toString();
        file = new File(data);
        switch (item.getItemId()) {
            case 0:
                if (!data.equals("Go to parent directory")) {
                    Intent intent;
                    if (file.isDirectory()) {
                        loadDirectory(file);
                        break;
                    }
                    String type = "image/*";
                    if (FileFilters.isWord(data)) {
                        if (data.toLowerCase().endsWith(".docx")) {
                            type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                        } else {
                            type = "application/msword";
                        }
                    } else if (!FileFilters.isImage(data)) {
                        type = "application/pdf";
                    }
                    intent = new Intent("android.intent.action.VIEW");
                    try {
                        RandomAccessFileOrArray source = new RandomAccessFileOrArray(data, false, true);
                        try {
                            new PdfReader(source, null);
                        } finally {
                            // The reader reads through this file: closing it releases both.
                            source.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // PDFs open in the app's own viewer, which receives the file URI as a string
                    // in the KEY extra; other files go to any app handling ACTION_VIEW for that
                    // type.
                    if (FileFilters.isPdf(data)) {
                        intent.setClass(this.getActivity(), PDFViewerActity_pdf.class);
                        intent.putExtra("KEY", Uri.fromFile(file).toString());
                    } else {
                        intent.setDataAndType(Uri.fromFile(file), type);
                    }
                    try {
                        startActivity(intent);
                        break;
                    } catch (ActivityNotFoundException anf) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("No application available to view file.");
                        builder.setCancelable(true);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        break;
                    } catch (Exception exception) {
                        try {
                            intent = new Intent("android.intent.action.VIEW");
                            Uri uri = FileProvider.getUriForFile(getActivity(),
                                    getActivity().getApplicationContext().getPackageName() + ".provider", file);
                            intent.setDataAndType(uri, type);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                            break;
                        } catch (ActivityNotFoundException anf) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("No application available to view file.");
                            builder.setCancelable(true);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } catch (Exception exc) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("Unable to open file");
                            builder.setCancelable(true);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                            break;
                        }
                        // Every path through case 0 ends in break, so it never falls into the
                        // share case below.
                        break;
                    }
                } else {
                    loadDirectory(currentDir.getParentFile());
                    break;
                }
            // Share sends the file as EXTRA_STREAM through a system chooser, choosing the MIME
            // type by image, Word or other as opening does.
            case 3:
                boolean isImage = FileFilters.isImage(data);
                try {
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    if (isImage) {
                        intent.setType("image/*");
                    } else if (FileFilters.isWord(data)) {
                        intent.setType(data.toLowerCase().endsWith(".docx") ? "application/vnd.openxmlformats-officedocument.wordprocessingml.document" : "application/msword");
                    } else {
                        intent.setType("application/pdf");
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    intent.putExtra(Intent.EXTRA_SUBJECT,
                            "Emailing " + file.getName());
                    startActivity(Intent.createChooser(intent, "Share"));
                } catch (Exception e) {
                    // Any failure to build or launch the share chooser ends here, with a message
                    // picked by whether the file is an image.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    if (isImage) {
                        builder.setMessage("No application available to share Images.");
                    } else {
                        builder.setMessage("No application available to share PDF files.");
                    }
                    builder.setCancelable(true);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                break;
            case 2:
                AlertDialog.Builder deleteConfirmation = new AlertDialog.Builder(getActivity());
                deleteConfirmation.setMessage("Are you sure you want to delete " + file.getName() + " ?");
                deleteConfirmation.setCancelable(true);
                // Deletion runs only on OK: folders go through FileFilters.deleteRecursively and
                // files through File.delete. Any exception counts as failure, and the list reloads
                // only on success.
                deleteConfirmation.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        boolean ok = false;
                        try {
                            if (file.isDirectory()) {
                                ok = FileFilters.deleteRecursively(file);
                            } else {
                                ok = file.delete();
                            }
                        } catch (Exception e) {
                        }
                        if (ok) {
                            AppState.instance.showToast(file.getName() + " deleted successfully");
                            loadDirectory(currentDir);
                        } else {
                            AppState.instance.showToast("Unable to delete " + file.getName());
                        }
                        dialog.dismiss();
                    }
                });
                deleteConfirmation.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                deleteConfirmation.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });

                AlertDialog deleteConfirmationDialog = deleteConfirmation.create();
                deleteConfirmationDialog.show();
                break;
            case 1:
                String currentName = file.getName();
                final boolean isImageFile = FileFilters.isImage(data);
                EditText nameInput = new EditText(getActivity());
                nameInput.setSingleLine();
                // Drops the last extension unless the name begins with a dot: 'a.b.pdf' shows
                // 'a.b', while '.x.pdf' stays whole.
                if (currentName.indexOf(".") > 0) {
                    currentName = currentName.substring(0, currentName.lastIndexOf("."));
                }
                nameInput.setText(currentName);
                nameInput.setSelectAllOnFocus(true);
                // If any character of an inserted chunk is one of the listed path-unsafe
                // characters, the whole chunk is dropped by returning "", so pasting 'a/b' inserts
                // nothing; returning null keeps the input as typed.
                nameInput.setFilters(new InputFilter[]{
                        new InputFilter() {
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end,
                                                       Spanned dest, int dstart, int dend) {
                                for (int i = start; i < end; i++) {
                                    if ("|\\?*<\":>/".contains(String.valueOf(source.charAt(i)))) {
                                        return "";
                                    }
                                }
                                return null;
                            }
                        }
                });
                nameInput.setHint("Enter file name");

                AlertDialog.Builder renameFile = new AlertDialog.Builder(getActivity());
                renameFile.setTitle("Rename File");
                renameFile.setView(nameInput);
                renameFile.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String fileName = nameInput.getText().toString().trim();
                        // Blank names and a bare '.pdf' are refused with a toast.
                        if (fileName != null && fileName.length() != 0 && !fileName.equalsIgnoreCase(".pdf")) {
                            // Files get an extension back; folders keep the name as typed. Images
                            // keep .jpg or .png, otherwise .png is added ("scan" becomes
                            // "scan.png"). Word files get their own extension back; other files
                            // get .pdf unless it is already there ("report" becomes "report.pdf").
                            if (!file.isDirectory()) {
                                if (isImageFile && !fileName.toLowerCase(Locale.ENGLISH).endsWith(".jpg") && !fileName.toLowerCase(Locale.ENGLISH).endsWith(".png")) {
                                    fileName += ".png";
                                } else if (!isImageFile && !fileName.toLowerCase(Locale.ENGLISH).endsWith(".pdf")) {
                                    // Word files get back their old extension, taken from the last
                                    // dot of the original path.
                                    fileName += FileFilters.isWord(data) ? data.substring(data.lastIndexOf(".")) : ".pdf";
                                }
                            }
                            // The renamed item stays in the same parent folder.
                            File newFile = new File(file.getParent() + File.separatorChar + fileName);
                            try {
                                // dismiss the dialog if the name is unchanged
                                if (file.getCanonicalPath().equals(newFile.getCanonicalPath())) {
                                    dialog.dismiss();
                                }
                                // never overwrite an existing file
                                else if (newFile.exists()) {
                                    AppState.instance.showToast("File with given name already exists");
                                } else {
                                    // renameTo reports failure through its return value, which
                                    // picks the toast; only success reloads the list.
                                    if (file.renameTo(newFile)) {
                                        AppState.instance.showToast("Rename successful");
                                        loadDirectory(currentDir);
                                    } else {
                                        AppState.instance.showToast("Rename failed");
                                    }
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                                dialog.dismiss();
                            }
                        } else {
                            AppState.instance.showToast("Empty file name not allowed");
                        }
                    }
                });
                renameFile.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

                renameFile.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });

                AlertDialog renameFileDialog = renameFile.create();
                // Case 1 falls through to default, which only breaks.
                renameFileDialog.show();
            default:
                break;
        }
        return true;
    }

    /**
     * The parent entry gets only id 0; other rows get open, rename and delete, and files also get
     * share. These ids must stay in step with onContextItemSelected.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        String data = ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView.findViewById(R.id.fileName).getTag().toString();
        File file = new File(data);
        menu.setHeaderTitle("Select Operation");
        if (data.equals("Go to parent directory")) {
            menu.add(0, 0, 0, "Go to parent directory");
        } else {
            if (file.isDirectory()) {
                menu.add(0, 0, 0, "Open Directory");
            } else {
                menu.add(0, 0, 0, "Open File");
            }
            menu.add(0, 1, 1, "Rename");
            menu.add(0, 2, 2, "Delete");
            if (!file.isDirectory()) {
                menu.add(0, 3, 3, "Share");
            }
        }
    }

    /**
     * Fills the chooser with folders only. A null directory lists the storage roots from AppState
     * and hides the path and create button, so no folder can be made there. A readable directory
     * shows its canonical path, a parent entry and its subfolders sorted by FileFilters.sortFiles,
     * without tempDir. An unreadable directory leaves the list empty and the views as they were.
     */
    public void populateListing(File directory, FileListAdapter adapter, TextView pathView, View createButton) {
        String currentDirectory = "";
        adapter.items.clear();
        adapter.notifyDataSetChanged();
        if (directory == null) {
            ArrayList<String> storageList = AppState.instance.getStoragePaths();
            for (int i = 0; i < storageList.size(); i++) {
                FileItem fileItem = new FileItem(storageList.get(i));
                fileItem.isStorageRoot = true;
                // Names go by position: index 0 is 'Internal Storage', 1 is 'External Storage ',
                // and index 2, for example, is 'External Storage 2'.
                if (i == 0) {
                    fileItem.name = "Internal Storage";
                } else if (i == 1) {
                    fileItem.name = "External Storage ";
                } else {
                    fileItem.name = "External Storage " + i;
                }
                adapter.items.add(fileItem);
            }
            pathView.setVisibility(View.GONE);
            createButton.setVisibility(View.GONE);
        } else if (directory.exists() && directory.canRead()) {
            pathView.setVisibility(View.VISIBLE);
            createButton.setVisibility(View.VISIBLE);
            try {
                currentDirectory = directory.getCanonicalPath();
                // An empty canonical path is shown as '/'.
                if (currentDirectory.equals("")) {
                    currentDirectory = "/";
                }
            } catch (Exception ex) {
            }
            pathView.setText(currentDirectory);
            ArrayList<String> storageList = AppState.instance.getStoragePaths();
            // With exactly one storage root there is nothing above it to show, so the parent entry
            // is left out there; with several roots it leads back to the root list through
            // getParentDirectory.
            if (!(storageList.size() == 1 && currentDirectory.equals(storageList.get(0)))) {
                adapter.items.add(new FileItem("Go to parent directory", 0, 0, true));
            }
            File[] files = directory.listFiles(FileFilters.directoryFilter);
            if (files != null && files.length != 0) {
                FileFilters.sortFiles(files);
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    try {
                        if (!file.getCanonicalPath().equals(FileFilters.tempDir.getCanonicalPath())) {
                            adapter.items.add(new FileItem(file.getCanonicalPath()));
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds and shows the folder chooser. Only writable storage roots are kept; with exactly one
     * it opens in that root, otherwise it starts at the storage list. Taps navigate through
     * populateListing and getParentDirectory, and the path view's text is what OK saves.
     */
    public void showDirectoryChooser() {
        int dialogHeight;
        int availableHeight = AppState.instance.getResources().getDisplayMetrics().heightPixels;
        // On seven- or ten-inch devices the list gets 45% of the screen height, so 2000 px gives
        // 900; otherwise it gets the full height.
        if (AppState.isTenInch || AppState.isSevenInch) {
            dialogHeight = (int) (0.45 * availableHeight);
        } else {
            dialogHeight = availableHeight;
        }
        String currentDirectory;
        final TextView pathView;
        final ListView directoryListing;
        final FileListAdapter adapter;
        final View createButton;
        final View chooserView = LayoutInflater.from(getActivity()).inflate(R.layout.output_directory_chooserut, null);
        pathView = (TextView) chooserView.findViewById(R.id.currentDirectory);
        directoryListing = (ListView) chooserView.findViewById(R.id.directoryListing);
        adapter = new FileListAdapter(getActivity(), "");
        directoryListing.setAdapter(adapter);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) directoryListing.getLayoutParams();
        layoutParams.height = dialogHeight;
        directoryListing.setLayoutParams(layoutParams);
        createButton = (View) chooserView.findViewById(R.id.createFolder);
        ArrayList<String> storageList = AppState.instance.getStoragePaths();
        // If checking a root throws, storageList keeps every root unfiltered.
        try {
            ArrayList<String> writableLocation = new ArrayList<String>();
            for (String str : storageList) {
                if (new File(str).canWrite()) {
                    writableLocation.add(str);
                }
            }
            storageList = writableLocation;
        }
        catch(Exception e){}
        if (storageList.size() == 1) {
            currentDirectory = storageList.get(0);
            populateListing(new File(currentDirectory), adapter, pathView, createButton);
        } else {
            currentDirectory = null;
            populateListing(null, adapter, pathView, createButton);
        }
        createButton.setOnClickListener(new CreateFolderClickListener(this, pathView, adapter, createButton));
        directoryListing.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings({"unchecked"})
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                FileItem fi;
                fi = (FileItem) adapter.getItem(pos);
                // The parent entry is recognized by its name, while navigation uses path, since
                // storage-root items carry a display name that differs from their path.
                String path = fi.name;
                if (path.equals("Go to parent directory")) {
                    File parentDir = getParentDirectory(pathView);
                    populateListing(parentDir, adapter, pathView, createButton);
                } else {
                    File dir = new File(fi.path);
                    populateListing(dir, adapter, pathView, createButton);
                }
            }
        });
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(chooserView);
        final AlertDialog dialog = builder.create();
        // A false result from setOutputDirectory leaves the dialog open and the main list
        // unchanged.
        chooserView.findViewById(R.id.dialog_okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String outputDirectory = pathView.getText().toString();
                if (FileFilters.setOutputDirectory(outputDirectory)) {
                    currentDir = new File(outputDirectory);
                    loadDirectory(currentDir);
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Output directory updated", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Must come before show, since window features cannot be requested once the dialog content
        // is installed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        // The view has a parent only after show has installed it; that parent's padding is
        // removed, and any failure is ignored.
        try {
            ((ViewGroup) chooserView.getParent()).setPadding(0, 0, 0, 0);
        } catch (Exception ex) {
        }
    }

    /**
     * Decides where the parent entry leads. At a storage root it returns the same folder when
     * there is only one root, so the listing stays put, or null for the root list when there are
     * several. Elsewhere it returns the plain parent, so '/storage/a/docs' gives '/storage/a'.
     */
    public File getParentDirectory(TextView pathView) {
        String path = pathView.getText().toString();
        File parentDir = new File(path);
        ArrayList<String> storageList = AppState.instance.getStoragePaths();
        Iterator it = storageList.iterator();
        while (it.hasNext()) {
            String storage = (String) it.next();
            if (path.equals(storage)) {
                return storageList.size() == 1 ? parentDir : null;
            }
        }
        return parentDir.getParentFile();
    }
}
