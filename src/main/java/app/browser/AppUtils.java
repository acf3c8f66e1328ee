/*
 * Static helpers shared across the app: a global ObjectBox store for recent files, a connectivity
 * check, plain-text HTTP GET fetches, and a PDF download that reports progress through a
 * ProgressTask. The download first writes the raw bytes to destPath. It then moves them to a
 * temporary PDF and writes a compressed copy back to destPath, so callers find the result at the
 * path they passed in.
 */
package app.browser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.RandomAccessFileOrArray;

import io.objectbox.BoxStore;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import xmp.utils.XmpUtils;

public class AppUtils {
    /**
     * Stays null when initBoxStore fails or has not yet run; OpenFileClickListener reads it
     * directly.
     */
    public static BoxStore boxStore;

    public static void initBoxStore(Context context) {
        try {
            io.objectbox.BoxStoreBuilder schemaboxStoreBuilder = XmpUtils.buildRecentFileSchema();
            schemaboxStoreBuilder.androidContext(context.getApplicationContext());
            boxStore = schemaboxStoreBuilder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isNetworkAvailable(Context activity) {
        NetworkInfo networkInfo = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network, or one that is neither connected nor connecting, counts as
        // unavailable; a network that is still connecting counts as available.
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            return false;
        }
        return true;
    }

    public static String fetchUrlTextOrEmpty(String url) {
        try {
            // Unlike fetchUrlTextOrNull, a missing body or any failure yields an empty string.
            InputStream content = new DefaultHttpClient().execute(new HttpGet(url)).getEntity().getContent();
            if (content != null) {
                return readStreamToString(content);
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String readStreamToString(InputStream streamData) throws IOException {
        StringBuilder buf = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(streamData));
        while (true) {
            String line = reader.readLine();
            if (line == null) {
                reader.close();
                return buf.toString();
            }
            // Line terminators are dropped, so a body of "a\nb" comes back as "ab".
            buf.append(line);
        }
    }

    public static String fetchUrlTextOrNull(String url) {
        try {
            return readStreamToString(new DefaultHttpClient().execute(new HttpGet(url)).getEntity().getContent());
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean downloadFile(ProgressTask task, String sourceUrl, int size, String destPath) {
        InputStream input = null;
        OutputStream output = null;
        try {
            task.publishMessage("Downloading file..");
            URL url = new URL(sourceUrl);
            URLConnection conn = url.openConnection();
            conn.connect();
            long progress = 0;
            long fileSize = (long) size;
            // A size of -1 means the caller does not know it, so the Content-Length header is used
            // instead.
            if (fileSize == -1) {
                fileSize = (long) conn.getContentLength();
            }
            // The body is read through a second stream opened from the URL; conn is used only for
            // the length.
            input = new BufferedInputStream(url.openStream(), 8192);
            output = new FileOutputStream(destPath);
            byte[] data = new byte[1024];
            while (true) {
                int count = input.read(data);
                if (count == -1) {
                    break;
                }
                progress += (long) count;
                // Percent is computed from the bytes read so far, e.g. 50000 of 200000 gives 25;
                // an unknown length of -1 gives a negative value, which falls back to the plain
                // message.
                int perc = (int) ((100 * progress) / fileSize);
                if (perc < 0 || perc > 100) {
                    task.publishMessage("Downloading file..");
                } else {
                    task.publishMessage("Downloading file " + perc + " % ..");
                }
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
            // Downloads of 10000 bytes or less are reported as failure, and the bytes written so
            // far stay at destPath.
            if (progress <= 10000) {
                return false;
            }
            // Move the download aside and write a re-saved copy back to the destination
            File fileData = new File(destPath);
            File tempFile = new File(FileFilters.createTempFilePath("pdf"));
            fileData.renameTo(tempFile);
            fileData.delete();
            fileData = tempFile;
            PdfReader pdfReader = new PdfReader(new RandomAccessFileOrArray(fileData.getAbsolutePath(), false, true), null);
            PdfStamper stamper = new PdfStamper(pdfReader, new FileOutputStream(destPath));
            // Unreferenced objects are dropped and full compression is enabled before the stamper
            // writes the copy to destPath.
            pdfReader.removeUnusedObjects();
            stamper.setFullCompression();
            stamper.close();
            pdfReader.close();
            return true;
        } catch (Exception e) {
            // A download that fails partway closes its streams too.
            try { if (output != null) output.close(); } catch (Exception ignored) { }
            try { if (input != null) input.close(); } catch (Exception ignored) { }
            return false;
        }
    }
}
