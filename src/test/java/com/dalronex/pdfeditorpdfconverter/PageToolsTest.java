/*
 * Runs each page tool as a user would, through one FileBrorActivity_pdf per test that is opened
 * with the tool's label on first use and reused after. TestFiles.convert picks the PDF and returns
 * the tool screen; inputs are typed into its EditTexts; ok presses OK and checks the latest toast.
 * Fixture pages carry the text "Page n", so each output is read back as the list of its source
 * page numbers.
 */
package com.dalronex.pdfeditorpdfconverter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import app.browser.FileFilters;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.woxthebox.draglistview.DragListView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// Page tools as a user runs them: browser with the tool's label, pick the PDF, Convert, inputs, OK, the written file.
@RunWith(RobolectricTestRunner.class)
public class PageToolsTest {

    /**
     * Null at the start of every test, since JUnit makes a new instance per test method; pick
     * fills it on first use.
     */
    private FileBrorActivity_pdf browser;

    @Before
    public void setUp() throws Exception {
        TestFiles.setUpStorage();
    }

    /**
     * Reusing the browser lets the split test run several tools from one browser, and lets it
     * check that browser's reaction afterwards.
     */
    private Activity pick(String label, File pdf) throws Exception {
        if (browser == null) browser = TestFiles.browser(label);
        return TestFiles.convert(browser, pdf);
    }

    private void ok(Activity tool, String toast) throws Exception {
        TestFiles.ok(tool);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * The encrypted fixture needs the "pw" password, and the unencrypted outputs are read through
     * the same call. E.g. an output holding source pages 1, 3 and 5 gives "1,3,5".
     */
    private static String pages(String path) throws Exception {
        PdfReader reader = new PdfReader(path, "pw".getBytes());
        StringBuilder out = new StringBuilder();
        for (int p = 1; p <= reader.getNumberOfPages(); p++)
            out.append(p > 1 ? "," : "").append(TestFiles.text(reader, p).replace("Page ", ""));
        reader.close();
        return out.toString();
    }

    private static void input(Activity tool, int id, String text) {
        ((EditText) tool.findViewById(id)).setText(text);
    }

    @Test
    public void splitByStartPagesPagesPerFileAndNumberOfFiles() throws Exception {
        File pdf = TestFiles.pdf("pt_book.pdf", 5, null);
        // Each mode pairs an input with the expected files as page groups split by "|". On 5
        // pages: start pages "2,4" gives {1},{2,3},{4,5}; 2 pages per file gives {1,2},{3,4},{5};
        // 2 files gives {1,2,3},{4,5}.
        int[] radios = {R.id.split_page, R.id.split_page_count, R.id.split_file_count};
        String[][] modes = {{"2,4", "1|2,3|4,5"}, {"2", "1,2|3,4|5"}, {"2", "1,2,3|4,5"}};
        for (int m = 0; m < modes.length; m++) {
            Activity tool = pick("Split File", pdf);
            tool.findViewById(radios[m]).performClick();
            input(tool, R.id.pageToSplitEditText, modes[m][0]);
            ok(tool, "Created sub-files successfully");
            // The first run writes folder pt_book. Later runs, finding the name taken, write
            // pt_book[1] and pt_book[2].
            File folder = TestFiles.output(m == 0 ? "pt_book" : "pt_book[" + m + "]");
            String[] parts = modes[m][1].split("\\|");
            // Each folder holds exactly one file per group, named pt_book_[k].pdf from k = 1.
            assertEquals(parts.length, folder.list().length);
            for (int k = 1; k <= parts.length; k++)
                assertEquals(parts[k - 1], pages(new File(folder, "pt_book_[" + k + "].pdf").getPath()));
        }
        // Stands in for the split screen returning RESULT_OK to the browser, which then opens the
        // output folder screen.
        shadowOf(browser).receiveResult(new Intent(browser, SplitPDFActity_pdf.class), Activity.RESULT_OK, null);
        assertEquals(OutputDireyActivity_pdf.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletePagesDropsTheListedPages() throws Exception {
        Activity tool = pick("Delete Pages", TestFiles.pdf("pt_del.pdf", 5, null));
        // Pages may be listed unsorted and with spaces; 2 and 4 are removed.
        input(tool, R.id.pageRangeEditText, "4, 2");
        ok(tool, "Created file " + FileFilters.getOutputDirectory() + "/pt_del_pagesDeleted.pdf");
        assertEquals("1,3,5", pages(FileFilters.getOutputDirectory() + "/pt_del_pagesDeleted.pdf"));
    }

    @Test
    public void extractPagesOfAnEncryptedPdfKeepsOnlyTheListedPagesAscending() throws Exception {
        // The source is encrypted with "pw". The output is read with that password too, and lists
        // pages ascending even though 5 was typed first.
        Activity tool = pick("Extract pages", TestFiles.pdf("pt_ext.pdf", 5, "pw"));
        input(tool, R.id.pageRangeEditText, "5,1-2");
        ok(tool, "Created file " + FileFilters.getOutputDirectory() + "/pt_ext_pagesExtracted.pdf");
        assertEquals("1,2,5", pages(FileFilters.getOutputDirectory() + "/pt_ext_pagesExtracted.pdf"));
    }

    @Test
    public void rotatePagesAddsTheAngleToTheOldRotation() throws Exception {
        File pdf = TestFiles.pdf("pt_plain.pdf", 4, null);
        PdfReader in = new PdfReader(pdf.getPath());
        // Page 2 already has a /Rotate of 270 before the tool runs.
        in.getPageN(2).put(PdfName.ROTATE, new PdfNumber(270));
        File turned = new File(pdf.getParent(), "pt_turned.pdf");
        new PdfStamper(in, new FileOutputStream(turned)).close();
        Activity tool = pick("Rotate Pages", turned);
        input(tool, R.id.pageRangeEditText, "2-3");
        // 180 is added to each listed page's old rotation, modulo 360. Page 2 gives 270+180=450 →
        // 90, page 3 gives 0+180=180, and pages 1 and 4 stay 0.
        tool.findViewById(R.id.radio_180).performClick();
        String out = FileFilters.getOutputDirectory() + "/pt_turned_rotated.pdf";
        ok(tool, "Created file " + out);
        // Rotation leaves the page order unchanged.
        assertEquals("1,2,3,4", pages(out));
        PdfReader reader = new PdfReader(out);
        int[] expected = {0, 90, 180, 0};
        for (int p = 1; p <= 4; p++) assertEquals(expected[p - 1], reader.getPageRotation(p));
        reader.close();
    }

    @Test
    public void reorderPagesFollowsTheDraggedList() throws Exception {
        Activity tool = pick("Reorder Pages", TestFiles.pdf("pt_order.pdf", 3, null));
        DragListView list = tool.findViewById(R.id.pagesList);
        RecyclerView rows = list.getRecyclerView();
        TestFiles.idle();
        View first = rows.getChildAt(0), last = rows.getChildAt(2);
        long t = SystemClock.uptimeMillis();
        // The handle gets a touch-down in its own coordinates first, which arms the drag for that
        // row.
        first.findViewById(R.id.imageViewGrab).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The list's own events use list coordinates, starting 5 px inside the first row's
        // top-left corner.
        float x = first.getLeft() + 5, y = first.getTop() + 5;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart carry the finger down to the last row's bottom edge.
        for (int s = 1; s <= 10; s++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + s * 20, MotionEvent.ACTION_MOVE, x, y + s * (last.getBottom() - y) / 10f, 0));
        // Lifting 1 px above the last row's bottom drops the first row after it, so pages 1,2,3
        // become 2,3,1.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, last.getBottom() - 1, 0));
        TestFiles.idle();
        String out = FileFilters.getOutputDirectory() + "/pt_order_reordered.pdf";
        ok(tool, "Created file " + out);
        assertEquals("2,3,1", pages(out));
    }
}
