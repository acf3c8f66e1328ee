/*
 * Background task that writes a list of image files into one PDF, one page per image, each page
 * sized to its image. doInBackground walks the list in order, asks decodeScaledImage for a path
 * iText can load, and adds each image at the page origin. decodeScaledImage downsamples images too
 * large to decode and re-saves them as temporary JPEGs. The task returns a ProgressTask.TaskResult
 * and reports progress by message.
 */
package app.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.util.Pair;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class ImagesToPdfTask extends ProgressTask {
    /**
     * Only the FileItem half of each pair is read; the Long is not used here.
     */
    public ArrayList<Pair<Long, FileItem>> images;
    public String outputPath;

    public ImagesToPdfTask(Context ctx, ArrayList<Pair<Long, FileItem>> images, String outPath) {
        super(ctx, outPath);
        this.outputPath = outPath;
        this.images = images;
    }

    @Override
    public Object doInBackground(Object[] params) {
        FileOutputStream out = null;
        try {
            // A null or empty list returns FAILED without creating the output file.
            if (this.images != null && !this.images.isEmpty()) {
                int counter = 1;
                Document doc = new Document(PageSize.A4);
                PdfWriter.getInstance(doc, out = new FileOutputStream(new File(this.outputPath)));
                doc.open();
                Iterator<Pair<Long, FileItem>> it = this.images.iterator();
                while (it.hasNext()) {
                    Pair<Long, FileItem> image = it.next();
                    System.gc();
                    publishMessage("Processing Image: " + counter);
                    FileItem imageFile = image.second;
                    byte scale = 1;
                    Image img = null;
                    // If iText runs out of memory loading the image, the scale passed in doubles
                    // and decoding is retried, e.g. 1, then 2, then 4.
                    while (img == null) {
                        try {
                            String temp = decodeScaledImage(imageFile.path, scale);
                            if (temp != null) {
                                img = Image.getInstance(temp);
                            } else {
                                // An image that cannot be decoded or re-saved fails the whole job
                                // at once.
                                return ProgressTask.TaskResult.FAILED;
                            }
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            scale = (byte) (scale * 2);
                        }
                    }
                    // Setting the page size to the image before newPage makes the next page match
                    // the image's dimensions, and the origin places the image from the lower-left
                    // corner.
                    doc.setPageSize(img);
                    doc.newPage();
                    img.setAbsolutePosition(0.0f, 0.0f);
                    doc.add(img);
                    counter = counter + 1;
                }
                doc.close();
                AppState.instance.logEvent("MultiImage Success: " + this.images.size());
                return ProgressTask.TaskResult.SUCCESS;
            }
            return ProgressTask.TaskResult.FAILED;
        } catch (Exception e) {
            if (params != null) {
                try {
                    // ENOSPC means the device ran out of storage
                    String message = e.getMessage();
                    // The message is checked only when params is non-null; a message containing
                    // ENOSPC maps to OUT_OF_MEMORY, and every other exception falls through to
                    // FAILED.
                    if (message != null && message.toUpperCase().contains("ENOSPC")) {
                        return ProgressTask.TaskResult.OUT_OF_MEMORY;
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (OutOfMemoryError e) {
        } finally {
            // A failure leaves the document open: its file is closed here, so that it can be deleted.
            try {
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
        return ProgressTask.TaskResult.FAILED;
    }

    // Decodes with a growing sample size until the bitmap fits; a downsampled image is re-saved as a temporary JPEG.
    // Null when the file cannot be decoded or the JPEG cannot be written.
    public final String decodeScaledImage(String imagePath, int scale) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        String tempFilepath = imagePath;
        int scale2 = scale;
        do {
            try {
                options.inSampleSize = scale2;
                bitmap = BitmapFactory.decodeFile(imagePath, options);
                // A file the decoder cannot read gives null without throwing.
                if (bitmap == null) return null;
            } catch (OutOfMemoryError | Exception e) {
                scale2 *= 2;
            }
        } while (bitmap == null);
        // Example: with scale 1, a decode that works on the first try returns imagePath itself;
        // one failure raises scale2 to 2, and the bitmap is then saved as a JPEG at quality 95.
        if (scale2 > 1) {
            try {
                tempFilepath = FileFilters.createTempFilePath("jpg");
                try (FileOutputStream out = new FileOutputStream(tempFilepath)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                }
            } catch (Exception e) {
                return null;
            }
        }
        // The bitmap is recycled once its path is settled, because iText reloads the image from
        // the returned file.
        bitmap.recycle();
        System.gc();
        return tempFilepath;
    }
}
