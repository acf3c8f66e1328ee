/*
 * Gathers static file-system helpers: filters and sorting for listings, size and age formatting,
 * output and temporary directory handling, storage volume discovery and page-range parsing. The
 * output directory is cached in outputDir, read lazily from the "OutputDirectoryPath" preference
 * or defaulting to an app-named folder under external storage; setOutputDirectory clears the cache
 * so the next read picks up the new path. resolveOutputFile and createTempFilePath call
 * ensureOutputDirectories first, so folders exist before names are built. Problems are reported
 * through AppState toasts plus a null or false result rather than exceptions.
 */
package app.browser;

import android.content.Context;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.google.common.collect.ImmutableRangeSet;
import com.google.common.collect.Range;
import com.google.common.collect.TreeRangeSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileFilters {

    public static final String storageRoot;
    public static final File storageRootFile;

    public static File outputDir = null;
    public static final File tempDir;

    static {
        // Runs once when the class loads and needs AppState.instance already set, since the temp
        // path and the default output path use the app name.
        storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        storageRootFile = new File(storageRoot);
        // Temporary files go to a hidden ".Temporary" folder in the app-named folder under the
        // storage root, regardless of a custom output directory.
        tempDir = new File(storageRoot + File.separator + AppState.instance.getAppName() + File.separator + ".Temporary");

        getOutputDirectory();
    }



    /**
     * Accepts readable, non-hidden directories; null paths are rejected.
     */
    public static final FileFilter directoryFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return (pathname != null &&
                    pathname.isDirectory() &&
                    pathname.canRead()) &&
                    !pathname.isHidden();
        }
    };

    /**
     * Each name filter rebuilds the full path from dir and name and rejects directories,
     * unreadable and hidden files; the extension test ignores case, so "A.PDF" passes.
     */
    public static final FilenameFilter pdfFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            if (dir == null) return false;
            File file = new File(dir.getAbsolutePath() + File.separatorChar + filename);
            return !file.isDirectory() &&
                    filename.toLowerCase(Locale.ENGLISH).endsWith(".pdf") &&
                    file.canRead() && !file.isHidden();
        }
    };

    public static final FilenameFilter wordFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            if (dir == null) return false;
            File file = new File(dir.getAbsolutePath() + File.separatorChar + filename);
            return !file.isDirectory() && file.canRead() && !file.isHidden() &&
                    (filename.toLowerCase(Locale.ENGLISH).endsWith(".doc") ||
                    filename.toLowerCase(Locale.ENGLISH).endsWith(".docx"));
        }
    };

    /**
     * Same checks as the other name filters without any extension test.
     */
    public static final FilenameFilter regularFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            if (dir == null) return false;
            File file = new File(dir.getAbsolutePath() + File.separatorChar + filename);
            return !file.isDirectory() &&
                    file.canRead() && !file.isHidden();
        }
    };

    public static void sortFiles(File[] files) {
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    // Case-insensitive name order, e.g. "b.pdf" before "C.pdf".
                    return o1.getName().toLowerCase(Locale.getDefault()).compareTo(o2.getName().toLowerCase());
                }
            });
        }
    }

    public static String formatFileSize(long size) {
        // Worked values: 1536 gives "1.50 KB", 3145728 gives "3.00 MB", 1 gives "1 Byte", 0 gives
        // "0 Bytes"; the decimal separator follows the default locale.
        if (size >= 1024 * 1024) {
            return String.format("%.2f MB", size / (1024.0 * 1024.0));
        } else if (size >= 1024) {
            return String.format("%.2f KB", size / 1024.0);
        } if (size == 1) {
            return "1 Byte";
        } else
            return size + " Bytes";
    }

    public static String getOutputDirectory() {
        // Cached after the first call; the preference is read only while the cache is null.
        if (outputDir != null) {
            return outputDir.getAbsolutePath();
        } else {
            String dirPath = PrefsHelper.getStringPref("OutputDirectoryPath");
            // A missing preference falls back to the app-named folder under the storage root.
            if (dirPath == null) dirPath = storageRoot + File.separator + AppState.instance.getAppName();
            outputDir = new File(dirPath);
            return dirPath;
        }
    }



    public static boolean ensureOutputDirectories() {
        // Fills outputDir first, since it may still be null.
        getOutputDirectory();

        // mkdirs failures are swallowed; success is judged only by whether outputDir exists
        // afterwards, so a missing temp folder alone does not make this return false.
        if (!outputDir.exists() || !tempDir.exists()) {
            try { outputDir.mkdirs(); } catch (Exception ex) { }
            try { tempDir.mkdirs(); } catch (Exception ex) { }

            boolean created = false;
            try {
                created = outputDir.exists();
            } catch (Exception ex2) {
                // ignore this exception: "no exception expected"
            }
            if (!created) {
                AppState.instance.showToast("Unable to create output directory");
                return false;
            }
        }
        return true;
    }

    public static boolean setOutputDirectory(String path) {
        // The path must already exist and be writable; nothing is saved otherwise.
        if (!new File(path).canWrite()) {
            AppState.instance.showToast("This directory doesn't have write permissions, please choose another one.");
            return false;
        }
        PrefsHelper.setStringPref("OutputDirectoryPath", path);
        // Clearing the cache makes the following call rebuild outputDir from the stored
        // preference.
        outputDir = null;
        getOutputDirectory();
        return true;
    }

    public static String getOutputFile(Context context, String inputFile) {
        // The context is not used; the name is checked and resolved with extension stripping on
        // and .pdf output.
        return resolveOutputFile(inputFile, false, false);
    }

    public static String resolveOutputFile(String inputFile, boolean showErrors, boolean isDocxOutput) {
        // check file name, validity of path, etc.
        String outputExt = isDocxOutput ? ".docx" : ".pdf";
        // A name equal to the bare extension, e.g. ".PDF", counts as empty.
        if (inputFile == null || inputFile.length() == 0 || inputFile.toLowerCase().equals(outputExt)) {
            AppState.instance.showToast("Please enter the output file name");
            return null;
        } else if (inputFile.contains(File.separator)) {
            AppState.instance.showToast(File.separator + " character not allowed in output file name");
            return null;
        }
        if (!ensureOutputDirectories()) {
            return null;
        }
        // resolve file name conflicts
        int indexOfExtension = inputFile.toLowerCase().lastIndexOf(outputExt);
        // Cuts the extension when it ends the name, ignoring case, and only when it is not at
        // index 0. For example, "Report.PDF" becomes "Report", then "Report.pdf".
        if (!showErrors && indexOfExtension != -1 && indexOfExtension > 0 && indexOfExtension == inputFile.length() - outputExt.length()) {
            inputFile = inputFile.substring(0, indexOfExtension);
        }
        // The extension is cut only when showErrors is false; with showErrors true the name keeps
        // it and another is appended.
        String baseName = getOutputDirectory() + File.separator + inputFile;
        String fullName = baseName + outputExt;
        int suffix = 1;
        // Conflicts get a counter: if Report.pdf and Report(1).pdf exist, the result is
        // Report(2).pdf.
        while ((new File(fullName)).exists()) {
            fullName = baseName + "(" + suffix + ")" + outputExt;
            ++suffix;
        }
        return fullName;
    }

    public static String toStoragePath(File file) {
        if (file == null) return null;
        try {
            // Removes the app-specific "/Android/data/<package>/files" part, mapping a per-volume
            // app folder back to that volume's root; the pattern is a regular expression, and
            // missing or unreadable results give null.
            String path = file.getCanonicalPath().replaceAll("/Android/data/" + AppState.instance.getPackageName() + "/files", "");
            File fixedFile = new File(path);
            if (fixedFile.exists() && fixedFile.canRead()) return path;
        } catch (Exception ex) { }
        return null;
    }

    public static void addStorageVolume(ArrayList<File> list, String path) {
        File volume = new File(path);
        if (volume.exists() && volume.canRead()) {
            // File equality compares paths, so the same mount point is added only once.
            if (!list.contains(volume)) list.add(volume);
        } else {
            // If the raw mount path can't be read, the /storage/ form of a /mnt/media_rw/ path is
            // tried instead.
            path = path.replace("/mnt/media_rw/", "/storage/");
            volume = new File(path);
            if (volume.exists() && volume.canRead() && !list.contains(volume)) list.add(volume);
        }
    }

    public static ArrayList<String> getStorageRoots() {
        ArrayList<File> roots = new ArrayList<File>();
        Process process = null;
        try {
            // Parses the output of the mount command; each kept line offers its second field
            // (mount point) and first field (source) as candidates.
            ProcessBuilder pb = new ProcessBuilder("mount");
            pb.redirectErrorStream(true);
            process = pb.start();
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            while ((line = br.readLine()) != null) {
                // Lines not starting with one of these four prefixes are skipped.
                if (!line.startsWith("/dev/block/vold") &&
                        !line.startsWith("/dev/fuse") &&
                        !line.startsWith("/data/media") &&
                        !line.startsWith("/mnt")) continue;
                addStorageVolume(roots, line.split(" ")[1]);
                addStorageVolume(roots, line.split(" ")[0]);
            }
            try {
                // The output is read to its end before the process is waited for, so a long
                // listing cannot fill the pipe and block it.
                process.waitFor();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // drop volumes nested inside another listed volume
            int size = roots.size();
            ArrayList<File> getRidOf = new ArrayList<File>();
            for (int i = 0; i < size; ++i) {
                // Example: with /storage and /storage/emulated/0 listed, the latter's parent
                // /storage/emulated begins with /storage, so it is dropped; the test is a plain
                // string-prefix match.
                String parent = roots.get(i).getParent();
                boolean found = false;
                for (int j = 0; j < size; ++j) {
                    if (i == j) continue;
                    if (parent == null) continue;
                    if (parent.indexOf(roots.get(j).getAbsolutePath()) == 0) {
                        found = true; break;
                    }
                }
                if (found) getRidOf.add(roots.get(i));
            }
            // Removal waits until both loops end so indexes stay valid while scanning.
            roots.removeAll(getRidOf);
            getRidOf.clear();
        } catch (Exception ex) {

        }
        if (process != null) process.destroy();

        // The external storage root is always part of the result, even when mount could not be
        // run; paths that fail canonicalisation are dropped.
        if (!roots.contains(storageRootFile)) roots.add(storageRootFile);
        ArrayList<String> result = new ArrayList<String>();
        for (File f : roots) {
            try {
                result.add(f.getCanonicalPath());
            } catch (Exception ignore) {}
        }
        return result;
    }

    public static String createTempFilePath(String extension) throws IOException {
        ensureOutputDirectories();
        // Names are the current time in milliseconds plus the extension, so two calls in the same
        // millisecond give the same path.
        String path = tempDir.getCanonicalPath() + "/" + System.currentTimeMillis() + "." + extension;
        return new File(path).getCanonicalPath();
    }



    /**
     * The path must be non-null; the test ignores case and surrounding spaces.
     */
    public static boolean isPdf(String path) {
        return path.toLowerCase().trim().endsWith(".pdf");
    }

    public static boolean isImage(String path) {
        path = path.toLowerCase().trim();
        return path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png");
    }

    public static boolean isWord(String path) {
        path = path.toLowerCase().trim();
        return path.endsWith(".doc") || path.endsWith(".docx");
    }

    public static boolean isPageInRange(Integer pageNumber, int from, int to) {
        // Bounds are inclusive; when out of range the toast names the bound that was crossed.
        if (pageNumber <= to && pageNumber >= from)
            return true;
        else if (pageNumber > to)
            AppState.instance.showToast("The maximum page number possible for this operation is " + to);
        else
            AppState.instance.showToast("The minimum page number possible for this operation is " + from);
        return false;
    }

    public static ImmutableRangeSet<Integer> parsePageRanges(String userInput, int pageCount, int minPage, int maxPage, boolean reverseRange) {
        if (userInput == null || userInput.trim().length() == 0) {
            AppState.instance.showToast("Please enter a valid page number / range");
            return null;
        }

        // All spaces are removed, so "1 - 3, 5" reads as "1-3,5".
        userInput = userInput.trim().replaceAll(" ", "");

        TreeRangeSet<Integer> result = TreeRangeSet.create();
        // Each comma-separated part is handled alone: bad parts are toasted and skipped while good
        // ones are kept.
        for (String rangeOrNumber : userInput.split(",")) {
            Range<Integer> range = null;
            Integer startPage;
            Integer endPage;

            // handle a single number
            if (rangeOrNumber.indexOf("-") == -1) {
                try {
                    startPage = Integer.parseInt(rangeOrNumber);
                    if (isPageInRange(startPage, minPage, maxPage)) {
                        endPage = startPage;
                        range = Range.closed(startPage, endPage);
                    }
                } catch (Exception ignore) {
                    AppState.instance.showToast("Please enter a valid page number / range");
                }
                if (range != null) result.add(range);
                continue;
            }

            // Only digits and dashes may appear in a range part.
            Pattern invalidChars = Pattern.compile("[^0-9\\-]");
            Matcher matcher = invalidChars.matcher(rangeOrNumber);
            if (matcher.find()) {
                AppState.instance.showToast("The page range contains invalid characters, please remove them");
                continue;
            }
            // or a (valid) range
            String[] startAndEnd = rangeOrNumber.split("-");
            // Exactly one dash is needed; "1-2-3" splits into three parts, and "-3" gives an empty
            // start that fails parsing.
            if (startAndEnd.length != 2) {
                AppState.instance.showToast("Please enter a valid page range");
                continue;
            }
            try {
                startPage = Integer.parseInt(startAndEnd[0]);
                endPage = Integer.parseInt(startAndEnd[1]);
                // Reversed input is accepted, e.g. "5-2" becomes 2..5.
                if (startPage > endPage) {
                    // swap startPage, endPage
                    Integer temp = endPage;
                    endPage  = startPage;
                    startPage = temp;
                }
                // With reverseRange set, a range spanning the whole document is refused.
                if (reverseRange && startPage == 1 && endPage == pageCount) {
                    AppState.instance.showToast("The range covers the entire document, please choose a smaller range");
                    continue;
                }
                if (startPage >= 1 && endPage <= pageCount) {
                    range = Range.closed(startPage, endPage);
                } else {
                    AppState.instance.showToast("Range beyond total page range (1-" + pageCount + ")");
                }
            } catch (Exception ignore) {
                AppState.instance.showToast("Please enter a valid page number / range");
            }
            if (range != null) result.add(range);
        }
        // TreeRangeSet merges connected ranges, so "1-3,3-6" yields one range 1..6; null is
        // returned when nothing valid remains.
        ImmutableRangeSet<Integer> ranges = ImmutableRangeSet.copyOf(result);
        if (ranges.isEmpty()) return null;
        return ranges;
    }

    public static String formatTimeAgo(long timestamp) {
        // The timestamp is in milliseconds; 0 means unknown and gives null.
        if (timestamp == 0) {
            return null;
        } else {
            long total_secs = (System.currentTimeMillis() / 1000) - (timestamp / 1000);
            // Worked values: 20 s gives "Recently created", 90 s "1 mins ago", 7200 s "2 hours
            // ago", 172800 s "2 days ago"; 25 to 59 s give "0 mins ago".
            if (total_secs < 25) {
                return "Recently created";
            }
            if (total_secs < 3600) {
                return "" + total_secs / 60 + " mins ago";
            }
            if (total_secs < 86400) {
                long hours = (total_secs / 3600);
                if (hours == 1)
                    return "" + hours + " hour ago";
                else
                    return "" + hours + " hours ago";
            }
            long days = total_secs / 86400;
            if (days == 1)
                return "" + days + " day ago";
            else
                return "" + days + " days ago";
        }
    }



    public static boolean deleteRecursively(File file) {
        // Only existing directories are handled, children first and then the directory itself; a
        // plain file is left alone and gives false, and a child that stays behind makes the final
        // delete return false.
        if (file.exists() && file.isDirectory()) {
            for (String child : file.list()) {
                File childFile = new File(file.getAbsolutePath() + "/" + child);
                if (childFile.isDirectory()) {
                    deleteRecursively(childFile);
                } else {
                    childFile.delete();
                }
            }
            return file.delete();
        }
        return false;
    }

    public static ArrayList<String> getStorageDirectories() {
        try {
            ArrayList<String> result = new ArrayList<String>();
            try {
                // Each app-specific external files folder is mapped back to its volume root
                // through toStoragePath; entries that map to null are skipped.
                for (File file : ContextCompat.getExternalFilesDirs(AppState.instance, null)) {
                    try {
                        String storagePath = toStoragePath(file);
                        if (storagePath != null)
                            result.add(storagePath);
                    } catch (Exception ex) { }
                }
            } catch (Exception ex) {

            }

            // consider adding storage root
            if (!result.contains(storageRoot)) {
                // The primary storage root is appended if no volume mapped to it.
                result.add(storageRoot);
            }
            return result;

        } catch (Exception ex) {
            return null;
        }
    }
}
