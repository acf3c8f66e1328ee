package app.browser;

import java.io.File;

// Runs after a ProgressTask ends: deletes the temporary files, keeping the current job's decrypted copy.
public class CacheCleanupRunnable implements Runnable {
    public final ProgressTask task;

    public CacheCleanupRunnable(ProgressTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        File[] files = FileFilters.tempDir.listFiles();
        if (files == null) return;
        String keep = ConversionState.currentJob != null ? ConversionState.currentJob.outputPath : null;
        for (File file : files) {
            if (file.isFile() && !file.getAbsolutePath().equals(keep)) file.delete();
        }
    }
}
