/*
 * Streams one uploaded file's conversion reply into outPath, reporting each stage through the
 * task's progress messages. The server list comes from AppState and is fetched once more if it is
 * empty. Up to two attempts are made, each on the next server in the list, and the ConversionState
 * cancel flag stops both the retries and the download. Only a non-empty, uncancelled download
 * counts as success, and an ENOSPC error message maps to OUT_OF_MEMORY.
 */
package app.browser;

import org.apache.http.NameValuePair;

import app.convert.http.MultipartUploader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

// One conversion upload to the app's servers: app identity fields, extra fields and the file; the reply body is the converted file.
public class ApiRequest {
    public final ProgressTask task;
    public final String endpoint;

    public ApiRequest(ProgressTask task, String endpoint) {
        this.task = task;
        this.endpoint = endpoint;
    }

    public ProgressTask.TaskResult send(String inPath, String outPath, NameValuePair... fields) {
        String[] servers = AppState.instance.getServers();
        if (servers == null || servers.length == 0) {
            AppState.instance.fetchServers();
            servers = AppState.instance.getServers();
        }
        if (servers == null || servers.length == 0) return ProgressTask.TaskResult.FAILED;
        // The start server rotates with the clock's second. With 5 servers at second 1003, first
        // is 3, so attempt 0 uses server 3 and attempt 1 uses server 4; with one server, both
        // attempts hit it.
        int first = (int) ((System.currentTimeMillis() / 1000) % servers.length);
        for (int attempt = 0; attempt < 2 && !ConversionState.cancelRequested; attempt++) {
            try {
                task.publishMessage("Uploading file..");
                MultipartUploader uploader = new MultipartUploader(servers[(first + attempt) % servers.length] + endpoint, "UTF-8", null, null);
                NameValuePair[] identity = {new NewFormatPair(this), new PackageAppPair(this), new VersionAppPair(this), new VersionCodePair(this)};
                for (NameValuePair pair : identity) uploader.addFormField(pair.getName(), pair.getValue());
                for (NameValuePair pair : fields) uploader.addFormField(pair.getName(), pair.getValue());
                uploader.addFilePart("file", new File(inPath));
                task.publishMessage("Converting file..");
                InputStream input = FileFilters.isPdf(outPath) ? uploader.getResponseStream() : uploader.getResponse(false, false);
                // A null reply stream skips straight to the next attempt without creating the
                // output file.
                if (input == null) continue;
                OutputStream output = new FileOutputStream(outPath);
                byte[] data = new byte[8192];
                long total = 0;
                int count;
                // A cancel mid-download stops writing and leaves a partial file, which then does
                // not count as success.
                while ((count = input.read(data)) != -1 && !ConversionState.cancelRequested) {
                    output.write(data, 0, count);
                    total += count;
                    task.publishMessage("Downloading file " + (total / 1024) + " KB ..");
                }
                output.close();
                input.close();
                // An empty reply falls through to the next attempt, and after the last one to
                // FAILED.
                if (total > 0 && !ConversionState.cancelRequested) return ProgressTask.TaskResult.SUCCESS;
            } catch (Exception e) {
                // Any other exception is dropped and the next attempt runs.
                if (e.getMessage() != null && e.getMessage().toUpperCase().contains("ENOSPC")) return ProgressTask.TaskResult.OUT_OF_MEMORY;
            }
        }
        return ProgressTask.TaskResult.FAILED;
    }
}
