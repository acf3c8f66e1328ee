package com.dalronex.pdfeditorpdfconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import app.browser.AppState;
import app.browser.ConversionState;
import app.browser.FileFilters;
import app.browser.FileItem;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.exceptions.BadPasswordException;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.RandomAccessFileOrArray;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Reduce Size, Add / Remove Password, Add Watermark, Extract Images, PDF to Images, run as a user runs them.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageAndPasswordToolsTest {

    @Before
    public void setUp() {
        TestFiles.grantStorage();
        TestFiles.useAppStorageRoot();
        FileFilters.outputDir = null;
        ConversionState.currentJob = null;
    }

    /** The file browser for a home-grid label, once the app knows its storage roots. */
    static FileBrorActivity_pdf browse(String operation) throws Exception {
        TestFiles.waitFor(() -> AppState.instance.getStoragePaths() != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileBrorActivity_pdf.class).putExtra("OperationSelected", operation);
        return Robolectric.buildActivity(FileBrorActivity_pdf.class, intent).setup().get();
    }

    /** Clicks the file's row (first the storage root's row when the browser starts on the list of roots) and waits for what follows. */
    static Dialog pick(FileBrorActivity_pdf browser, String name) throws Exception {
        String root = Environment.getExternalStorageDirectory().getCanonicalPath();
        if (!clickRow(browser, name) && !(clickRow(browser, root) && clickRow(browser, name)))
            throw new AssertionError("no row " + name);
        int toasts = ShadowToast.shownToastCount();
        TestFiles.waitFor(() -> latestDialogWith(R.id.password_textbox) != null || latestDialogWith(R.id.convert) != null || ShadowToast.shownToastCount() > toasts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static boolean clickRow(FileBrorActivity_pdf browser, String nameOrPath) {
        ListView list = browser.findViewById(R.id.fileBrowserList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            FileItem row = (FileItem) list.getAdapter().getItem(i);
            if (nameOrPath.equals(row.name) || nameOrPath.equals(row.path))
                return list.performItemClick(null, i, i);
        }
        return false;
    }

    static Dialog latestDialogWith(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog : null;
    }

    static void typePassword(Dialog dialog, String password) {
        ((EditText) dialog.findViewById(R.id.password_textbox)).setText(password);
        dialog.findViewById(R.id.dialog_okButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What FileBrorActivity_pdf.openFile hands to a tool: the page count and the item opening in the background. */
    static void handOver(File file, String operation) throws Exception {
        FileItem item = new FileItem(file.getCanonicalPath(), file.length());
        PdfReader reader = new PdfReader(new RandomAccessFileOrArray(item.path, false, true), null);
        ConversionState.selectedIndex = reader.getNumberOfPages();
        item.convertInBackground(reader, operation);
        ConversionState.currentJob = item;
    }

    static <T extends Activity> T tool(Class<T> cls) {
        return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    static void ok(Activity tool) throws Exception {
        tool.findViewById(R.id.dialog_okButton).performClick();
        TestFiles.waitFor(tool::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
    }

    static File output(String name) {
        return new File(FileFilters.getOutputDirectory(), name);
    }

    static byte[] picture(int width, int height, String format) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                image.setRGB(x, y, (x * 2) << 16 | (y * 3) << 8 | 0x80);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /** Two pages: a 120x80 JPEG on page 1, a 90x60 PNG on page 2. */
    static File imagePdf(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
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

    @Test
    public void removePasswordFromTheBrowser() throws Exception {
        TestFiles.pdf("locked.pdf", 2, "secret");
        FileBrorActivity_pdf browser = browse("Remove Password");
        typePassword(pick(browser, "locked"), "secret");
        Dialog operations = latestDialogWith(R.id.convert);
        operations.findViewById(R.id.convert).performClick();
        Intent started = shadowOf(browser).getNextStartedActivityForResult().intent;
        assertEquals(RemovePasrdActivity_pdf.class.getName(), started.getComponent().getClassName());

        Activity tool = Robolectric.buildActivity(RemovePasrdActivity_pdf.class, started).setup().get();
        TestFiles.waitFor(tool::isFinishing);
        File out = output("locked_decrypted.pdf");
        assertEquals("Created file " + out.getPath(), ShadowToast.getTextOfLatestToast());
        PdfReader reader = new PdfReader(out.getPath());
        assertFalse(reader.isEncrypted());
        assertEquals(2, reader.getNumberOfPages());
        assertEquals("Page 2", TestFiles.text(reader, 2));

        shadowOf(browser).receiveResult(started, shadowOf(tool).getResultCode(), null);
        assertEquals(OutputDireyActivity_pdf.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addPassword() throws Exception {
        handOver(TestFiles.pdf("open.pdf", 2, null), "Add Password");
        EncryptPDFActty_pdf tool = tool(EncryptPDFActty_pdf.class);
        ((EditText) tool.findViewById(R.id.passwordEditText)).setText("s3cret");
        ok(tool);
        File out = output("open_encrypted.pdf");
        try {
            new PdfReader(out.getPath());
            fail("opened without the password");
        } catch (BadPasswordException expected) {
        }
        PdfReader reader = new PdfReader(out.getPath(), "s3cret".getBytes());
        assertEquals(2, reader.getNumberOfPages());
        assertEquals("Page 1", TestFiles.text(reader, 1));
    }

    @Test
    public void reduceSizeHalvesEveryImage() throws Exception {
        handOver(imagePdf("photos.pdf"), "Reduce Size");
        ok(tool(ReduceSizeActty_pdf.class));
        PdfReader reader = new PdfReader(output("photos_compressed.pdf").getPath());
        assertEquals(2, reader.getNumberOfPages());
        assertEquals("Page 1", TestFiles.text(reader, 1));
        assertEquals("Page 2", TestFiles.text(reader, 2));
        List<String> sizes = new ArrayList<>();
        for (int i = 1; i < reader.getXrefSize(); i++) {
            PdfObject object = reader.getPdfObject(i);
            if (object == null || !object.isStream() || !PdfName.IMAGE.equals(((PRStream) object).get(PdfName.SUBTYPE)))
                continue;
            PRStream image = (PRStream) object;
            assertEquals(PdfName.DCTDECODE, image.get(PdfName.FILTER));
            BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(PdfReader.getStreamBytesRaw(image)));
            assertEquals(image.getAsNumber(PdfName.WIDTH).intValue(), decoded.getWidth());
            assertEquals(image.getAsNumber(PdfName.HEIGHT).intValue(), decoded.getHeight());
            sizes.add(decoded.getWidth() + "x" + decoded.getHeight());
        }
        Collections.sort(sizes);
        assertEquals(Arrays.asList("45x30", "60x40"), sizes);
    }

    @Test
    public void addWatermarkOnEveryPageWithPreview() throws Exception {
        handOver(TestFiles.pdf("memo.pdf", 2, null), "Add Watermark");
        AddWatermarkAvity_pdf tool = tool(AddWatermarkAvity_pdf.class);
        tool.watermarkInput.setText("DRAFT");
        ((RadioGroup) tool.findViewById(R.id.watermark_angle_radio_group)).check(R.id.radio_45);
        tool.textColorSeekBar.setColorBarPosition(55);
        tool.textSizeSeekBar.setColorBarPosition(30);
        tool.alphaSeekBar.setColorBarPosition(50);
        ImageView preview = tool.findViewById(R.id.previewImageView);
        TestFiles.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return preview.getDrawable() != null;
        });
        assertNotNull(((BitmapDrawable) preview.getDrawable()).getBitmap());

        int color = tool.textColorSeekBar.getColor();
        ok(tool);
        PdfReader reader = new PdfReader(output("memo_watermarked.pdf").getPath());
        for (int page = 1; page <= 2; page++) {
            assertTrue(TestFiles.text(reader, page).contains("DRAFT"));
            String content = new String(reader.getPageContent(page), "ISO-8859-1");
            assertTrue(content, content.contains("0.70711 0.70711 -0.70711 0.70711"));
            assertTrue(content, content.contains(" " + 30 * Math.max(tool.scale, 1) + " Tf"));
            String rgb = String.format("%s %s %s rg", fraction(Color.red(color)), fraction(Color.green(color)), fraction(Color.blue(color)));
            assertTrue(content + " / " + rgb, content.contains(rgb));
            PdfDictionary states = reader.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.EXTGSTATE);
            PdfDictionary state = states.getAsDict(states.getKeys().iterator().next());
            assertEquals(0.5f, state.getAsNumber(PdfName.ca).floatValue(), 0.001f);
        }
    }

    static String fraction(int channel) {
        return com.lowagie.text.pdf.ByteBuffer.formatDouble(channel / 255.0);
    }

    @Test
    public void extractImagesIntoAFolderOrSayNoneFound() throws Exception {
        handOver(imagePdf("album.pdf"), "Extract Images");
        ok(tool(ExtractImagesActivity.class));
        assertEquals("Images extracted successfully", ShadowToast.getTextOfLatestToast());
        List<String> sizes = new ArrayList<>();
        for (File file : output("album").listFiles())
            sizes.add(ImageIO.read(file).getWidth() + "x" + ImageIO.read(file).getHeight());
        Collections.sort(sizes);
        assertEquals(Arrays.asList("120x80", "90x60"), sizes);

        handOver(TestFiles.pdf("plain.pdf", 1, null), "Extract Images");
        ok(tool(ExtractImagesActivity.class));
        assertEquals("No images were found in the PDF", ShadowToast.getTextOfLatestToast());
        assertFalse(output("plain").exists());
    }

    @Test
    public void pdfToImagesOnePerPage() throws Exception {
        handOver(TestFiles.pdf("slides.pdf", 3, null), "PDF to Images");
        PDFToIeActivity_pdf tool = tool(PDFToIeActivity_pdf.class);
        ((RadioGroup) tool.findViewById(R.id.image_quality_radio_group)).check(R.id.high);
        ok(tool);
        assertEquals("PDF to Image conversion successful", ShadowToast.getTextOfLatestToast());
        File folder = output("slides");
        assertEquals(3, folder.list().length);
        int zoom = Math.max(1, tool.getResources().getDisplayMetrics().densityDpi / 72);
        for (int page = 1; page <= 3; page++) {
            BufferedImage image = ImageIO.read(new File(folder, "page_" + page + ".jpg"));
            assertEquals(595 * zoom, image.getWidth());
            assertEquals(842 * zoom, image.getHeight());
            boolean ink = false;
            for (int x = 0; x < image.getWidth() && !ink; x++)
                for (int y = 0; y < image.getHeight() / 4 && !ink; y++)
                    ink = (image.getRGB(x, y) & 0xFF) < 100;
            assertTrue("page " + page + " is blank", ink);
        }
    }
}
