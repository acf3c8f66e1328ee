/*
 * Holds one entry of the file browser and derives its display name and extension from the path. It
 * also runs a PDF conversion in the background that other threads wait on. convertInBackground
 * starts a thread that sets outputPath first and result second. awaitOutput and waitForResult poll
 * result, which is volatile so each poller sees the worker's write. Call convertInBackground
 * before either wait method, because here only that thread sets result, and awaitOutput loops
 * until result is non-null.
 */
package app.browser;

import com.lowagie.text.pdf.PdfReader;
import xmp.utils.PdfUtils;

import java.io.File;

public class FileItem {
    /**
     * Full path; equals and hashCode depend only on this field.
     */
    public String path;
    public String name;
    public long size;
    public long lastModified;
    public boolean isDirectory;
    /**
     * Includes the leading dot, such as ".pdf". It is empty for a file with no dot, and stays null
     * for directories and for the parent-directory entry.
     */
    public String extension;
    public boolean isStorageRoot;
    /**
     * Written by the conversion thread and read by polling threads; null means the conversion has
     * not finished.
     */
    public volatile PdfReader result;
    /**
     * Passed to PdfUtils.openReader, so it must be set before convertInBackground runs.
     */
    public String password;
    /**
     * Temp file written by the conversion; waitForResult uses its growing length to report
     * progress.
     */
    public volatile String outputPath;
    public String header;

    /**
     * A directory entry with size 0 and lastModified 0.
     */
    public FileItem(String path) {
        this(path, 0, 0, true);
    }

    /**
     * A regular file entry with a size but lastModified 0.
     */
    public FileItem(String path, long size) {
        this(path, size, 0, false);
    }

    public FileItem(String path, long size, long lastModified, boolean isDirectory) {
        result = null;
        password = null;
        outputPath = null;
        header = null;
        this.path = path;
        // The parent-directory entry keeps its text as its name and gets no extension.
        if (this.path.equals("Go to parent directory")) {
            this.name = this.path;
        } else {
            // For example, "/sdcard/docs/report.pdf" gives the name "report.pdf" here; the lines
            // below then split it into "report" and ".pdf".
            int lastIndexOfSlash = path.lastIndexOf(File.separator);
            if (lastIndexOfSlash >= 0) {
                this.name = path.substring(lastIndexOfSlash + 1);
            }
            if (!isDirectory) {
                // Splits at the last dot, so "a.b.pdf" gives the name "a.b" and the extension
                // ".pdf".
                if (this.name.lastIndexOf('.') != -1) {
                    this.extension = this.name.substring(this.name.lastIndexOf('.'));
                    this.name = this.name.substring(0, this.name.lastIndexOf('.'));
                } else {
                    this.extension = "";
                }
            }
        }
        this.size = size;
        this.isDirectory = isDirectory;
        this.lastModified = lastModified;
        this.isStorageRoot = false;
    }

    @Override
    public int hashCode() {
        // Equal paths have equal lengths, so this agrees with equals, though all paths of the same
        // length share a hash.
        return this.path.length();
    }

    @Override
    public boolean equals(Object object) {
        boolean matches = false;
        if (!(object instanceof FileItem)) {
            return false;
        }
        if (this.path.equals(((FileItem) object).path)) {
            matches = true;
        }
        return matches;
    }

    public boolean isPdf() {
        return FileFilters.isPdf(this.path);
    }

    public boolean isImage() {
        return FileFilters.isImage(this.path);
    }

    public boolean isWord() {
        return FileFilters.isWord(this.path);
    }

    /**
     * Runs the conversion on a new thread. outputPath is set first, so that its progress can be
     * shown, then result. On an Exception or an OutOfMemoryError, result becomes defaultResult.
     */
    public void convertInBackground(final PdfReader defaultResult, final String operation) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isStructuredOutput = false;
                    String op = operation;
                    // These three operations pass true as the last argument to PdfUtils.openReader.
                    if (op != null && (op.equals("PDF to Images") || operation.equals("PDF to Word") || operation.equals("Add Watermark"))) {
                        isStructuredOutput = true;
                    }
                    // The path is stored before openReader starts, so waitForResult can measure
                    // the output file while the conversion runs.
                    String outputPath = FileFilters.createTempFilePath("pdf");
                    FileItem.this.outputPath = outputPath;
                    result = PdfUtils.openReader(new File(FileItem.this.path), FileItem.this.password, outputPath, isStructuredOutput);
                } catch (Exception e) {
                    result = defaultResult;
                } catch (OutOfMemoryError ex) {
                    result = defaultResult;
                }
            }
        }).start();
    }

    // Blocks until the background conversion has ended, then returns its output path.
    public String awaitOutput() {
        // result is set when the conversion ends, whether it wrote its output or failed; the loop
        // polls every 500 ms.
        while (result == null) {
            try {
                Thread.sleep(500);
            } catch (Exception ex) {
            }
        }
        // Returns the path stored before result was set, even when result is defaultResult after a
        // failure.
        return outputPath;
    }

    public PdfReader getResult() {
        return waitForResult(null);
    }

    public PdfReader waitForResult(ProgressTask progress) {
        // A non-PDF item returns null at once, without waiting.
        if (!isPdf()) {
            return null;
        }
        // Polls once a second until result is set, or until ConversionState.cancelRequested turns true,
        // which returns null.
        while (true) {
            if (result != null) {
                break;
            }
            if (ConversionState.cancelRequested) {
                return null;
            }
            // For example, 512000 bytes written for a 1024000-byte source prints "Progress:
            // 50.0%". Nothing is printed until the output file has at least one byte.
            if (progress != null && outputPath != null) {
                long fileLength = new File(outputPath).length();
                if (fileLength > 0) {
                    progress.publishMessage(String.format("Progress: %.01f", (fileLength / ((float) size) * 100)) + "%");
                }
            }
            try {
                Thread.sleep(1000);
            } catch (Exception ex) {
            }
        }
        return result;
    }
}
