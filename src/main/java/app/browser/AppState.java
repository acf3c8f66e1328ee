/*
 * Keeps app-wide state for a PDF tool app: the device's storage roots, the PDF and Word files
 * found on them, and a list of server strings read from fetched JSON. On creation the application
 * stores itself in a static field, reads screen-size flags, registers on a shared event bus and
 * starts two background threads. One thread finds storage roots and then scans them, and the other
 * fetches servers. Scans fill pdfFiles and wordFiles, move scanState through its stages and post a
 * ScanStatusEvent on the bus at each reported stage, so listeners learn when the lists are ready.
 */
package app.browser;

import android.graphics.Typeface;
import android.os.Environment;
import android.widget.Toast;

import com.dalronex.pdfeditorpdfconverter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AppState extends androidx.multidex.MultiDexApplication {

    /**
     * Stages of a device scan in the order scanDevice moves through them;
     * SAVED_DIRECTORIES_FETCHED is reached only if the non-recursive pass over saved folders found
     * at least one file.
     */
    public enum ScanState {
        NOT_STARTED,
        IN_PROGRESS,
        SAVED_DIRECTORIES_FETCHED,
        FINISHED
    }

    public static class ToolItem {
        public final int iconRes;
        public final String label;

        public ToolItem(int iconRes, String label) {
            this.iconRes = iconRes;
            this.label = label;
        }
    }

    /**
     * Each tool pairs a drawable resource with the label shown for it, kept in declaration order.
     */
    public static final ToolItem[] TOOLS = {
            new ToolItem(R.drawable.merge_files, "Merge Files"),
            new ToolItem(R.drawable.split_file, "Split File"),
            new ToolItem(R.drawable.image_to_pdf, "Images to PDF"),
            new ToolItem(R.drawable.pdf_to_image, "PDF to Images"),
            new ToolItem(R.drawable.word_to_pdf, "Word to PDF"),
            new ToolItem(R.drawable.pdf_to_word, "PDF to Word"),
            new ToolItem(R.drawable.web_to_pdf, "Web to PDF"),
            new ToolItem(R.drawable.delete_pages, "Delete Pages"),
            new ToolItem(R.drawable.encrypt_file, "Add Password"),
            new ToolItem(R.drawable.remove_password, "Remove Password"),
            new ToolItem(R.drawable.reorder_pages, "Reorder Pages"),
            new ToolItem(R.drawable.extract_images, "Extract Images"),
            new ToolItem(R.drawable.extract_pages, "Extract pages"),
            new ToolItem(R.drawable.rotate_pages, "Rotate Pages"),
            new ToolItem(R.drawable.add_watermark, "Add Watermark"),
            new ToolItem(R.drawable.compress_pdf, "Reduce Size")
    };

    // Posted on the event bus whenever the scan state changes
    public static class ScanStatusEvent {
        public ScanStatusEvent(ScanState state) {}
    }

    /**
     * ThreadEnforcer.ANY lets the scanning threads post events, not only the main thread.
     */
    public static com.squareup.otto.Bus eventBus = new com.squareup.otto.Bus(com.squareup.otto.ThreadEnforcer.ANY);
    /**
     * Set in onCreate from resource booleans, so these values follow whichever resource
     * configuration the device matches.
     */
    public static boolean isSevenInch = false;
    public static boolean isTenInch = false;
    /**
     * Set to the running application in onCreate; PermissionActivity reaches startScanning through
     * it.
     */
    public static AppState instance = null;

    /**
     * Written by the scan threads and read through the getters; startScanning resets it to
     * NOT_STARTED before each scan.
     */
    public ScanState scanState;
    public ArrayList<String> storagePaths = null;
    public List<File> pdfFiles;
    public List<File> wordFiles;
    /**
     * Stays null until fetchServers has read a servers array.
     */
    public String[] servers = null;

    public abstract void onOperationFailed();
    public abstract void onOperationSucceeded();
    public abstract void logEvent(String event);
    public abstract String getAppName();
    public abstract String getAppVersion();
    public abstract android.graphics.Typeface getIconTypeface();

    public ScanState getScanState() { return scanState; }
    public ArrayList<String> getStoragePaths() { return storagePaths; }
    public List<File> getPdfFiles() { return pdfFiles; }
    public List<File> getWordFiles() { return wordFiles; }
    public String[] getServers() { return servers; }

    public void onCreate() {
        super.onCreate();
        instance = this;
        isSevenInch = getResources().getBoolean(R.bool.sevenInch);
        isTenInch = getResources().getBoolean(R.bool.tenInch);
        eventBus.register(this);
        startScanning();
        // Runs on a thread separate from the scan, so fetching and scanning proceed independently.
        new Thread(new Runnable() {
            @Override
            public void run() { fetchServers(); }
        }).start();
    }

    /**
     * Storage discovery and the scan share one background thread, in this order, because
     * scanDevice iterates storagePaths, which loadStoragePaths fills.
     */
    public void startScanning() {
        scanState = ScanState.NOT_STARTED;
        new Thread(new Runnable() {
            @Override
            public void run() { loadStoragePaths(); scanDevice(); }
        }).start();
    }

    public void fetchServers() {
        try {
            // The source comes from the pdftools.servers system property, with a built-in default;
            // the fetched text must be a JSON object whose servers field is an array of strings.
            JSONObject root = new JSONObject(AppUtils.fetchUrlTextOrNull(System.getProperty("pdftools.servers", "https://docs.google.com/uc?export=download&id=YOUR_FILE_ID")));
            JSONArray arr = root.getJSONArray("servers");
            // Any failure, such as no text or no servers array, is swallowed; if it happens before
            // this line, servers keeps its earlier value.
            servers = new String[arr.length()];
            for (int i = 0; i < servers.length; i++) servers[i] = arr.getString(i);
        } catch (Exception ignored) {}
    }

    /**
     * Tries FileFilters.getStorageDirectories, then getStorageRoots if that returned null; if both
     * give nothing, the list holds only the primary external storage path, or stays empty when
     * that path cannot be resolved.
     */
    public void loadStoragePaths() {
        String externalPath;
        storagePaths = FileFilters.getStorageDirectories();
        if (storagePaths == null) {
            storagePaths = FileFilters.getStorageRoots();
        }
        if (storagePaths == null || storagePaths.isEmpty()) {
            storagePaths = new ArrayList<String>();
            try {
                storagePaths.add(Environment.getExternalStorageDirectory().getCanonicalPath());
                return;
            } catch (Exception ignored) { return; }
        }
        try {
            externalPath = Environment.getExternalStorageDirectory().getCanonicalPath();
            // Moves the primary external storage path to the front, e.g. [/storage/A,
            // /storage/emulated/0] becomes [/storage/emulated/0, /storage/A]; the break right
            // after the change ends the for-each loop before it continues over the modified list.
            for (String path : storagePaths) {
                if (path.equals(externalPath)) {
                    storagePaths.remove(path);
                    storagePaths.add(0, path);
                    break;
                }
            }
        } catch (Exception e) { return; }
    }

    /**
     * Two passes: folders saved from the last scan are read first without recursion, so known
     * files can be announced early, then every storage root is walked recursively with those
     * folders as exclusions so their files are not added twice. With saved folder
     * /sdcard/Download, its PDFs come from pass one, and pass two still descends into
     * /sdcard/Download/sub but skips files directly in /sdcard/Download.
     */
    public void scanDevice() {
        scanState = ScanState.IN_PROGRESS;
        pdfFiles = new ArrayList<File>();
        wordFiles = new ArrayList<File>();
        ArrayList<String> preferredDirs = PrefsHelper.getFileDirs();
        if (preferredDirs != null) {
            for (String dir : preferredDirs) {
                scanDirectory(dir, pdfFiles, wordFiles, null, false);
            }
            if (!pdfFiles.isEmpty() || !wordFiles.isEmpty()) {
                scanState = ScanState.SAVED_DIRECTORIES_FETCHED;
                eventBus.post(new ScanStatusEvent(scanState));
            }
        }
        for (String path : storagePaths) {
            scanDirectory(path, pdfFiles, wordFiles, preferredDirs, true);
        }
        scanState = ScanState.FINISHED;
        eventBus.post(new ScanStatusEvent(scanState));
        // The parent folders of every found file, plus the output folder, are saved as the next
        // run's first-pass folders.
        HashSet<String> dirs = new HashSet<String>();
        for (File f : pdfFiles) dirs.add(f.getParent());
        for (File f : wordFiles) dirs.add(f.getParent());
        dirs.add(FileFilters.getOutputDirectory());
        PrefsHelper.saveFileDirs(dirs);
    }

    public final void scanDirectory(String path, List<File> pdfs, List<File> words,
                               ArrayList<String> exclude, boolean recursive) {
        File dir = new File(path);
        scanFolder(dir, pdfs, words, exclude, recursive);
    }

    /**
     * Missing, unreadable or hidden folders are skipped. An excluded folder still has its
     * subfolders visited when recursive; only its own files are left out. Exclusion matches the
     * absolute path as an exact string.
     */
    public final void scanFolder(File dir, List<File> pdfs, List<File> words,
                            ArrayList<String> exclude, boolean recursive) {
        if (!dir.exists() || !dir.canRead() || dir.isHidden()) return;
        String canonicalPath = dir.getAbsolutePath();
        boolean excluded = exclude != null && exclude.contains(canonicalPath);
        File[] contents = dir.listFiles();
        if (contents == null) return;
        // File ordering is by pathname, so within each folder entries are visited alphabetically,
        // depth-first.
        Arrays.sort(contents);
        int i = 0;
        while (i < contents.length) {
            // Each entry has its own try, so one failing entry does not stop the rest of the
            // folder.
            try {
                if (contents[i].isDirectory() && contents[i].canRead()) {
                    if (recursive) {
                        scanFolder(contents[i], pdfs, words, exclude, recursive);
                    }
                } else if (!excluded) {
                    // Extensions match case-insensitively: report.PDF counts as a PDF, and .doc or
                    // .docx go to the Word list.
                    String name = contents[i].getName().toLowerCase();
                    if (name.endsWith(".pdf")) {
                        pdfs.add(contents[i]);
                    } else if (contents[i].getName().toLowerCase().endsWith(".doc")
                            || contents[i].getName().toLowerCase().endsWith(".docx")) {
                        words.add(contents[i]);
                    }
                }
            } catch (Exception ignored) {}
            i++;
        }
    }

    public void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }

    /**
     * Recursively scans one path and merges the results into the existing lists: a file already
     * present by File.equals is not added again, and each merged list is re-sorted. If a list was
     * null, the new results replace it in scan order.
     */
    public void scanPath(String path) {
        scanState = ScanState.IN_PROGRESS;
        ArrayList<File> newPdfs = new ArrayList<File>();
        ArrayList<File> newWords = new ArrayList<File>();
        scanDirectory(path, newPdfs, newWords, null, true);
        if (pdfFiles == null) {
            pdfFiles = newPdfs;
        } else {
            for (File f : newPdfs) {
                if (!pdfFiles.contains(f)) pdfFiles.add(f);
            }
            Collections.sort(pdfFiles);
        }
        if (wordFiles == null) {
            wordFiles = newWords;
        } else {
            for (File f : newWords) {
                if (!wordFiles.contains(f)) wordFiles.add(f);
            }
            Collections.sort(wordFiles);
        }
        scanState = ScanState.FINISHED;
        eventBus.post(new ScanStatusEvent(scanState));
    }
}
