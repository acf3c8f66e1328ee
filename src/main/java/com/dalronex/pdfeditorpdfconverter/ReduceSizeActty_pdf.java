/*
 * Shrinks a PDF by halving every embedded image that Android can decode, re-encoding it as JPEG at
 * quality 90 and then saving with full compression. onCreate sets up the shared page-range screen
 * under the "compressed" tag. onOkClicked starts CompressTask, which reads the selected file's
 * reader in the background. It walks every cross-reference object and reports progress as it goes.
 * Out-of-space failures map to OUT_OF_MEMORY and other failures map to FAILED.
 */
package com.dalronex.pdfeditorpdfconverter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfStamper;
import xmp.utils.PdfUtils;
import app.browser.InterstitialAdManager;
import app.browser.ConversionState;
import app.browser.ProgressTask;
import app.browser.PageRangeActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

public class ReduceSizeActty_pdf extends PageRangeActivity {


    @Override
    public String getToolDescription() {
        return null;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        this.initialize(savedInstanceState, "compressed");

        setContentView(R.layout.reduce_sizyout);
        // Any exception from setupViews or the interstitial closes the activity.
        try {
            setupViews();
            InterstitialAdManager.showInterstitial(this, false,true);
        }
        catch (Exception e) {
            finish();
        }

    }

    /**
     * Background job writing the shrunk PDF to the activity's outputPath.
     */
    public class CompressTask extends ProgressTask
    {
        public CompressTask()
        {
            super(ReduceSizeActty_pdf.this.context, ReduceSizeActty_pdf.this.outputPath);
        }

        @Override
        protected TaskResult doInBackground(Void... params) {
            PdfReader reader = null;
            FileOutputStream out = null;
            try {
                // A cancel seen here ends the task before any output file is opened.
                reader = ReduceSizeActty_pdf.this.selectedFile.getResult();
                if (ConversionState.cancelRequested)
                    return TaskResult.FAILED;
                // out is kept in a variable so the finally block can close it when writing fails.
                PdfStamper stamper = new PdfStamper(reader, out = new FileOutputStream(ReduceSizeActty_pdf.this.outputPath));
                try {
                    int xrefSize = reader.getXrefSize();
                    for (int j = 0; j < xrefSize; j++) {
                        // Progress is j/xrefSize*100 with one decimal: with 200 objects, j=50
                        // shows 25.0%, and the last object shows 99.5%, never 100.
                        float percentWorkDone=((float)j)/xrefSize*100;

                        publishMessage(String.format("Progress: %.01f",percentWorkDone)+"%");
                        PdfObject obj = reader.getPdfObject(j);
                        // Only streams whose Type is XObject and whose Subtype is Image are
                        // changed; every other object is copied as it is.
                        if (obj !=null && obj.isStream()) {
                            PRStream dict = (PRStream) obj;
                            if (PdfName.XOBJECT.equals(dict.get(PdfName.TYPE)))
                            {
                                if (PdfName.IMAGE.equals(dict.get(PdfName.SUBTYPE)))
                                {
                                    byte[] img_bytes = PdfUtils.getImageBytes(dict);
                                    // decodeByteArray gives null for data Android cannot decode,
                                    // and such images are left untouched.
                                    Bitmap bm = BitmapFactory.decodeByteArray(img_bytes, 0, img_bytes.length);
                                    if (bm != null) {
                                        // Each side is halved and truncated: 1001x600 becomes
                                        // 500x300. A 1-pixel side becomes 0 and the check below
                                        // skips that image.
                                        int nw = (int) (bm.getWidth() * 0.5f);
                                        int nh = (int) (bm.getHeight() * 0.5f);
                                        if (nw > 0 && nh > 0) {
                                            Bitmap nbm = Bitmap.createScaledBitmap(bm, nw, nh, false);
                                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                            nbm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                                            // The JPEG bytes are stored without further
                                            // compression. The dictionary is then rewritten so the
                                            // filter, size, 8 bits per component and RGB colour
                                            // space match the new JPEG.
                                            dict.setData(baos.toByteArray(), false, 0);
                                            dict.put(PdfName.FILTER, PdfName.DCTDECODE);
                                            dict.put(PdfName.TYPE, PdfName.XOBJECT);
                                            dict.put(PdfName.SUBTYPE, PdfName.IMAGE);
                                            dict.put(PdfName.WIDTH, new PdfNumber(nw));
                                            dict.put(PdfName.HEIGHT, new PdfNumber(nh));
                                            dict.put(PdfName.BITSPERCOMPONENT, new PdfNumber(8));
                                            dict.put(PdfName.COLORSPACE, PdfName.DEVICERGB);
                                            bm.recycle();
                                            nbm.recycle();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                catch (Exception ex) {
                    // An image that cannot be re-encoded fails the task: no half-done file is kept.
                    return TaskResult.FAILED;
                }

                // Unused objects are dropped and full compression is set before stamper.close,
                // which writes the file.
                reader.removeUnusedObjects();
                stamper.setFullCompression();
                stamper.close();
                reader.close();

                return TaskResult.SUCCESS;
            } catch (Exception e) {
                // A message containing ENOSPC, in any case, is reported as OUT_OF_MEMORY; an error
                // without a message is FAILED.
                try {
                    String msg = e.getMessage();
                    if (msg != null && msg.toUpperCase().contains("ENOSPC")) {
                        return TaskResult.OUT_OF_MEMORY;
                    }
                } catch (Exception ex) {
                }
                return TaskResult.FAILED;
            } finally {
                // A cancel or a failure closes the document and its output too.
                if (reader != null) reader.close();
                try {
                    if (out != null) out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public String getToolName() {
        return null;
    }

    @Override
    public void onOkClicked() {

        (new CompressTask()).execute();

    }


}
