package com.dalronex.pdfeditorpdfconverter;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import app.browser.AppState;
import app.browser.ConversionState;
import app.browser.FileFilters;
import app.browser.FileItem;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Shared test helpers: small PDFs written with OpenPDF into Robolectric's external storage, looper waits, the
// file browser, dialogs and tool screens.
public final class TestFiles {

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Points external storage at the root FileFilters fixed when it loaded (that static outlives one test). */
    public static void useAppStorageRoot() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(java.nio.file.Paths.get(FileFilters.storageRoot));
    }

    /** The common @Before: the start-up scan done, storage granted and at the app's root, the default output folder, no file in hand. */
    public static void setUpStorage() throws InterruptedException {
        waitFor(() -> AppState.instance.getScanState() == AppState.ScanState.FINISHED);
        grantStorage();
        useAppStorageRoot();
        FileFilters.outputDir = null;
        ConversionState.currentJob = null;
    }

    public static File root() {
        return Environment.getExternalStorageDirectory();
    }

    /** Fresh storage holding a.pdf (2 pages), Docs/inner.pdf, report.docx and note.txt, scanned by the app. */
    public static void sampleStorage() throws Exception {
        setUpStorage();
        AppState.eventBus = new Bus(ThreadEnforcer.ANY);
        FileFilters.deleteRecursively(root());
        FileFilters.tempDir.mkdirs();
        pdf("a.pdf", 2, null);
        pdf("Docs/inner.pdf", 1, null);
        new File(root(), "report.docx").createNewFile();
        new File(root(), "note.txt").createNewFile();
        rescan();
    }

    public static void rescan() throws Exception {
        AppState.instance.startScanning();
        waitFor(() -> AppState.instance.getScanState() == AppState.ScanState.FINISHED);
    }

    public static File output(String name) {
        return new File(FileFilters.getOutputDirectory(), name);
    }

    /** A PDF with one line "Page N" on each of its pages; with a password it opens only with that. */
    public static File pdf(String name, int pages, String password) throws Exception {
        File file = new File(root(), name);
        file.getParentFile().mkdirs();
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        if (password != null)
            writer.setEncryption(password.getBytes(), "owner".getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.STANDARD_ENCRYPTION_128);
        document.open();
        for (int i = 1; i <= pages; i++) {
            if (i > 1) document.newPage();
            document.add(new Paragraph("Page " + i));
        }
        document.close();
        return file;
    }

    /** Two pages: a 120x80 JPEG on page 1, a 90x60 PNG on page 2. */
    public static File imagePdf(String name) throws Exception {
        File file = new File(root(), name);
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        document.add(new Paragraph("Page 1"));
        document.add(Image.getInstance(picture(120, 80, "jpg")));
        document.newPage();
        document.add(new Paragraph("Page 2"));
        document.add(Image.getInstance(picture(90, 60, "png")));
        document.close();
        return file;
    }

    private static byte[] picture(int width, int height, String format) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                image.setRGB(x, y, (x * 2) << 16 | (y * 3) << 8 | 0x80);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    public static String text(PdfReader reader, int page) throws Exception {
        return new PdfTextExtractor(reader).getTextFromPage(page).trim();
    }

    /** Runs the main looper until the condition holds (background tasks post back to it), at most 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> names(AbsListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) != null) out.add(((FileItem) list.getAdapter().getItem(i)).name);
        return out;
    }

    public static List<String> sorted(AbsListView list) {
        List<String> out = names(list);
        Collections.sort(out);
        return out;
    }

    public static int position(AbsListView list, String name) {
        int i = names(list).indexOf(name);
        if (i < 0) throw new AssertionError(name + " not in " + names(list));
        for (int k = 0; ; k++) if (list.getAdapter().getItem(k) != null && i-- == 0) return k;
    }

    public static void tap(AbsListView list, String name) {
        list.performItemClick(null, position(list, name), 0);
        idle();
    }

    /** Taps a tool on Home's grid and returns the intent Home starts. */
    public static Intent fromHome(String tool) {
        HomeActivy_pdf home = Robolectric.buildActivity(HomeActivy_pdf.class).setup().get();
        idle();
        GridView grid = home.findViewById(R.id.dashboard_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView label = grid.getAdapter().getView(i, null, grid).findViewById(R.id.dashboard_icon_text);
            if (label.getText().toString().equals(tool)) grid.performItemClick(null, i, i);
        }
        return shadowOf(home).getNextStartedActivity();
    }

    /** The file browser for a home-grid label. */
    public static FileBrorActivity_pdf browser(String operation) throws Exception {
        return browser(new Intent(RuntimeEnvironment.getApplication(), FileBrorActivity_pdf.class).putExtra("OperationSelected", operation));
    }

    /** The file browser the intent starts, once the app knows its storage roots. */
    public static FileBrorActivity_pdf browser(Intent intent) throws Exception {
        waitFor(() -> AppState.instance.getStoragePaths() != null);
        return Robolectric.buildActivity(FileBrorActivity_pdf.class, intent).setup().get();
    }

    /** Taps the browser's folder-list rows from where it stands down to the file: storage root, folders, the file. */
    public static void open(FileBrorActivity_pdf browser, File file) throws Exception {
        ListView list = browser.findViewById(R.id.fileBrowserList);
        String path = file.getCanonicalPath() + "/";
        for (FileItem row = null; row == null || row.isDirectory; ) {
            int k = 0;
            while (!path.startsWith((row = (FileItem) list.getAdapter().getItem(k)).path + "/"))
                if (++k == list.getAdapter().getCount()) throw new AssertionError("no row on the way to " + path);
            list.performItemClick(null, k, k);
        }
    }

    /** Opens the file in the browser and waits for what follows; returns the dialog then showing (password or operations), if any. */
    public static Dialog pick(FileBrorActivity_pdf browser, File file) throws Exception {
        open(browser, file);
        int toasts = ShadowToast.shownToastCount();
        waitFor(() -> latestDialogWith(R.id.password_textbox) != null || latestDialogWith(R.id.convert) != null || ShadowToast.shownToastCount() > toasts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Picks the PDF in the browser ("pw" typed if it asks), taps Convert and starts the tool the browser asks for. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T convert(FileBrorActivity_pdf browser, File pdf) throws Exception {
        Dialog ask = pick(browser, pdf);
        if (ask.findViewById(R.id.password_textbox) != null) typePassword(ask, "pw");
        ShadowDialog.getLatestDialog().findViewById(R.id.convert).performClick();
        idle();
        ShadowDialog.reset();
        Intent tool = shadowOf(browser).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity((Class<T>) Class.forName(tool.getComponent().getClassName()), tool).setup().get();
    }

    public static <T extends Activity> T tool(Class<T> cls) {
        return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /** Presses the tool's OK, waits for it to finish and checks it answered RESULT_OK. */
    public static void ok(Activity tool) throws Exception {
        tool.findViewById(R.id.dialog_okButton).performClick();
        waitFor(tool::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
    }

    /** The latest dialog if it is showing and holds the view id, else null. */
    public static Dialog latestDialogWith(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog : null;
    }

    public static Dialog waitForDialog(int id) throws InterruptedException {
        waitFor(() -> latestDialogWith(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Types the password into the password dialog (ask_for_pas_dialog_layout) and presses OK. */
    public static void typePassword(Dialog dialog, String password) {
        ((EditText) dialog.findViewById(R.id.password_textbox)).setText(password);
        dialog.findViewById(R.id.dialog_okButton).performClick();
        idle();
    }

    /** Types each password into the shown password dialog and presses OK; all but the last are wrong. */
    public static void password(String... passwords) throws Exception {
        Dialog ask = waitForDialog(R.id.password_textbox);
        for (int i = 0; i < passwords.length; i++) {
            typePassword(ask, passwords[i]);
            assertEquals(i < passwords.length - 1, ask.isShowing());
            if (i == 0) assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
        }
    }

    /** Types the text (if any) into the latest alert dialog's input and presses its positive button. */
    public static void typeInAlert(String text) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        if (text != null) ((EditText) shadowOf(alert).getView()).setText(text);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
