package com.dalronex.pdfeditorpdfconverter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import c.e.b.y0.g3;
import c.e.b.y0.j2;
import c.e.b.y0.l2;
import c.e.b.y0.o0;
import c.e.b.y0.o2;
import c.e.b.y0.p3;
import app.browser.InterstitialAdManager;
import app.browser.ConversionState;
import app.browser.ProgressTask;
import app.browser.PageRangeActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

/**
 * Makes a smaller copy of the chosen PDF by shrinking qualifying embedded images, saved under the
 * "compressed" suffix.
 */
public class ReduceSizeActty_pdf extends PageRangeActivity {


    @Override
    public String getSourceNames() {
        return null;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // initialize must run before setContentView and setupViews. If setup fails, the activity
        // closes.
        this.initialize(savedInstanceState, "compressed");

        setContentView(R.layout.reduce_sizyout);
        try {
            setupViews();
            InterstitialAdManager.showInterstitial(this, false,true);
        }
        catch (Exception e) {
            finish();
        }

    }

    public class CompressTask extends ProgressTask
    {
        public CompressTask()
        {
            super(ReduceSizeActty_pdf.this.context, ReduceSizeActty_pdf.this.outputPath);
        }

        @Override
        protected TaskResult doInBackground(Void... params) {
            try {
                g3 reader = ReduceSizeActty_pdf.this.selectedFile.openReader();
                if (ConversionState.cancelRequested)
                    return TaskResult.FAILED;
                // The stamper writes to outputPath, and changes made to reader objects end up in
                // that file.
                p3 stamper = new p3(reader, new FileOutputStream(ReduceSizeActty_pdf.this.outputPath));
                try {
                    int xrefSize = reader.h();
                    for (int j = 0; j < xrefSize; j++) {
                        // Progress is the share of objects already visited. For example, j = 50 of
                        // 200 gives 25.0%.
                        float percentWorkDone=((float)j)/xrefSize*100;

                        publishMessage(String.format("Progress: %.01f",percentWorkDone)+"%");
                        o2 obj = reader.g(j);
                        // Only dictionary objects whose entries match the keys checked below are
                        // re-encoded. All other objects are copied unchanged.
                        if (obj !=null && obj.s()) {
                            o0 dict = (o0) obj;
                            if (j2.I3.equals(dict.j(j2.b7)))
                            {
                                if (j2.D1.equals(dict.j(j2.D2)))
                                {
                                    c.e.b.y0.y4.a_2 xf = new c.e.b.y0.y4.a_2(dict);
                                    byte[] img_bytes = xf.a();
                                    Bitmap bm = BitmapFactory.decodeByteArray(img_bytes, 0, img_bytes.length);
                                    if (bm != null) {
                                        // Each side is halved and truncated. For example, 1001x600
                                        // becomes 500x300. A 1 px side would become 0, so that
                                        // image is skipped, because createScaledBitmap needs
                                        // positive sizes.
                                        int nw = (int) (bm.getWidth() * 0.5f);
                                        int nh = (int) (bm.getHeight() * 0.5f);
                                        if (nw > 0 && nh > 0) {
                                            Bitmap nbm = Bitmap.createScaledBitmap(bm, nw, nh, false);
                                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                            nbm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                                            // The dictionary entries are rewritten to describe the
                                            // new JPEG bytes at nw by nh, so they match the
                                            // replaced stream.
                                            dict.a(baos.toByteArray(), false, 0);
                                            dict.b(j2.R7, j2.J8);
                                            dict.b(j2.b7, j2.I3);
                                            dict.b(j2.D2, j2.D1);
                                            dict.b(j2.y8, new l2(nw));
                                            dict.b(j2.t3, new l2(nh));
                                            dict.b(j2.B0, new l2(8));
                                            dict.b(j2.k1, j2.P1);
                                            // Both bitmaps are recycled once per image to free
                                            // memory before the next object.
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
                }

                reader.u();
                stamper.b();
                stamper.a();
                reader.a();

                return TaskResult.SUCCESS;
            } catch (Exception e) {
                try {
                    String msg = e.getMessage();
                    // A message containing ENOSPC (no space left on the device) is reported as
                    // OUT_OF_MEMORY. Every other error is reported as FAILED.
                    if (msg != null && msg.toUpperCase().contains("ENOSPC")) {
                        return TaskResult.OUT_OF_MEMORY;
                    }
                } catch (Exception ex) {
                }
                return TaskResult.FAILED;
            }
        }
    }

    @Override
    public String getSourceName() {
        return null;
    }

    @Override
    public void onOkClicked() {

        (new CompressTask()).execute();

    }


}
