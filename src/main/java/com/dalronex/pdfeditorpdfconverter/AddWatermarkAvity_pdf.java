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
import app.browser.PdfState;
import app.browser.PdfToolsApp;
import app.browser.ProgressTask;

import c.e.b.e_2;
import c.e.b.i0;
import c.e.b.j0;
import c.e.b.y0.e1;
import c.e.b.y0.g3;
import c.e.b.y0.p3;
import c.e.b.y0.y1;
import c.i.a.c_2;

import f.d_2;
import f.g.m;
import f.g.n;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;

public class AddWatermarkAvity_pdf extends PageRangeActivity {

    public EditText watermarkInput;
    public ColorSeekBsssar_pdf textColorSeekBar;
    public ColorSeekBsssar_pdf textSizeSeekBar;
    public ColorSeekBsssar_pdf alphaSeekBar;
    public String watermarkText;
    public int angle;
    public Activity activity;
    public long delayMillis = 300;
    public c.i.a.a_2 watermarkRenderer;
    public Runnable redrawTask = new Runnable() {
        @Override
        public void run() {
            // The preview touches views, so it must run on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    drawWatermarkPreview();
                }
            });
        }
    };
    public Handler handler = new Handler();
    public int scale = -1;
    public ImageView previewImageView;
    public Bitmap pageBitmap;
    public PdfRenderer pdfRenderer = null;
    public ParcelFileDescriptor pageDescriptor = null;

    public void scheduleRedraw()
    {
        // This debounces redraws. Removing the pending task first means a burst of changes within
        // delayMillis (300 ms) gives a single redraw after the last one.
        handler.removeCallbacks(redrawTask);
        handler.postDelayed(redrawTask, delayMillis);
    }

    public f.a_2<Bitmap> renderAsync(final c.i.a.a_2 renderer, final c.i.a.b_2 options)
    {
        return f.a_2.a(new n<f.a_2<Bitmap>>() {
            @Override
            public f.a_2<Bitmap> call() {
                return f.a_2.a(renderer.a(options));
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, "watermarked");
        setContentView(R.layout.watermark_pdfout);
        try {
            setupViews();

            InterstitialAdManager.showInterstitial(this, false, true);
            activity= this;
            watermarkRenderer = new c.i.a.a_2(this);
            previewImageView = (ImageView)findViewById(R.id.previewImageView);
            watermarkInput = (EditText) findViewById(R.id.watermarkEditText);
            textColorSeekBar = (ColorSeekBsssar_pdf)findViewById(R.id.textColorSeekBar);
            textSizeSeekBar = (ColorSeekBsssar_pdf)findViewById(R.id.textSizeSeekBar);
            alphaSeekBar = (ColorSeekBsssar_pdf)findViewById(R.id.alphaSeekBar);

            if(savedInstanceState != null)
            {
                // These keys must match the ones written in onSaveInstanceState.
                textSizeSeekBar.setColorBarPosition(savedInstanceState.getInt("textSize"));
                textColorSeekBar.setColorBarPosition(savedInstanceState.getInt("textColor"));
                alphaSeekBar.setColorBarPosition(savedInstanceState.getInt("textOpacity"));
            }

            pageBitmap = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The page is rendered off the UI thread. The preview is only scheduled
                        // once a bitmap exists.
                        pageBitmap = renderPage();
                        if(pageBitmap != null)
                            scheduleRedraw();
                    }
                }).start();
            } else {
                // It does not support android 4.x just hide the preview for now
                previewImageView.setVisibility(View.GONE);
                View mainView = findViewById(R.id.mainDialog);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainView.getLayoutParams();
                params.gravity = Gravity.CENTER;
                mainView.setLayoutParams(params);
            }

            RadioGroup radioGroup = (RadioGroup) findViewById(R.id.watermark_angle_radio_group);
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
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
                    // Clearing the field schedules no redraw, so the last preview stays on screen.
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
            textColorSeekBar.setOnColorChangeListener(listener);
            textSizeSeekBar.setOnColorChangeListener(listener);
            alphaSeekBar.setOnColorChangeListener(listener);



        } catch (Exception e) {
            // Any failure while wiring up the screen closes the activity.
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("textColor", textColorSeekBar.getColorBarPosition());
        outState.putInt("textOpacity", alphaSeekBar.getColorBarPosition());
        outState.putInt("textSize", textSizeSeekBar.getColorBarPosition());
    }

    @Override
    public String getSourceNames() {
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
            PdfToolsApp.instance.showToast("Please enter a valid watermark text");
            return;
        }
        String s = e.toString();
        // Text that is empty or only whitespace is rejected, and the stored text is trimmed. The
        // preview shows the untrimmed field.
        if(s == null || s.trim().length() == 0) {
            PdfToolsApp.instance.showToast("Please enter a valid watermark text");
            return;
        }
        watermarkText = s.trim();
        // With no output path the click does nothing and shows no message.
        if(outputPath != null) {
            int color = textColorSeekBar.getColor();
            // The watermark is always drawn with overContent false, so the per-page opacity branch
            // is the one taken.
            new WatermarkTask(false, textSizeSeekBar.getColorBarPosition(),
                    alphaSeekBar.getColorBarValue(),
             new e_2(Color.red(color),Color.green(color),Color.blue(color),255)).execute();
        }
    }

    @Override
    public String getSourceName() {
        return "Add watermark";
    }

    public class WatermarkTask extends ProgressTask {
        public boolean overContent;
        public int fontSize;
        public float opacity;
        public e_2  color;
        public WatermarkTask(boolean overContent, int fontSize, float opacity
        ,e_2 color)
        {
            super(context, outputPath);
            this.overContent = overContent;
            this.fontSize = fontSize;
            this.opacity = opacity;
            this.color = color;
        }
        @Override
        public Object doInBackground(Void... params) {
            try {
                g3 ReaderA =  selectedFile.openReader();
                // Cancellation is checked only once, before the output file is created.
                if(PdfState.cancelRequested)
                    return TaskResult.FAILED;

                p3 newDocument = new p3(ReaderA,
                        new FileOutputStream(new File(outputPath)));
                //for drawing watermark text
                i0  p=new i0(Float.NaN, watermarkText, new c.e.b.n(c.e.b.n.a_2.TIMES_ROMAN,fontSize*scale, 0, color) );
                e1 contentByte;
                // Pages are numbered from 1 to totalPages inclusive.
                for(int i=1;i<=totalPages;i++){

                    j0 pageSize = ReaderA.f(i);
                    float pageHeight = pageSize.j();
                    float pageWidth = pageSize.q();
                    if(overContent)
                        contentByte = newDocument.O.e(i);
                    else
                    {
                        contentByte = newDocument.O.c(i);
                        y1 transparentState = new y1();
                        // The opacity is taken as a percentage and divided down to a 0..1
                        // fraction.
                        transparentState.a(opacity/100);
                        contentByte.a(transparentState);
                    }
                    // The text is centred on the page, then lowered by (int)(fontSize / 2 * scale
                    // * 0.667). fontSize / 2 is integer division, so fontSize 31 with scale 5
                    // gives 15 * 5 * 0.667 = 50.0, a drop of 50 units.
                    c.e.b.y0.m.a(contentByte, 1, p, pageWidth / 2 , pageHeight / 2 - (int) (fontSize / 2 * scale * 0.667), angle);
                }
                newDocument.a();
                ReaderA.a();
                return TaskResult.SUCCESS;
            } catch (Exception e) {
                try {
                    String msg = e.getMessage();
                    // ENOSPC is the errno for "no space left on device". It is reported through
                    // the OUT_OF_MEMORY result.
                    if(msg != null && msg.toUpperCase().contains("ENOSPC"))
                        return TaskResult.OUT_OF_MEMORY;
                }catch (Exception ee){}
                return TaskResult.FAILED;
            }
        }
    }

    public Bitmap renderPage()
    {
        try {

            openPdf(activity);
            // If the renderer or descriptor is null, close() throws, and the catch then returns
            // null.
            if (pdfRenderer == null ||pageDescriptor == null ||  pdfRenderer.getPageCount() <= 0) {
                pdfRenderer.close();
                pageDescriptor.close();
            } else {
                return renderFirstPage();
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    public final Bitmap renderFirstPage()
    {
        // Only page 0 is rendered for the preview.
        if (pdfRenderer.getPageCount() <= 0) {
            return null;
        }
        PdfRenderer.Page currentPage = pdfRenderer.openPage(0);
        int[] sysDimen = {currentPage.getWidth(), currentPage.getHeight()};

        // Halve the resolution until the bitmap fits in memory.
        Bitmap bm = null;
        float mul = 1.5f;
        // The divisor runs 1.5, 3, 6, 12 and so on, doubling on each OutOfMemoryError. It stops
        // once the width would be 10 px or less.
        do {
            try {
                bm = Bitmap.createBitmap((int)(sysDimen[0] / mul),
                        (int)(sysDimen[1] / mul),
                        Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                mul = mul * 2;
            }
        } while (bm == null && sysDimen[0] / mul > 10);

        // Every divisor failed, so the page is closed and no preview is shown.
        if (bm == null) {
            currentPage.close();
            return null;
        }

        // Give the whole thing a white background first.
        Canvas bmpCanvas = new Canvas(bm);
        bmpCanvas.drawColor(Color.WHITE);
        bmpCanvas.drawBitmap(bm, 0, 0, null);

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
                // The scale is worked out once, from the width of "A" at text size 66 in the
                // preview font. For example, a 1000 px page with a 44 px glyph gives 1000 / 44 =
                // 22, then 22 / 4 = 5 in integer math. A zero-width glyph throws
                // ArithmeticException, and the catch then falls back to 1.
                scale = pageBitmap.getWidth() / bounds.width();
                scale /= 4;
            }catch (Exception ee)
            {
                scale = 1;
            }
        }

        // This maps seekbar position 0..100 to an alpha of 0..255, so 50 gives (int)127.5 = 127.
        int alpha = (int)(2.55 * alphaSeekBar.getColorBarPosition());
        // The preview draws with the angle negated, as the method comment above describes.
        int angle = -1 * this.angle;
        c.i.a.a_2 renderer = this.watermarkRenderer;
        c.i.a.b_2.b_3 options = new c.i.a.b_2.b_3();
        options.a = pageBitmap;
        options.j = alpha;
        options.l = angle;
        options.g = c_2.CENTER;
        options.h = watermarkInput.getText().toString();
        options.d = textColorSeekBar.getColor();
        options.k = null;
        options.f = "fonts/Helvetica.ttf";
        // The preview text size uses the same scale and 0.667 factor as the vertical offset in
        // WatermarkTask.
        options.c_4 = (int)(textSizeSeekBar.getColorBarPosition() * scale * 0.667);
        f.a_2<Bitmap> preview = renderAsync(renderer, new c.i.a.b_2(options, null));

        // Get or lazily create the shared main-thread scheduler holder
        f.k.a_2 schedulers;
        while (true) {
            schedulers = f.k.a_2.d.get();
            if (schedulers != null) {
                break;
            }
            schedulers = new f.k.a_2();
            // Only one instance is ever stored. A thread that loses the race calls a() on its own
            // instance and retries the read.
            if (f.k.a_2.d.compareAndSet(null, schedulers)) {
                break;
            }
            schedulers.a();
        }
        // The callbacks below update the ImageView.
        f.a_2<Bitmap> observable = preview.a(schedulers.a).a();
        f.g.b_2<Bitmap> onNext = new f.g.b_2<Bitmap>() {
            @Override
            public void a(Bitmap bitmap) {
                previewImageView.setImageBitmap(bitmap);
            }
        };
        // With errors ignored, a failed render leaves the previous preview in place.
        f.g.b_2<Throwable> onError = new f.g.b_2<Throwable>() {
            @Override
            public void a(Throwable throwable) {
                // preview failures are ignored
            }
        };
        m.a_2 onCompleted = m.a;
        d_2 subscriber = new f.h.d.a_2<>(onNext, onError, onCompleted);
        if (observable.a == null) {
            throw new IllegalStateException("onSubscribe function can not be null.");
        }
        // The subscriber is wrapped only once; an existing f.i.a_2 is used as is.
        if (!(subscriber instanceof f.i.a_2)) {
            subscriber = new f.i.a_2<>(subscriber);
        }
        try {
            f.a_2.a_3<Bitmap> onSubscribe = observable.a;
            f.a_2.b.b(onSubscribe);
            onSubscribe.a(subscriber);
            f.a_2.b.a(subscriber);
        } catch (Throwable e) {
            c.e.c.j.e_2.b(e);
            if (subscriber.O.P) {
                f.a_2.b.a(e);
                c.e.c.j.e_2.a(e);
            } else {
                // If handing the error to onError also throws, both errors are combined into one
                // exception and rethrown.
                try {
                    f.a_2.b.a(e);
                    subscriber.a(e);
                } catch (Throwable e2) {
                    c.e.c.j.e_2.b(e2);
                    f.f.c_2 failure = new f.f.c_2("Error occurred attempting to subscribe ["
                            + e.getMessage() + "] and then again while trying to pass to onError.", e2);
                    f.a_2.b.a(failure);
                    throw failure;
                }
            }
            f.l.b_2.a_2 unsubscribed = f.l.b_2.a;
        }
    }

    public final void openPdf(Context context) throws IOException {

        String path;
        // A non-empty alternatePath takes priority over path.
        if(selectedFile.alternatePath != null && !selectedFile.alternatePath.isEmpty())
            path = selectedFile.getAlternatePath();
        else
            path = selectedFile.path;
        File sourceFile = new File(path);
        if(sourceFile.exists())
            pageDescriptor = ParcelFileDescriptor.open(sourceFile, ParcelFileDescriptor.MODE_READ_ONLY);
        else if(!path.startsWith("/"))
            pageDescriptor = ParcelFileDescriptor.open(new File(context.getCacheDir(), path), ParcelFileDescriptor.MODE_READ_ONLY);
        else {
            pageDescriptor = context.getContentResolver().openFileDescriptor(
                    Uri.parse(URI.create( String.format("file://%s", path) ).toString()), "rw");
        }
        // The renderer and descriptor are kept in fields after rendering and are not closed here.
        pdfRenderer = new PdfRenderer(pageDescriptor);

    }
}
