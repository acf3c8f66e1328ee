/*
 * Runs Reduce Size, Add and Remove Password, Add Watermark, Extract Images and PDF to Images from
 * the file browser, as a user would. TestFiles.browser opens the browser for a tool label, and
 * convert takes it with a file and yields the tool screen. ok taps the tool's OK button. The
 * output files are then read with OpenPDF's PdfReader or ImageIO and checked page by page or image
 * by image. NATIVE graphics mode makes bitmaps such as the watermark preview and rendered pages
 * really drawn.
 */
package com.dalronex.pdfeditorpdfconverter;

import static com.dalronex.pdfeditorpdfconverter.TestFiles.browser;
import static com.dalronex.pdfeditorpdfconverter.TestFiles.convert;
import static com.dalronex.pdfeditorpdfconverter.TestFiles.imagePdf;
import static com.dalronex.pdfeditorpdfconverter.TestFiles.latestDialogWith;
import static com.dalronex.pdfeditorpdfconverter.TestFiles.ok;
import static com.dalronex.pdfeditorpdfconverter.TestFiles.output;
import static com.dalronex.pdfeditorpdfconverter.TestFiles.typePassword;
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
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import app.browser.FileFilters;
import com.lowagie.text.exceptions.BadPasswordException;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

// Reduce Size, Add / Remove Password, Add Watermark, Extract Images, PDF to Images, run as a user runs them.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageAndPasswordToolsTest {

    @Before
    public void setUp() throws Exception {
        TestFiles.setUpStorage();
    }

    @Test
    public void removePasswordFromTheBrowser() throws Exception {
        // A two-page PDF protected with the password "secret".
        File locked = TestFiles.pdf("locked.pdf", 2, "secret");
        FileBrorActivity_pdf browser = TestFiles.browser("Remove Password");
        // Picking the locked file asks for its password before the operations dialog appears.
        typePassword(TestFiles.pick(browser, locked), "secret");
        Dialog operations = latestDialogWith(R.id.convert);
        operations.findViewById(R.id.convert).performClick();
        // The browser starts the tool for a result, so its result can be fed back below.
        Intent started = shadowOf(browser).getNextStartedActivityForResult().intent;
        assertEquals(RemovePasrdActivity_pdf.class.getName(), started.getComponent().getClassName());

        // The tool is built from the intent the browser made and runs without any tap.
        Activity tool = Robolectric.buildActivity(RemovePasrdActivity_pdf.class, started).setup().get();
        TestFiles.waitFor(tool::isFinishing);
        // The output is named after the input's base name with "_decrypted" added.
        File out = output("locked_decrypted.pdf");
        assertEquals("Created file " + out.getPath(), ShadowToast.getTextOfLatestToast());
        PdfReader reader = new PdfReader(out.getPath());
        assertFalse(reader.isEncrypted());
        assertEquals(2, reader.getNumberOfPages());
        assertEquals("Page 2", TestFiles.text(reader, 2));

        // Feeding the tool's result code back makes the browser open the output directory screen.
        shadowOf(browser).receiveResult(started, shadowOf(tool).getResultCode(), null);
        assertEquals(OutputDireyActivity_pdf.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addPassword() throws Exception {
        EncryptPDFActty_pdf tool = convert(browser("Add Password"), TestFiles.pdf("open.pdf", 2, null));
        ((EditText) tool.findViewById(R.id.passwordEditText)).setText("s3cret");
        ok(tool);
        File out = output("open_encrypted.pdf");
        // Opening without the password must throw BadPasswordException; any successful open fails
        // the test.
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
        ok(convert(browser("Reduce Size"), imagePdf("photos.pdf")));
        PdfReader reader = new PdfReader(output("photos_compressed.pdf").getPath());
        assertEquals(2, reader.getNumberOfPages());
        assertEquals("Page 1", TestFiles.text(reader, 1));
        assertEquals("Page 2", TestFiles.text(reader, 2));
        List<String> sizes = new ArrayList<>();
        // Xref objects are scanned from 1 because entry 0 of a PDF cross-reference table is always
        // free.
        for (int i = 1; i < reader.getXrefSize(); i++) {
            PdfObject object = reader.getPdfObject(i);
            if (object == null || !object.isStream() || !PdfName.IMAGE.equals(((PRStream) object).get(PdfName.SUBTYPE)))
                continue;
            PRStream image = (PRStream) object;
            // Every image must be re-encoded as JPEG (DCTDecode), so its raw stream bytes are a
            // JPEG file that ImageIO can decode.
            assertEquals(PdfName.DCTDECODE, image.get(PdfName.FILTER));
            BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(PdfReader.getStreamBytesRaw(image)));
            assertEquals(image.getAsNumber(PdfName.WIDTH).intValue(), decoded.getWidth());
            assertEquals(image.getAsNumber(PdfName.HEIGHT).intValue(), decoded.getHeight());
            sizes.add(decoded.getWidth() + "x" + decoded.getHeight());
        }
        Collections.sort(sizes);
        // The source images are 120x80 and 90x60, as the Extract Images test shows, so these sizes
        // are half on each side.
        assertEquals(Arrays.asList("45x30", "60x40"), sizes);
    }

    @Test
    public void addWatermarkOnEveryPageWithPreview() throws Exception {
        AddWatermarkAvity_pdf tool = convert(browser("Add Watermark"), TestFiles.pdf("memo.pdf", 2, null));
        tool.watermarkInput.setText("DRAFT");
        ((RadioGroup) tool.findViewById(R.id.watermark_angle_radio_group)).check(R.id.radio_45);
        // The three seek bar positions set colour, text size 30 and opacity 50, checked in the
        // page content below.
        tool.textColorSeekBar.setColorBarPosition(55);
        tool.textSizeSeekBar.setColorBarPosition(30);
        tool.alphaSeekBar.setColorBarPosition(50);
        ImageView preview = tool.findViewById(R.id.previewImageView);
        // The preview is drawn after a delay, so each poll advances the main looper 300 ms until
        // an image appears.
        TestFiles.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return preview.getDrawable() != null;
        });
        assertNotNull(((BitmapDrawable) preview.getDrawable()).getBitmap());

        // The colour is read back from the seek bar instead of hard-coded, so the expected rgb
        // follows whatever position 55 maps to.
        int color = tool.textColorSeekBar.getColor();
        ok(tool);
        PdfReader reader = new PdfReader(output("memo_watermarked.pdf").getPath());
        for (int page = 1; page <= 2; page++) {
            assertTrue(TestFiles.text(reader, page).contains("DRAFT"));
            String content = new String(reader.getPageContent(page), "ISO-8859-1");
            // 0.70711 is cos 45° and sin 45°, the text matrix of the 45° angle chosen above.
            assertTrue(content, content.contains("0.70711 0.70711 -0.70711 0.70711"));
            // The font size is 30 multiplied by the tool's scale, never less than 1: with scale 2
            // the content must contain " 60 Tf".
            assertTrue(content, content.contains(" " + 30 * Math.max(tool.scale, 1) + " Tf"));
            String rgb = String.format("%s %s %s rg", fraction(Color.red(color)), fraction(Color.green(color)), fraction(Color.blue(color)));
            assertTrue(content + " / " + rgb, content.contains(rgb));
            PdfDictionary states = reader.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.EXTGSTATE);
            // The first ExtGState on the page must have fill alpha ca 0.5, matching opacity
            // position 50.
            PdfDictionary state = states.getAsDict(states.getKeys().iterator().next());
            assertEquals(0.5f, state.getAsNumber(PdfName.ca).floatValue(), 0.001f);
        }
    }

    static String fraction(int channel) {
        // Channels are formatted the way OpenPDF writes numbers, so the rg string matches the
        // content byte for byte; 255 becomes 1.
        return com.lowagie.text.pdf.ByteBuffer.formatDouble(channel / 255.0);
    }

    @Test
    public void extractImagesIntoAFolderOrSayNoneFound() throws Exception {
        ok(convert(browser("Extract Images"), imagePdf("album.pdf")));
        assertEquals("Images extracted successfully", ShadowToast.getTextOfLatestToast());
        List<String> sizes = new ArrayList<>();
        // Extracted images go into a folder named after the PDF's base name.
        for (File file : output("album").listFiles())
            sizes.add(ImageIO.read(file).getWidth() + "x" + ImageIO.read(file).getHeight());
        Collections.sort(sizes);
        // String sort puts "120x80" before "90x60" because '1' sorts before '9'.
        assertEquals(Arrays.asList("120x80", "90x60"), sizes);

        ok(convert(browser("Extract Images"), TestFiles.pdf("plain.pdf", 1, null)));
        assertEquals("No images were found in the PDF", ShadowToast.getTextOfLatestToast());
        // When no image is found, no folder is created.
        assertFalse(output("plain").exists());
    }

    @Test
    public void pdfToImagesOnePerPage() throws Exception {
        PDFToIeActivity_pdf tool = convert(browser("PDF to Images"), TestFiles.pdf("slides.pdf", 3, null));
        ((RadioGroup) tool.findViewById(R.id.image_quality_radio_group)).check(R.id.high);
        ok(tool);
        assertEquals("PDF to Image conversion successful", ShadowToast.getTextOfLatestToast());
        File folder = output("slides");
        assertEquals(3, folder.list().length);
        // Rendering zoom is the screen density divided by 72, at least 1: at 160 dpi the zoom is
        // 2, so a 595 by 842 point page becomes 1190 by 1684 pixels.
        int zoom = Math.max(1, tool.getResources().getDisplayMetrics().densityDpi / 72);
        for (int page = 1; page <= 3; page++) {
            BufferedImage image = ImageIO.read(new File(folder, "page_" + page + ".jpg"));
            assertEquals(595 * zoom, image.getWidth());
            assertEquals(842 * zoom, image.getHeight());
            boolean ink = false;
            // Searches the top quarter of the page for a pixel whose low byte (blue) is under 100,
            // that is, dark ink from the page text.
            for (int x = 0; x < image.getWidth() && !ink; x++)
                for (int y = 0; y < image.getHeight() / 4 && !ink; y++)
                    ink = (image.getRGB(x, y) & 0xFF) < 100;
            assertTrue("page " + page + " is blank", ink);
        }

        // Pages that cannot be written fail the conversion: here the output folder is a plain file.
        tool = convert(browser("PDF to Images"), TestFiles.pdf("cut.pdf", 1, null));
        // A plain file used as the output directory makes the page folder impossible to create.
        File blocked = new File(TestFiles.root(), "blocked");
        blocked.createNewFile();
        FileFilters.outputDir = blocked;
        // OK is clicked directly, and the test then waits for an error dialog instead of expecting
        // success.
        tool.findViewById(R.id.dialog_okButton).performClick();
        TestFiles.waitFor(() -> latestDialogWith(R.id.dialog_message) != null);
        assertNotNull(latestDialogWith(R.id.dialog_message));
        // On failure the tool stays open.
        assertFalse(tool.isFinishing());
        // Removed so the blocking file does not affect later tests.
        blocked.delete();
    }
}
