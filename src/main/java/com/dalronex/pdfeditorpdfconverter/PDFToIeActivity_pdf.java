/*
 * Renders each page of the selected PDF to a JPEG file with Android's PdfRenderer, inside a new
 * folder named after the file. The page-range base activity supplies selectedFile and calls
 * onOkClicked, which starts PdfToImageTask. Its doInBackground opens the document, creates the
 * output folder, then renders pages from last to first while publishing a running count.
 * renderPage reads the quality radio group to choose a zoom, shrinks the bitmap on
 * OutOfMemoryError, and writes page_N.jpg. The renderer and descriptor fields are shared by these
 * methods and are closed both at the end and on failure.
 */
package com.dalronex.pdfeditorpdfconverter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.RadioGroup;

import app.browser.FileFilters;
import app.browser.InterstitialAdManager;
import app.browser.PageRangeActivity;
import app.browser.ProgressTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;

public class PDFToIeActivity_pdf extends PageRangeActivity {

    public RadioGroup qualityRadioGroup;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, "");
        setContentView(R.layout.pdf_to_ie_layout);
        try {
            this.setupViews();
            InterstitialAdManager.showInterstitial(this, false, true);
        } catch (Exception e) {
            this.finish();
        }
        // renderPage reads this group again for every page, on the task's worker thread.
        qualityRadioGroup = (RadioGroup) findViewById(R.id.image_quality_radio_group);

        // Log the calling stack frames
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (int i = 2; i < 5; i++) InterstitialAdManager.log(">>..thread.." + i + " : " + stackTrace[i].toString());
    }

    @Override
    public String getToolName() {
        return "Convert PDF to Images";
    }

    @Override
    public String getToolDescription() {
        return "Convert pages of attached PDF into images";
    }

    @Override
    public void onOkClicked() {
        PdfToImageTask pdfToImageTask = new PdfToImageTask();
        pdfToImageTask.execute();
    }

    /**
     * ProgressTask gets no single output path. The images go into the folder made by
     * createOutputDirectory.
     */
    public class PdfToImageTask extends ProgressTask{
        public ParcelFileDescriptor fileDescriptor;
        public PdfRenderer pdfRenderer;

        public PdfToImageTask(){
            super(PDFToIeActivity_pdf.this.context,null);
        }

        /**
         * A non-empty password makes it read the path from selectedFile.awaitOutput() instead of
         * the original path. If that path is not an existing file, a relative path is looked up
         * under the app cache directory, and an absolute one is opened through the content
         * resolver as a file Uri. Any failure throws, and doInBackground reports FAILED.
         */
        public final void openPdfDocument(Context context) throws IOException {
            File pdfFile;
            String filePath = null;
            if(selectedFile.password != null && !selectedFile.password.isEmpty()){
                filePath = selectedFile.awaitOutput();
            }else {
                filePath = selectedFile.path;
            }
            pdfFile = new File(filePath);
            if (pdfFile.exists()) {
                fileDescriptor = ParcelFileDescriptor.open(pdfFile,ParcelFileDescriptor.MODE_READ_ONLY);
            }else{
                if(!filePath.startsWith("/")){
                    pdfFile = new File(context.getCacheDir(),filePath);
                    fileDescriptor = ParcelFileDescriptor.open(pdfFile ,ParcelFileDescriptor.MODE_READ_ONLY);
                }else{
                    // URI.create throws IllegalArgumentException for paths with characters such as
                    // spaces. doInBackground's catch turns that into FAILED.
                    Uri uri = Uri.parse(URI.create(String.
                            format("file://%s", filePath)).toString());
                    fileDescriptor =
                            context.getContentResolver().
                                    openFileDescriptor(uri, "r");
                }
            }
            pdfRenderer = new PdfRenderer(fileDescriptor);
        }

        // Creates a new output folder, appending [n] while the name is taken
        public final String createOutputDirectory(){
            if(!FileFilters.ensureOutputDirectories()){
                return null;
            }

            String filePath;
            // Example: if "report" and "report[1]" already exist in the output directory, the loop
            // tries "report", then "report[1]", and settles on "report[2]". The method returns
            // null only when the output directories cannot be ensured.
            int suffixNumber = 0;
            File parent;
            while (true) {
                filePath = FileFilters.getOutputDirectory();
                filePath = filePath + File.separator + selectedFile.name;
                if (suffixNumber != 0) {
                    filePath += "[" + suffixNumber + "]";
                }
                parent = new File(filePath);
                if (!parent.exists()) {
                    break;
                }
                ++suffixNumber;
            }
            parent.mkdirs();
            return filePath;
        }
        @Override
        public Object doInBackground(Object[] params) {
            try{
                openPdfDocument(PDFToIeActivity_pdf.this.context);

                // Pages are rendered only when both the renderer and the descriptor were opened.
                if(pdfRenderer != null && fileDescriptor != null){
                    String parentdirectoryPath = createOutputDirectory();
                    // A null folder raises an IOException, which the catch below turns into
                    // FAILED.
                    if (parentdirectoryPath == null) throw new IOException("The output folder cannot be created");

                    int pageCount = pdfRenderer.getPageCount();

                    int totalProcessed = 0;

                    if(pageCount>0){
                        // Pages are processed from last to first while the message counts up from
                        // 1. File names use the real page number, so for 3 pages "Processing page
                        // : 1" belongs to page_3.jpg.
                        for(int i=pageCount-1;i>=0;--i)
                        {
                            totalProcessed++;
                            publishMessage("Processing page : " + totalProcessed);
                            renderPage(i,parentdirectoryPath);
                        }
                    }
                }
                pdfRenderer.close();
                fileDescriptor.close();

                return TaskResult.SUCCESS;
            }catch (Exception e){
                // The renderer and its file are released on failure too.
                try {
                    if (pdfRenderer != null) pdfRenderer.close();
                } catch (Exception ignored) {
                }
                try {
                    if (fileDescriptor != null) fileDescriptor.close();
                } catch (Exception ignored) {
                }
                try {
                    String msg = e.getMessage();
                    // A message containing ENOSPC maps to OUT_OF_MEMORY. Any other failure, or one
                    // with no message, maps to FAILED.
                    if (msg == null || !msg.toUpperCase().contains("ENOSPC")) {
                        return TaskResult.FAILED;
                    }else{
                        return TaskResult.OUT_OF_MEMORY;
                    }
                }catch (Exception e2){
                    return TaskResult.FAILED;
                }
            }
        }

        @Override
        public String getCreatedMessage() {
            return "PDF to Image conversion successful";
        }

        public final void renderPage(int pageNo,String directory){
            // A page index at or past the page count is ignored.
            if(pdfRenderer.getPageCount() > pageNo) {
                PdfRenderer.Page page = pdfRenderer.openPage(pageNo);

                int radioButtonID = qualityRadioGroup.getCheckedRadioButtonId();
                // PDF pages are measured in points, 72 per inch, so densityDpi / 72 gives whole
                // pixels per point. High keeps it, normal halves it, and any other choice quarters
                // it, with zoom never below 1. Example: at densityDpi 480 this is 6, normal gives
                // 3, and low gives 1.
                int deviceMetric = getResources().getDisplayMetrics().densityDpi / 72;

                switch (radioButtonID){
                    case R.id.high:
                        break;
                    case R.id.normal:
                        deviceMetric /= 2;
                        break;
                    default:
                        deviceMetric /= 4;
                }
                int zoom;
                if (deviceMetric < 1)
                    zoom = 1;
                else
                    zoom = deviceMetric;
                final int MAX_MEM=32000000;
                final double SAFETY=0.8;
                int height = page.getHeight();
                int width = page.getWidth();
                int initial_size = width * height;
                int mScale = 0;

                // Shrink the scale while the estimated size exceeds the memory limit
                while (initial_size * mScale * mScale > MAX_MEM) {
                    mScale = (int) (mScale * SAFETY);
                    if (mScale < 1)
                        mScale = 1;
                    if (mScale <= 1)
                        break;
                }

                Bitmap bitmap = null;
                // Example: a 612x792 point page at zoom 3 asks for 1836x2376. After one
                // OutOfMemoryError, factor 2 retries at 918x1188. Retries stop once the divided
                // width would be 10 or less, and the page is then skipped with no image written.
                int[] measure = {width * zoom, height * zoom};
                int factor = 1;
                // Halve the bitmap size until the allocation succeeds
                do {
                    try {
                        bitmap = Bitmap.createBitmap(measure[0] / factor, measure[1] / factor, Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError e) {
                        factor *= 2;
                    }
                } while (bitmap == null && measure[0] / factor > 10);
                if (bitmap == null) {
                    page.close();
                    return;
                }
                Canvas canvas = new Canvas(bitmap);
                // The white fill makes areas the page leaves transparent come out white in the
                // JPEG, which has no alpha.
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(bitmap, 0, 0, null);
                // With no clip and no transform, the whole page is scaled to fill the bitmap.
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                // Files are named from pageNo + 1, so index 0 writes page_1.jpg, at JPEG quality
                // 95.
                try (FileOutputStream out = new FileOutputStream(directory
                            + File.separator + "page_" + (pageNo + 1) + ".jpg")) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                    bitmap.recycle();
                } catch (Exception e) {
                    // A page that cannot be written fails the conversion.
                    page.close();
                    // Wrapping in RuntimeException lets the error leave renderPage, which declares
                    // no checked exceptions, and reach doInBackground's catch.
                    throw new RuntimeException(e);
                }
                page.close();
            }
        }
    }
}
