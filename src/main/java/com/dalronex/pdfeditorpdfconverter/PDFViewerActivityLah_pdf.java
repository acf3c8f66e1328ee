/*
 * Resolves a PDF chosen by another app to a file path, opens it off the main thread and, once it
 * loads, offers the user a menu of PDF tools. When the launching intent carries data, onCreate
 * resolves the URI with getPathFromUri and, after a one-second delay, runs DocumentLoadTask. That
 * task fills the shared pdfDocument field and reports a result code. On success openOperation
 * hands the document to FileItem.convertInBackground and may show OperationPicker's menu. When the
 * intent instead carries a "KEY" extra, the document is only displayed in the PDFView and no tool
 * is offered.
 */
package com.dalronex.pdfeditorpdfconverter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Gravity;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.browser.AppState;
import app.browser.FileItem;
import app.browser.InterstitialAdManager;
import app.browser.ConversionState;
import app.browser.ToolSelectListener;
import app.browser.ViewerPasswordClickListener;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.lowagie.text.pdf.RandomAccessFileOrArray;
import com.lowagie.text.pdf.PdfReader;
import xmp.utils.PdfUtils;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

/**
 * Serves as the page-change, load-complete and page-error listener for the viewer set up in the
 * "KEY" branch of onCreate. All three callbacks have empty bodies.
 */
public class PDFViewerActivityLah_pdf extends AppCompatActivity implements OnPageChangeListener, com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener, OnPageErrorListener {
    public PDFView pdfView;
    public String fileUriString;
    /**
     * Written by DocumentLoadTask on its background thread and read by openOperation on the main
     * thread. It is set back to null once the reader is handed off, and a null value makes
     * openOperation do nothing.
     */
    public PdfReader pdfDocument;
    public OperationPicker operationPicker;
    public AlertDialog.Builder alertBuilder;
    /**
     * Compared by exact string in openOperation and in the wrong-password branch of onPostExecute.
     * It picks whether a page-count check runs and whether the menu appears at all.
     */
    public String selectedOperation = "PDF to Images";
    /**
     * Static bridge to requireMultiplePages for code that holds only the activity reference; it
     * has the same toast side effect.
     */
    public static boolean checkPages(PDFViewerActivityLah_pdf pdfViewerActivity, int i2) {
        return pdfViewerActivity.requireMultiplePages(i2);
    }

    /**
     * Only a count of exactly 1 is rejected. Zero or negative counts return true, so openOperation
     * screens out zero before calling this.
     */
    public final boolean requireMultiplePages(int pageCount) {
        if (pageCount == 1) {
            AppState.instance.showToast("The document contains only one page, please choose some other PDF");
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        // Result code 1001 is ignored. RESULT_OK opens the output folder screen and ends this
        // one, and any other code does nothing.
        if (resultCode == 1001) {
            return;
        }
        if (resultCode == RESULT_OK) {
            startActivity(new Intent(this, OutputDireyActivity_pdf.class));
            finish();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfviewer);

        pdfView = (PDFView) findViewById(R.id.pdfView);
        Intent intent = getIntent();
        operationPicker = new OperationPicker();
        // Logs the stack frames at indexes 2 through 4 of the current thread through
        // InterstitialAdManager.log.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (int i2 = 2; i2 < 5; i2++) {
            InterstitialAdManager.log(">>.d.." + i2 + " : " + stackTrace[i2].toString());
        }
        // Intent data takes priority; the "KEY" extra is read only when there is no data URI.
        if (intent.getData() != null) {
            try {
                Uri data = intent.getData();
                // getPathFromUri can return null. new File(null) then throws the
                // NullPointerException caught below, which shows the retry toast instead of
                // starting a load.
                String path = getPathFromUri(data);
                File file = new File(path);
                // File.length() is 0 for a path that does not exist, so the FileItem can be built
                // even when the file is missing; the failure then surfaces in DocumentLoadTask as
                // code -2.
                final FileItem fileItem = new FileItem(file.getAbsolutePath(), file.length());
                // The Handler is bound to the main thread's looper because onCreate runs there, so
                // the task is started from the main thread as AsyncTask requires.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A screen left within that second loads nothing.
                        if (!isFinishing()) new DocumentLoadTask(fileItem).execute(new Void[0]);
                    }
                }, 1000L);
            } catch (NullPointerException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Some error,Please try again!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey("KEY")) {
                this.fileUriString = extras.getString("KEY");
                // Renders the URI from page 0 with annotations, a scroll handle and a spacing of
                // 10 between pages. This branch never creates a PdfReader, so openOperation is not
                // reached from it.
                PDFView.Configurator fromUri = this.pdfView.fromUri(Uri.parse(this.fileUriString));
                fromUri.defaultPage(0);
                fromUri.onPageChange(this);
                fromUri.enableAnnotationRendering(true);
                fromUri.onLoad(this);
                fromUri.scrollHandle(new DefaultScrollHandle(this));
                fromUri.spacing(10);
                fromUri.onPageError(this);
                fromUri.load();
            }
        }
        // The builder is shared with OperationPicker. It is created here, before the delayed load
        // can finish, so it already exists when showOperationMenu uses it.
        this.alertBuilder = new AlertDialog.Builder(this);
        this.alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface arg0) {
            }
        });
    }

    /**
     * Reads the legacy "_data" column from the first row of the query. It returns null when the
     * cursor is null, has no rows, or the query throws. The finally block closes the cursor on
     * every path, including the early returns.
     */
    public String getDataColumn(Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {"_data"};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Runs on the main thread after a successful load. The reader is always handed to
     * convertInBackground before the one-page checks. For example, a one-page file with "Split
     * File" still starts the conversion and sets currentJob, then shows the one-page toast with no
     * menu.
     */
    public void openOperation(FileItem fileInfo) {
        if (this.pdfDocument == null) {
            return;
        }
        // Zero pages stop here, and one blocks the split, delete, extract and reorder tools below.
        int pageCount = this.pdfDocument.getNumberOfPages();
        if (pageCount == 0) {
            AppState.instance.showToast("The document contains no page, please choose some other PDF");
            return;
        }
        // Publishes the page count in ConversionState.selectedIndex before the reader is handed
        // off.
        ConversionState.selectedIndex = pageCount;
        fileInfo.convertInBackground(this.pdfDocument, this.selectedOperation);
        // Dropping the field means a later call returns at the null check instead of reusing a
        // reader already given to convertInBackground.
        this.pdfDocument = null;
        System.gc();
        // Merge Files stops before ConversionState.currentJob is set and before any menu is shown.
        if (this.selectedOperation.equals("Merge Files")) {
            return;
        }
        ConversionState.currentJob = fileInfo;
        if (this.selectedOperation.equals("Split File")) {
            if (!requireMultiplePages(pageCount)) {
                return;
            }
            this.operationPicker.showOperationMenu(this, pageCount);
        } else if (this.selectedOperation.equals("Delete Pages")) {
            if (!requireMultiplePages(pageCount)) {
                return;
            }
            this.operationPicker.showOperationMenu(this, pageCount);
        } else if (this.selectedOperation.equals("PDF to Images")) {
            this.operationPicker.showOperationMenu(this, pageCount);
        } else if (this.selectedOperation.equals("Add Password")) {
            this.operationPicker.showOperationMenu(this, pageCount);
        } else if (this.selectedOperation.equals("Add Watermark")) {
            this.operationPicker.showOperationMenu(this, pageCount);
        } else if (this.selectedOperation.equals("Rotate Pages")) {
            this.operationPicker.showOperationMenu(this, pageCount);
        } else if (this.selectedOperation.equals("Extract pages")) {
            if (!requireMultiplePages(pageCount)) {
                return;
            }
            this.operationPicker.showOperationMenu(this, pageCount);
        } else if (this.selectedOperation.equals("Reduce Size")) {
            this.operationPicker.showOperationMenu(this, pageCount);
        } else if (this.selectedOperation.equals("Remove Password")) {
            this.operationPicker.showOperationMenu(this, pageCount);
        } else if (this.selectedOperation.equals("Extract Images")) {
            this.operationPicker.showOperationMenu(this, pageCount);
        } else if (this.selectedOperation.equals("PDF to Word")) {
            this.operationPicker.showOperationMenu(this, pageCount);
        } else {
            // Any operation name not matched above falls through here. Apart from "Reorder Pages"
            // with two or more pages, it leaves currentJob set and shows nothing.
            if (this.selectedOperation.equals("Reorder Pages") && requireMultiplePages(pageCount)) {
                this.operationPicker.showOperationMenu(this, pageCount);
            }
        }
    }

    @Override
    public void onPageChanged(int i2, int i3) {
    }

    @Override
    public void loadComplete(int i2) {
    }

    @Override
    public void onPageError(int i2, Throwable th) {
    }

    /**
     * Inner helper tied to the outer activity; its activity field captures that outer instance.
     */
    public class OperationPicker {
        public final PDFViewerActivityLah_pdf activity = PDFViewerActivityLah_pdf.this;
        public OperationPicker() {
        }

        /**
         * Reuses the activity's one alertBuilder, so each call replaces its title and items before
         * showing a new dialog. ToolSelectListener receives this picker, the page count and the
         * activity argument. If show() throws, the exception is printed and no menu appears.
         */
        public void showOperationMenu(Activity activity, int pageCount) {
            String[] strArr = {"Split File", "Pdf to Image", "Pdf to Word", "Delete Pages", "Add Password", "Remove Password", "Reorder Pages", "Extract Images", "Extract Pages", "Rotate Pages", "Add Watermark", "Reduce Size"};
            PDFViewerActivityLah_pdf.this.alertBuilder.setTitle(Html.fromHtml("<font color='#000000'>Select Operation</font>"));
            PDFViewerActivityLah_pdf.this.alertBuilder.setItems(strArr, new ToolSelectListener(this, pageCount, activity));
            try {
                PDFViewerActivityLah_pdf.this.alertBuilder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Uses the standard AsyncTask order: onPreExecute shows a spinner on the main thread,
     * doInBackground opens the reader off it, and onPostExecute turns the Integer result into a
     * prompt, a toast or openOperation.
     */
    public class DocumentLoadTask extends AsyncTask implements DialogInterface.OnDismissListener {
        public Dialog progressDialog;
        public FileItem fileInfo;
        public RandomAccessFileOrArray pdfSource;
        public final PDFViewerActivityLah_pdf activity = PDFViewerActivityLah_pdf.this;

        public DocumentLoadTask(FileItem fileItem) {
            this.fileInfo = fileItem;
            // Each new load resets ConversionState.cancelRequested to false.
            ConversionState.cancelRequested = false;
        }

        /**
         * Dismissing the spinner cancels a task that is still pending or running. Any exception
         * from cancel is swallowed.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            try {
                if (getStatus() == Status.PENDING || getStatus() == Status.RUNNING) {
                    cancel(true);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public Object doInBackground(final Object[] params) {
            Integer valueOf;
            try {
                // Result codes for onPostExecute: 0 opens the operation, -1 (a wrong password)
                // shows the password prompt, -2 covers any other failure and -3 a document too big
                // for memory, both with the document cleared.
                this.pdfSource = new RandomAccessFileOrArray(this.fileInfo.path, false, true);
                // Opens the reader with a null password. On success the outer pdfDocument is
                // assigned directly from this worker thread.
                PDFViewerActivityLah_pdf.this.pdfDocument = new PdfReader(this.pdfSource, null);
                valueOf = Integer.valueOf(0);
            } catch (com.lowagie.text.exceptions.BadPasswordException e) {
                valueOf = Integer.valueOf(-1);
            } catch (Exception e) {
                PDFViewerActivityLah_pdf.this.pdfDocument = null;
                valueOf = Integer.valueOf(-2);
            } catch (OutOfMemoryError e) {
                PDFViewerActivityLah_pdf.this.pdfDocument = null;
                valueOf = Integer.valueOf(-3);
            }
            return valueOf;
        }

        @Override
        public void onPostExecute(Object valueIn) {
            Integer num = (Integer) valueIn;
            // A cancelled task does nothing further, so a spinner dismissed by the user does not
            // lead to a menu or toast.
            if (isCancelled()) {
                return;
            }
            try {
                // Dismissal is wrapped in a try because the dialog may already be gone; failures
                // are ignored.
                this.progressDialog.dismiss();
            } catch (Exception e) {
            }
            if (num.intValue() == -1) {
                // For "Add Password", an already encrypted file gets a toast instead of the
                // password prompt.
                if (PDFViewerActivityLah_pdf.this.selectedOperation.equals("Add Password")) {
                    AppState.instance.showToast("The PDF is encrypted, please choose a regular PDF");
                    return;
                }
                final Dialog dialog = new Dialog(PDFViewerActivityLah_pdf.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.ask_for_pas_dialog_layout);
                final EditText editText = (EditText) dialog.findViewById(R.id.password_textbox);
                // The OK button is handled by ViewerPasswordClickListener, which receives this
                // task, the password box and the dialog.
                dialog.findViewById(R.id.dialog_okButton).setOnClickListener(new ViewerPasswordClickListener(this, editText, dialog));
                dialog.show();
                return;
            } else if (num.intValue() == -2) {
                AppState.instance.showToast("The PDF might be encrypted / invalid / unknown format, please try with some other file");
                return;
            } else if (num.intValue() == -3) {
                AppState.instance.showToast("The PDF is bigger than the available memory on your phone, please consider emailing us the file.");
                return;
            } else {
                PDFViewerActivityLah_pdf.this.openOperation(this.fileInfo);
                return;
            }
        }

        @Override
        public void onPreExecute() {
            // Builds an untitled dialog with a transparent background whose only content is a
            // centred ProgressBar. Registering the task as its dismiss listener lets dismissing it
            // cancel the load.
            this.progressDialog = new Dialog(PDFViewerActivityLah_pdf.this);
            this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            this.progressDialog.addContentView(new ProgressBar(PDFViewerActivityLah_pdf.this), layoutParams);
            this.progressDialog.setOnDismissListener(this);
            this.progressDialog.show();
        }

    }

    /**
     * Maps a content, file or documents-provider URI to a filesystem path, or returns null. Below
     * API 19 only the plain content and file schemes are handled.
     */
    public final String getPathFromUri(Uri uri) {
        if (Build.VERSION.SDK_INT < 19) {
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                // For this Photos authority the last path segment is returned as the path.
                if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) {
                    return uri.getLastPathSegment();
                }
                return getDataColumn(uri, null, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            } else {
                return null;
            }
        }
        String path = null;
        if (DocumentsContract.isDocumentUri(this, uri)) {
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // A document id "primary:Download/a.pdf" splits into "primary" and
                // "Download/a.pdf", giving the external storage directory followed by
                // "/Download/a.pdf". A volume other than "primary" leaves path null.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    path = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                String documentId = DocumentsContract.getDocumentId(uri);
                PdfUtils.log("uri = " + uri);
                PdfUtils.log("  id = " + documentId);
                // Newer versions give ids that are no row number: "raw:" followed by the path, or
                // another prefix ("msf:12"), which leaves the result null.
                path = documentId.startsWith("raw:") ? documentId.substring(4) : !documentId.matches("\\d+") ? null
                        : getDataColumn(ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId).longValue()), null, null);
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // An id such as "image:42" picks the Images collection and queries the row whose
                // _id is 42; "document:42" queries the files table. Only these four prefixes set a
                // collection.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else if ("document".equals(split[0])) {
                    contentUri = MediaStore.Files.getContentUri("external");
                }
                // The part after the colon is bound to the "_id=?" selection, so only the matching
                // row is read.
                path = getDataColumn(contentUri, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) {
                return uri.getLastPathSegment();
            }
            return getDataColumn(uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        } else {
            return null;
        }
        // Reached only from the document-URI branch; the result is null when no provider case set
        // a path.
        return path;
    }
}
