/*
 * Drives the Web to PDF, PDF to Word and Word to PDF screens end to end against a local
 * ConversionServer that is started once for the class. The server's list URL is published through
 * the pdftools.servers system property. Each test builds a screen with type or tool, taps OK
 * through tap, and then waits in done until the screen finishes or a failure dialog shows. It then
 * checks the output folder and the request paths the server logged in asked. Before each test the
 * output directory, the busy counter and that log are reset, so no test sees another's files or
 * requests.
 */
package com.dalronex.pdfeditorpdfconverter;

import static com.dalronex.pdfeditorpdfconverter.TestFiles.idle;
import static com.dalronex.pdfeditorpdfconverter.TestFiles.output;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;
import app.browser.AppState;
import app.browser.ConversionState;
import app.browser.FileFilters;
import app.browser.FileItem;
import com.lowagie.text.pdf.PdfReader;
import host.ConversionServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Web to PDF (direct and through a server), PDF to Word and Word to PDF, run against the conversion server stand-in.
@RunWith(RobolectricTestRunner.class)
public class ConversionsTest {
    /**
     * Shared by every test: created in startServer and stopped in stopServer, so its files map and
     * request log persist across tests unless setUp clears them.
     */
    static ConversionServer server;
    /**
     * Used both in the served HTML and in the generated docx, so converted text from either source
     * can be searched for the same phrase.
     */
    static final String SENTENCE = "Portable documents keep their layout on every device";

    @BeforeClass
    public static void startServer() throws Exception {
        // No port is hard-coded anywhere else; every URL is built from server.base or
        // server.listUrl().
        server = new ConversionServer(0);
        // Tests that point this property at a missing or unreachable list expect every conversion
        // to fail, so the app's server lookup follows this value.
        System.setProperty("pdftools.servers", server.listUrl());
        StringBuilder html = new StringBuilder("<html><head><title>Field notes</title></head><body><h1>Field notes</h1>");
        // Builds 30 paragraphs numbered "1. " to "30. ", enough text to span the converted page;
        // the web test looks for "1. " + SENTENCE on page 1.
        for (int i = 1; i <= 30; i++) html.append("<p>").append(i).append(". ").append(SENTENCE).append(", quickly and with zero fuss.</p>");
        server.files.put("/page.html", html.append("</body></html>").toString().getBytes("UTF-8"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Cleared so the property does not outlive this class.
        System.clearProperty("pdftools.servers");
    }

    @Before
    public void setUp() throws Exception {
        TestFiles.setUpStorage();
        // Emptied so that "output file does not exist" assertions reflect only the current test.
        FileFilters.deleteRecursively(new File(FileFilters.getOutputDirectory()));
        // The non-success test sets busy to 1 to make a server answer badly; zero here keeps other
        // tests on the normal path.
        server.busy.set(0);
        server.asked.clear();
    }

    @After
    public void restoreServerList() {
        // Restores the list URL after tests that overwrote the property, so the next test starts
        // with reachable servers.
        System.setProperty("pdftools.servers", server.listUrl());
    }

    @Test
    public void webToPdfDownloadsADirectPdfLink() throws Exception {
        // A 120-page PDF is served as a plain file, so the URL typed next is a direct PDF link
        // rather than a page.
        server.files.put("/book.pdf", Files.readAllBytes(TestFiles.pdf("book.pdf", 120, null).toPath()));
        Activity screen = done(type(server.base + "book.pdf", TestFiles.fromHome("Web to PDF")));
        assertTrue(screen.isFinishing());
        PdfReader reader = new PdfReader(output("127.0.0.1.pdf").getPath());
        assertEquals(120, reader.getNumberOfPages());
        assertEquals("Page 120", TestFiles.text(reader, 120));
        // A direct PDF link must be downloaded as is, without any call to a webtopdf endpoint.
        assertFalse(server.asked.toString().contains("webtopdf"));
    }

    @Test
    public void webToPdfConvertsAPageThroughTheServer() throws Exception {
        Activity screen = done(type(server.base + "page.html", TestFiles.fromHome("Web to PDF")));
        assertTrue(screen.isFinishing());
        PdfReader reader = new PdfReader(output("127.0.0.1.pdf").getPath());
        String text = TestFiles.text(reader, 1);
        assertTrue(text, text.contains("Field notes") && text.contains("1. " + SENTENCE));
        // The expected request order is a webtopdf call on s1 or s2, then the fetch of /page.html,
        // then a download under /files/.
        assertTrue(server.asked.toString().matches(".*/s[12]/webtopdf, /page.html, /files/.*"));
    }

    @Test
    public void pdfToWordWritesTheTextIntoADocx() throws Exception {
        TestFiles.pdf("report.pdf", 2, null);
        FileBrorActivity_pdf browser = browse("PDF to Word", "report.pdf");
        TestFiles.waitForDialog(R.id.convert).findViewById(R.id.convert).performClick();
        // The intent the browser started is passed to the tool activity, so the tool receives
        // exactly the extras the browser set.
        Activity screen = done(tool(PDFToWordActy_pdf.class, shadowOf(browser).getNextStartedActivity()));
        assertTrue(screen.isFinishing());
        String text = new XWPFWordExtractor(new XWPFDocument(new FileInputStream(output("report.docx")))).getText();
        assertTrue(text, text.contains("Page 1") && text.contains("Page 2"));
    }

    @Test
    public void wordToPdfWritesTheTextIntoAPdf() throws Exception {
        docx("letter.docx");
        FileBrorActivity_pdf browser = browse("Word to PDF", "letter.docx");
        // Unlike PDF to Word, no convert button is tapped; picking the docx already makes the
        // browser start the tool.
        Activity screen = done(tool(WordToPdfActvity_pdf.class, shadowOf(browser).getNextStartedActivity()));
        assertTrue(screen.isFinishing());
        String text = TestFiles.text(new PdfReader(output("letter.pdf").getPath()), 1);
        assertTrue(text, text.contains("Dear reader,") && text.contains(SENTENCE));
    }

    @Test
    public void withoutNetworkEachConversionShowsTheCodesMessage() throws Exception {
        // A null active network makes every tool see no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String message = "No internet access found.\n\nMake sure your internet connection is active and try again.";
        type(server.base + "page.html", null);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        File pdf = TestFiles.pdf("report.pdf", 2, null);
        // Job state is set directly rather than through the browser, because the tool is built
        // with a null intent.
        ConversionState.currentJob = new FileItem(pdf.getPath(), pdf.length());
        ConversionState.selectedIndex = 2;
        tool(PDFToWordActy_pdf.class, null);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ConversionState.selectedFile = new FileItem(docx("letter.docx").getPath(), 1);
        tool(WordToPdfActvity_pdf.class, null);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // Runs pending main-thread work before checking that nothing reached the server.
        idle();
        assertFalse(server.asked.toString().matches(".*/(s[12]|page).*"));
        // Names starting with a dot are ignored, so only hidden files may remain.
        assertEquals(0, new File(FileFilters.getOutputDirectory()).list((d, n) -> !n.startsWith(".")).length);
    }

    @Test
    public void aMissingOrUnreachableServerListEndsInTheFailureMessage() throws Exception {
        // Waits for the first server list load so it cannot race with the reset to null below.
        TestFiles.waitFor(() -> AppState.instance.getServers() != null);
        for (String list : new String[] {server.base + "missing.json", "http://127.0.0.1:1/servers.json"}) {
            System.setProperty("pdftools.servers", list);
            // Dropping the cached list forces a reload from the property just set.
            AppState.instance.servers = null;
            done(type(server.base + "page.html", null));
            assertTrue(failureShown("Unable to convert the given website to PDF."));
            assertFalse(output("127.0.0.1.pdf").exists());
            ConversionState.selectedFile = new FileItem(docx("letter.docx").getPath(), 1);
            done(tool(WordToPdfActvity_pdf.class, null));
            // The Word to PDF failure message is matched only by the substring "too complex".
            assertTrue(failureShown("too complex"));
            assertFalse(output("letter.pdf").exists());
        }
        // In neither case may any conversion endpoint on s1 or s2 be reached.
        assertFalse(server.asked.toString().matches(".*/s[12]/.*"));
    }

    @Test
    public void aServerAnsweringNonSuccessPassesTheJobToTheNextServer() throws Exception {
        // Makes the first server answer non-success; the test then expects both /s1 and /s2 to be
        // asked and the output to exist.
        server.busy.set(1);
        assertTrue(done(type(server.base + "page.html", null)).isFinishing());
        assertTrue(output("127.0.0.1.pdf").exists());
        assertTrue(server.asked.toString(), server.asked.contains("/s1/webtopdf") && server.asked.contains("/s2/webtopdf"));
        // Set again so the Word to PDF run also meets one failing server first.
        server.busy.set(1);
        ConversionState.selectedFile = new FileItem(docx("letter.docx").getPath(), 1);
        assertTrue(done(tool(WordToPdfActvity_pdf.class, null)).isFinishing());
        assertTrue(output("letter.pdf").exists());
        assertTrue(server.asked.toString(), server.asked.contains("/s1/wordtopdf") && server.asked.contains("/s2/wordtopdf"));
    }

    @Test
    public void aDownloadOfTenThousandBytesOrLessCountsAsFailure() throws Exception {
        File small = TestFiles.pdf("small.pdf", 1, null);
        // Precondition of the case: the served PDF is at most 10000 bytes.
        assertTrue(small.length() <= 10000);
        server.files.put("/small.pdf", Files.readAllBytes(small.toPath()));
        done(type(server.base + "small.pdf", null));
        assertTrue(failureShown("Unable to convert the given website to PDF."));
        assertFalse(output("127.0.0.1.pdf").exists());
        // Confirms the download happened, so the failure comes from the size check and not from a
        // failed fetch.
        assertTrue(server.asked.contains("/small.pdf"));
    }

    /**
     * Writes a two-paragraph docx, "Dear reader," then SENTENCE with a full stop, into the storage
     * root and returns the file.
     */
    static File docx(String name) throws Exception {
        File file = new File(TestFiles.root(), name);
        file.getParentFile().mkdirs();
        XWPFDocument document = new XWPFDocument();
        document.createParagraph().createRun().setText("Dear reader,");
        document.createParagraph().createRun().setText(SENTENCE + ".");
        try (FileOutputStream out = new FileOutputStream(file)) {
            document.write(out);
        }
        return file;
    }

    /** Opens the file browser for the tool from Home, taps Internal Storage, then the file in its folder list. */
    static FileBrorActivity_pdf browse(String tool, String fileName) throws Exception {
        FileBrorActivity_pdf browser = TestFiles.browser(TestFiles.fromHome(tool));
        TestFiles.open(browser, new File(TestFiles.root(), fileName));
        idle();
        return browser;
    }

    /** Web to PDF: types the URL and taps OK. */
    static Activity type(String url, Intent intent) {
        // The intent may be null; most direct calls pass null and rely on static state instead.
        Activity screen = Robolectric.buildActivity(WebToPdfActty_pdf.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.website_name)).setText(url);
        return tap(screen);
    }

    static Activity tool(Class<? extends Activity> tool, Intent intent) {
        return tap(Robolectric.buildActivity(tool, intent).setup().get());
    }

    /**
     * Clicks the shared dialog_okButton, which every tool screen here provides, and returns the
     * same activity for chaining.
     */
    static Activity tap(Activity screen) {
        screen.findViewById(R.id.dialog_okButton).performClick();
        return screen;
    }

    /** Waits for the task to end: the screen finishes on success, a failure dialog shows otherwise. */
    static Activity done(Activity screen) throws InterruptedException {
        TestFiles.waitFor(() -> finished(screen));
        return screen;
    }

    static boolean finished(Activity screen) {
        // failureShown("") matches any showing dialog that has a message view, because every
        // string contains the empty string.
        return screen.isFinishing() || failureShown("");
    }

    static boolean failureShown(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The lookup is guarded because no dialog may have been shown yet, or the latest one may
        // lack a dialog_message view.
        TextView message = dialog == null ? null : dialog.findViewById(R.id.dialog_message);
        return message != null && dialog.isShowing() && message.getText().toString().contains(text);
    }
}
