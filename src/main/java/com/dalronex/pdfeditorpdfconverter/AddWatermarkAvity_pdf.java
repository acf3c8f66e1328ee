/*
 * Stamps a user-entered text watermark onto every page of a PDF and shows a live preview of the
 * stamp on the first page. On creation, a background thread renders page one to a bitmap with
 * PdfRenderer. After that, each change to the text, the angle radio group or the three seek bars
 * goes through a debounced redraw, which stamps the text on that bitmap on an Rx computation
 * thread and posts the result to the ImageView. Pressing OK checks the text and starts
 * WatermarkTask, which writes the watermark into every page with PdfStamper at outputPath. The
 * preview and the output share the angle field and the scale field, which is measured once from
 * the preview bitmap and multiplied into the output font size.
 */
package com.dalronex.pdfeditorpdfconverter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;

import app.browser.InterstitialAdManager;
import app.browser.PageRangeActivity;
import app.browser.ConversionState;
import app.browser.AppState;
import app.browser.ProgressTask;

import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfGState;
import com.vinaygaba.rubberstamp.RubberStampPosition;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;

/**
 * selectedFile, outputPath, totalPages and context are not declared here, so they come from
 * PageRangeActivity.
 */
public class AddWatermarkAvity_pdf extends PageRangeActivity {

    public EditText watermarkInput;
    public ColorSeekBsssar_pdf textColorSeekBar;
    public ColorSeekBsssar_pdf textSizeSeekBar;
    public ColorSeekBsssar_pdf alphaSeekBar;
    public String watermarkText;
    /**
     * Rotation in degrees, always -45, 45 or 0 as set by the radio group; the PDF uses it as is
     * and the preview uses its negation.
     */
    public int angle;
    public Activity activity;
    /**
     * Debounce window: a redraw runs only once no further change has arrived for 300 ms.
     */
    public long delayMillis = 300;
    public com.vinaygaba.rubberstamp.RubberStamp watermarkRenderer;
    /**
     * Handler callbacks only ever run drawWatermarkPreview through runOnUiThread, because it reads
     * the views and the seek bars.
     */
    public Runnable redrawTask = new Runnable() {
        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    drawWatermarkPreview();
                }
            });
        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread building the activity, which is
     * the main thread.
     */
    public Handler handler = new Handler();
    /**
     * -1 means not yet measured. drawWatermarkPreview sets it once, and WatermarkTask uses
     * Math.max(scale, 1), so an unmeasured or zero scale counts as 1 in the PDF.
     */
    public int scale = -1;
    public ImageView previewImageView;
    /**
     * Written by the render thread. It stays null until that thread finishes, or for good if
     * rendering fails, and the preview does nothing while it is null.
     */
    public Bitmap pageBitmap;
    public PdfRenderer pdfRenderer = null;
    public ParcelFileDescriptor pageDescriptor = null;

    /**
     * Removing the pending callback before posting collapses a burst of changes into one redraw,
     * e.g. three seek-bar moves 100 ms apart give a single redraw 300 ms after the third.
     */
    public void scheduleRedraw()
    {
        handler.removeCallbacks(redrawTask);
        handler.postDelayed(redrawTask, delayMillis);
    }

    /**
     * defer delays addStamp until subscription, so the stamping runs on the scheduler given to
     * subscribeOn; Observable.just alone would stamp at once on the calling thread.
     */
    public Observable<Bitmap> renderAsync(final com.vinaygaba.rubberstamp.RubberStamp renderer, final com.vinaygaba.rubberstamp.RubberStampConfig options)
    {
        return Observable.defer(new Func0<Observable<Bitmap>>() {
            @Override
            public Observable<Bitmap> call() {
                return Observable.just(renderer.addStamp(options));
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, "watermarked");
        setContentView(R.layout.watermark_pdfout);
        // Any exception during setup, such as a missing view, finishes the activity.
        try {
            setupViews();

            InterstitialAdManager.showInterstitial(this, false, true);
            // Must be assigned before the render thread starts below, since renderPage passes it
            // to openPdf.
            activity= this;
            watermarkRenderer = new com.vinaygaba.rubberstamp.RubberStamp(this);
            previewImageView = (ImageView)findViewById(R.id.previewImageView);
            watermarkInput = (EditText) findViewById(R.id.watermarkEditText);
            textColorSeekBar = (ColorSeekBsssar_pdf)findViewById(R.id.textColorSeekBar);
            textSizeSeekBar = (ColorSeekBsssar_pdf)findViewById(R.id.textSizeSeekBar);
            alphaSeekBar = (ColorSeekBsssar_pdf)findViewById(R.id.alphaSeekBar);

            // Restores the seek-bar positions stored under the same keys in onSaveInstanceState.
            if(savedInstanceState != null)
            {
                textSizeSeekBar.setColorBarPosition(savedInstanceState.getInt("textSize"));
                textColorSeekBar.setColorBarPosition(savedInstanceState.getInt("textColor"));
                alphaSeekBar.setColorBarPosition(savedInstanceState.getInt("textOpacity"));
            }

            pageBitmap = null;

            // PdfRenderer exists only from API 21. The page is rendered off the main thread, and a
            // redraw is scheduled only when a bitmap came back.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        pageBitmap = renderPage();
                        if(pageBitmap != null)
                            scheduleRedraw();
                    }
                }).start();
            } else {
                // It does not support android 4.x just hide the preview for now
                previewImageView.setVisibility(View.GONE);
                // With the preview hidden, the dialog is centered on screen instead.
                View mainView = findViewById(R.id.mainDialog);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainView.getLayoutParams();
                params.gravity = Gravity.CENTER;
                mainView.setLayoutParams(params);
            }

            RadioGroup radioGroup = (RadioGroup) findViewById(R.id.watermark_angle_radio_group);
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Any other checked id, including -1 when the selection is cleared, gives 0
                    // degrees.
                    if(checkedId == R.id.radio_minus45)
                        angle = -45;
                    else if(checkedId == R.id.radio_45)
                        angle = 45;
                    else
                        angle = 0;
                    scheduleRedraw();
                }
            });

            watermarkInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clearing the field does not redraw, so the preview keeps the last non-empty
                    // text.
                    if(s.length() > 0)
                        scheduleRedraw();
                }
            });

            ColorSeekBsssar_pdf.ColorChangeListener listener = new ColorSeekBsssar_pdf.ColorChangeListener() {
                @Override
                public void onColorPositionChanged(ColorSeekBsssar_pdf colorSeekBar, int position) {
                    // make a watermark percolator to save an update for only last change
                    // above colorseekbar changed are called for each color change just run the last 1 after last change
                    scheduleRedraw();
                }
            };
            // One shared listener: moving any of the three bars reschedules the same debounced
            // redraw.
            textColorSeekBar.setOnColorChangeListener(listener);
            textSizeSeekBar.setOnColorChangeListener(listener);
            alphaSeekBar.setOnColorChangeListener(listener);



        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match the ones read back in onCreate.
        outState.putInt("textColor", textColorSeekBar.getColorBarPosition());
        outState.putInt("textOpacity", alphaSeekBar.getColorBarPosition());
        outState.putInt("textSize", textSizeSeekBar.getColorBarPosition());
    }

    /**
     * watermarkText stays null until onOkClicked accepts a text, so before that the description
     * reads "null".
     */
    @Override
    public String getToolDescription() {
        StringBuilder s = new StringBuilder();
        s.append("Add Watermark to given file.");
        s.append("\nWatermark Text = ");
        s.append(watermarkText);
        s.append("\nWatermarkAngle = ");
        s.append(angle);
        return s.toString();
    }

    @Override
    public void onOkClicked() {
        Editable e = watermarkInput.getText();
        if(e == null || e.toString() == null) {
            AppState.instance.showToast("Please enter a valid watermark text");
            return;
        }
        // Whitespace-only input is rejected, and the accepted text is stored trimmed.
        String s = e.toString();
        if(s == null || s.trim().length() == 0) {
            AppState.instance.showToast("Please enter a valid watermark text");
            return;
        }
        watermarkText = s.trim();
        // Without an output path the task is not started and no message is shown.
        if(outputPath != null) {
            int color = textColorSeekBar.getColor();
            // Size comes from the size bar's position and opacity from the alpha bar's value.
            // Colour is forced to alpha 255, because transparency is applied separately through
            // the graphics state.
            new WatermarkTask(false, textSizeSeekBar.getColorBarPosition(),
                    alphaSeekBar.getColorBarValue(),
             new java.awt.Color(Color.red(color),Color.green(color),Color.blue(color),255)).execute();
        }
    }

    @Override
    public String getToolName() {
        return "Add watermark";
    }

    /**
     * Writes the watermarked copy in the background. overContent picks whether the text is drawn
     * above or below the page content, and onOkClicked always passes false.
     */
    public class WatermarkTask extends ProgressTask {
        public boolean overContent;
        public int fontSize;
        public float opacity;
        public java.awt.Color  color;
        public WatermarkTask(boolean overContent, int fontSize, float opacity
        ,java.awt.Color color)
        {
            super(context, outputPath);
            this.overContent = overContent;
            this.fontSize = fontSize;
            this.opacity = opacity;
            this.color = color;
        }
        @Override
        public Object doInBackground(Void... params) {
            PdfReader reader = null;
            FileOutputStream out = null;
            try {
                // The cancel check comes before the output stream is opened, so a cancelled run
                // creates no output file.
                reader = selectedFile.getResult();
                if(ConversionState.cancelRequested)
                    return TaskResult.FAILED;

                // out is assigned inside the call so the finally block can close it even if the
                // stamper fails.
                PdfStamper newDocument = new PdfStamper(reader,
                        out = new FileOutputStream(new File(outputPath)));
                //for drawing watermark text
                Phrase  p=new Phrase(Float.NaN, watermarkText, new Font(Font.TIMES_ROMAN,fontSize*Math.max(scale, 1), 0, color) );
                PdfContentByte contentByte;
                // PDF page numbers are 1-based, so the loop runs from 1 through totalPages
                // inclusive.
                for(int i=1;i<=totalPages;i++){

                    // The rotation-aware size swaps width and height on rotated pages, so the
                    // centre computed below is the centre as the page is shown.
                    Rectangle pageSize = reader.getPageSizeWithRotation(i);
                    float pageHeight = pageSize.getHeight();
                    float pageWidth = pageSize.getWidth();
                    if(overContent)
                        contentByte = newDocument.getOverContent(i);
                    else
                    {
                        // Only the under-content path sets transparency, e.g. an opacity of 40
                        // becomes fill opacity 0.4; over-content text is drawn fully opaque.
                        contentByte = newDocument.getUnderContent(i);
                        PdfGState transparentState = new PdfGState();
                        transparentState.setFillOpacity(opacity/100);
                        contentByte.setGState(transparentState);
                    }
                    // The text is centred horizontally at half the width and rotated by angle. The
                    // baseline is lowered below mid-height by roughly a third of the font size:
                    // fontSize 30 and scale 3 give (int)(15 * 3 * 0.667) = 30, so y is 396 - 30 =
                    // 366 on a 792-point page. fontSize / 2 is integer division.
                    com.lowagie.text.pdf.ColumnText.showTextAligned(contentByte, Element.ALIGN_CENTER, p, pageWidth / 2 , pageHeight / 2 - (int) (fontSize / 2 * Math.max(scale, 1) * 0.667), angle);
                }
                // Closing the stamper is what writes the finished PDF to out.
                newDocument.close();
                reader.close();
                return TaskResult.SUCCESS;
            } catch (Exception e) {
                try {
                    String msg = e.getMessage();
                    // A message containing ENOSPC (no space left on the device) is reported as
                    // OUT_OF_MEMORY rather than a general failure.
                    if(msg != null && msg.toUpperCase().contains("ENOSPC"))
                        return TaskResult.OUT_OF_MEMORY;
                }catch (Exception ee){}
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

    /**
     * Opens the file, renders page one, then closes both. Any exception returns null, so the
     * caller schedules no preview.
     */
    public Bitmap renderPage()
    {
        try {

            openPdf(activity);
            if (pdfRenderer == null ||pageDescriptor == null ||  pdfRenderer.getPageCount() <= 0) {
                pdfRenderer.close();
                pageDescriptor.close();
            } else {
                Bitmap firstPage = renderFirstPage();
                // The preview is drawn once: the renderer and its file are released after it.
                pdfRenderer.close();
                pageDescriptor.close();
                return firstPage;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Page sizes are in points. A 595 x 842 page first tries 396 x 561 (divisor 1.5), then 198 x
     * 280 after an OutOfMemoryError, and so on. The loop stops once width / divisor is 10 or less,
     * e.g. at divisor 96.
     */
    public final Bitmap renderFirstPage()
    {
        if (pdfRenderer.getPageCount() <= 0) {
            return null;
        }
        PdfRenderer.Page currentPage = pdfRenderer.openPage(0);
        int[] sysDimen = {currentPage.getWidth(), currentPage.getHeight()};

        // Halve the resolution until the bitmap fits in memory.
        Bitmap bm = null;
        float mul = 1.5f;
        do {
            try {
                bm = Bitmap.createBitmap((int)(sysDimen[0] / mul),
                        (int)(sysDimen[1] / mul),
                        Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                mul = mul * 2;
            }
        } while (bm == null && sysDimen[0] / mul > 10);

        // The page is closed even when no bitmap size could be allocated, because only one page
        // may be open at a time.
        if (bm == null) {
            currentPage.close();
            return null;
        }

        // Give the whole thing a white background first.
        Canvas bmpCanvas = new Canvas(bm);
        // PdfRenderer leaves unpainted areas transparent, so the white fill keeps the preview from
        // showing through.
        bmpCanvas.drawColor(Color.WHITE);
        bmpCanvas.drawBitmap(bm, 0, 0, null);

        // With a null clip and transform, the page is scaled to fill the whole bitmap, whatever
        // size the loop settled on.
        currentPage.render(bm, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        currentPage.close();
        return bm;
    }
    /***
     * Redraws the previewImageView whenever it is needed set rotation of the watermarkstring to
     * reverse of rotation for preview
     */
    public void drawWatermarkPreview()
    {
        if(pageBitmap == null)
            return;

        // Measured once: the width of "A" at 66 px in the Helvetica asset sets how much to enlarge
        // text. A 396 px bitmap with a 44 px glyph gives 396 / 44 = 9, then 9 / 4 = 2 by integer
        // division. A zero glyph width throws ArithmeticException, and that or a missing asset
        // falls back to 1.
        if(scale == -1)
        {
            try {
                Rect bounds = new Rect();
                Paint textPaint = new Paint();
                textPaint.setAntiAlias(true);
                textPaint.setUnderlineText(false);
                textPaint.setTextSize(66);
                textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Helvetica.ttf"));
                textPaint.getTextBounds("A", 0, 1, bounds);
                scale = pageBitmap.getWidth() / bounds.width();
                scale /= 4;
            }catch (Exception ee)
            {
                scale = 1;
            }
        }

        // Maps the bar position to 0 to 255, e.g. 40 becomes (int)102.0 = 102. The PDF instead
        // uses the bar's value divided by 100.
        int alpha = (int)(2.55 * alphaSeekBar.getColorBarPosition());
        int angle = -1 * this.angle;
        com.vinaygaba.rubberstamp.RubberStamp renderer = this.watermarkRenderer;
        com.vinaygaba.rubberstamp.RubberStampConfig.RubberStampConfigBuilder options = new com.vinaygaba.rubberstamp.RubberStampConfig.RubberStampConfigBuilder();
        options.base(pageBitmap);
        options.alpha(alpha);
        options.rotation(angle);
        options.rubberStampPosition(RubberStampPosition.CENTER);
        // The preview reads the live, untrimmed field, so it updates before OK is pressed.
        options.rubberStamp(watermarkInput.getText().toString());
        options.textColor(textColorSeekBar.getColor());
        options.textShader(null);
        options.textFont("fonts/Helvetica.ttf");
        // Bar position 30 with scale 2 gives (int)(30 * 2 * 0.667) = 40 px on the preview bitmap.
        options.textSize((int)(textSizeSeekBar.getColorBarPosition() * scale * 0.667));
        Observable<Bitmap> preview = renderAsync(renderer, options.build());

        // Stamping runs on a computation thread, and the finished bitmap is handed back to the UI
        // thread because only that thread may touch the ImageView.
        Observable<Bitmap> observable = preview.subscribeOn(Schedulers.computation());
        Action1<Bitmap> onNext = new Action1<Bitmap>() {
            @Override
            public void call(final Bitmap bitmap) {
                activity.runOnUiThread(() -> previewImageView.setImageBitmap(bitmap));
            }
        };
        Action1<Throwable> onError = new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // preview failures are ignored
            }
        };
        // Errors are swallowed, so a failed stamp leaves the previous preview image on screen.
        observable.subscribe(onNext, onError);
    }

    public final void openPdf(Context context) throws IOException {

        String path;
        // A non-empty outputPath takes priority over path.
        if(selectedFile.outputPath != null && !selectedFile.outputPath.isEmpty())
            path = selectedFile.awaitOutput();
        else
            path = selectedFile.path;
        File sourceFile = new File(path);
        if(sourceFile.exists())
            pageDescriptor = ParcelFileDescriptor.open(sourceFile, ParcelFileDescriptor.MODE_READ_ONLY);
        else if(!path.startsWith("/"))
            pageDescriptor = ParcelFileDescriptor.open(new File(context.getCacheDir(), path), ParcelFileDescriptor.MODE_READ_ONLY);
        else {
            pageDescriptor = context.getContentResolver().openFileDescriptor(
                    Uri.parse(URI.create( String.format("file://%s", path) ).toString()), "r");
        }
        // The renderer and descriptor are kept in fields; renderPage closes them.
        pdfRenderer = new PdfRenderer(pageDescriptor);

    }
}
