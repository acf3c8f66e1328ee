/*
 * Drives the merge-PDFs and images-to-PDF screens end to end under Robolectric. Each screen opens
 * a file browser or album picker for a result as soon as it starts. The helpers run that launched
 * activity, hand its result back by hand, then press OK and wait for the screen to close before
 * reading the written PDF with PdfReader. Expected output paths are worked out and deleted before
 * each OK click, so a file left by an earlier test cannot satisfy the asserts. ConversionState's
 * static fields and the test storage are reset before every test.
 */
package com.dalronex.pdfeditorpdfconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import app.browser.ConversionState;
import app.browser.FileItem;
import com.dalronex.pdfeditorpdfconverter.multipleimageselect_pdf.activies_pdf.AlbumSelectAcity_pdf;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.SimpleBookmark;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

// Merge Files and Images to PDF, driven through their screens, the file browser and the image picker.
@RunWith(RobolectricTestRunner.class)
public class MergeAndImagesTest {

    @Before
    public void setUp() throws Exception {
        // Storage comes first because the screens started below read files from it.
        TestFiles.setUpStorage();
        // ConversionState's fields are static, so they are reset here and a job or cancel flag
        // from an earlier test cannot leak into this one.
        ConversionState.pendingJobs = null;
        ConversionState.cancelRequested = false;
    }

    /**
     * Trace: alpha has 3 pages bookmarked A1..A3 and beta has 2 pages bookmarked B1..B2. After the
     * drag the order is beta, alpha, so the output pages are beta's 1-2 then alpha's 1-3. Alpha's
     * bookmarks shift by beta's 2 pages, so A1 lands on page 3 and A3 on page 5.
     */
    @Test
    public void mergePicksTwoPdfsDragsThemAndWritesOnePdfInListOrderWithShiftedBookmarks() throws Exception {
        File alpha = outlined("mg/alpha.pdf", 3, "A"), beta = outlined("mg/beta.pdf", 2, "B");
        MergePdfActty_pdf merge = start(MergePdfActty_pdf.class);
        pickPdfs(merge, alpha, beta);
        assertEquals("alpha,beta", names(merge.selectedFiles));

        // Moves row 0 (alpha) past row 1, which reverses the two-item list.
        drag(merge, 0, 1);
        assertEquals("beta,alpha", names(merge.selectedFiles));

        // With two files the expected name joins their listed names with a hyphen. The three-file
        // test below expects MergedFile.pdf instead.
        String expected = output("beta-alpha.pdf");
        merge.findViewById(R.id.dialog_okButton).performClick();
        // The asserts read the output only after the merge screen has closed itself.
        TestFiles.waitFor(merge::isFinishing);
        assertEquals(expected, merge.outputPath);
        PdfReader out = new PdfReader(merge.outputPath);
        // Each fixture page's text is "Page n" of its own source file, which is why the page
        // numbers restart after beta's two pages.
        assertEquals("Page 1,Page 2,Page 1,Page 2,Page 3", pages(out));
        assertEquals("B1@1,B2@2,A1@3,A2@4,A3@5", bookmarks(out));
    }

    /**
     * Each picked image becomes one page whose size equals its pixel size: 60x120 and 200x100
     * here, within half a unit.
     */
    @Test
    public void imagesToPdfPicksImagesAndWritesOnePagePerImageSizedLikeIt() throws Exception {
        png("mi/mi-tall.png", 60, 120);
        png("mi/mi-wide.png", 200, 100);
        MultiImageToPDFActty_pdf images = start(MultiImageToPDFActty_pdf.class);
        pickImages(images, "mi-tall.png", "mi-wide.png");
        assertEquals("mi-tall,mi-wide", names(images.selectedImages));

        // Two images give the fixed name MergedImages.pdf. The single image in the next test gives
        // a name taken from the image.
        String expected = output("MergedImages.pdf");
        images.findViewById(R.id.dialog_okButton).performClick();
        TestFiles.waitFor(images::isFinishing);
        PdfReader out = new PdfReader(expected);
        assertEquals(2, out.getNumberOfPages());
        assertSize(60, 120, out.getPageSize(1));
        assertSize(200, 100, out.getPageSize(2));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagesToPdfFailsOnAnImageItCannotDecode() throws Exception {
        png("mi/mi-fine.png", 40, 40);
        // The broken file is plain text under a .png name, so it still shows up in the picker as
        // an image.
        Files.write(new File(TestFiles.root(), "mi/mi-broken.png").toPath(), "not an image".getBytes());
        MultiImageToPDFActty_pdf images = start(MultiImageToPDFActty_pdf.class);
        pickImages(images, "mi-fine.png", "mi-broken.png");
        String expected = output("MergedImages.pdf");
        images.findViewById(R.id.dialog_okButton).performClick();
        // On failure the screen does not close, so the wait is for the failure toast instead of
        // isFinishing.
        TestFiles.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Images to PDF operation failed!", ShadowToast.getTextOfLatestToast());
        // A failed job leaves no partial MergedImages.pdf behind.
        assertFalse(new File(expected).exists());
    }

    @Test
    public void addMoreAppendsAndOutputNamesFollowTheCount() throws Exception {
        // The three PDFs have 1, 2 and 3 pages, so the merge must have 6.
        File a = TestFiles.pdf("mg/a.pdf", 1, null), b = TestFiles.pdf("mg/b.pdf", 2, null), c = TestFiles.pdf("mg/c.pdf", 3, null);
        MergePdfActty_pdf merge = start(MergePdfActty_pdf.class);
        pickPdfs(merge, a, b);
        // Add More opens the browser again, and pickPdfs takes that newly started browser from the
        // screen's recorded launches.
        merge.findViewById(R.id.dialog_addMoreFilesButton).performClick();
        // The new pick is appended after a and b, not put in their place.
        pickPdfs(merge, c);
        assertEquals("a,b,c", names(merge.selectedFiles));
        // With three files the output takes the fixed name MergedFile.pdf rather than "a-b-c.pdf".
        String expected = output("MergedFile.pdf");
        merge.findViewById(R.id.dialog_okButton).performClick();
        TestFiles.waitFor(merge::isFinishing);
        assertEquals(expected, merge.outputPath);
        assertEquals(6, new PdfReader(merge.outputPath).getNumberOfPages());

        png("mi/mi-one.png", 50, 70);
        MultiImageToPDFActty_pdf images = start(MultiImageToPDFActty_pdf.class);
        pickImages(images, "mi-one.png");
        // A single image names the PDF after itself, e.g. mi-one.png gives mi-one.pdf, holding one
        // 50x70 page.
        String named = output("mi-one.pdf");
        images.findViewById(R.id.dialog_okButton).performClick();
        TestFiles.waitFor(images::isFinishing);
        PdfReader one = new PdfReader(named);
        assertEquals(1, one.getNumberOfPages());
        assertSize(50, 70, one.getPageSize(1));
    }

    @Test
    public void fewerThanTheNeededFiles() throws Exception {
        // One PDF: the merge screen refuses with its own message and writes nothing.
        File only = TestFiles.pdf("mg/only.pdf", 2, null);
        MergePdfActty_pdf merge = start(MergePdfActty_pdf.class);
        pickPdfs(merge, only);
        merge.findViewById(R.id.dialog_okButton).performClick();
        // Only a toast is expected here, so draining the main looper is enough; there is no job to
        // wait for.
        TestFiles.idle();
        assertEquals("Please select atleast 2 PDFs for merge operation.", ShadowToast.getTextOfLatestToast());
        assertFalse(merge.isFinishing());
        assertEquals(null, merge.outputPath);

        // Browser left without a pick on a fresh merge screen: the screen closes; with files listed it stays.
        merge.findViewById(R.id.dialog_addMoreFilesButton).performClick();
        // leaveBrowser returns the same screen, so the == only chains the call. The real check is
        // that a screen already listing one file stays open.
        assertTrue(leaveBrowser(merge) == merge && !merge.isFinishing());
        MergePdfActty_pdf empty = start(MergePdfActty_pdf.class);
        // A fresh screen whose browser returns with nothing picked has nothing to show, so it
        // closes.
        assertTrue(leaveBrowser(empty).isFinishing());

        // Picker done with nothing ticked: the images screen closes.
        png("mi/mi-x.png", 10, 10);
        MultiImageToPDFActty_pdf images = start(MultiImageToPDFActty_pdf.class);
        // With no names, pickImages presses Done straight away.
        pickImages(images);
        assertTrue(images.isFinishing());
    }

    private static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /**
     * setup() takes the activity through create, start and resume. The idle afterwards runs
     * main-looper work posted during that, such as launching the browser or picker.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        TestFiles.idle();
        return activity;
    }

    // The browser the merge screen opened: tick each file (each tap loads it, then toggles it), then the action item.
    private static void pickPdfs(MergePdfActty_pdf merge, File... files) throws Exception {
        // Robolectric records activities started for a result instead of running them; this takes
        // the browser intent the merge screen started with.
        Intent browse = shadowOf(merge).getNextStartedActivityForResult().intent;
        // The browser is told which operation it serves through this extra.
        assertEquals("Merge Files", browse.getStringExtra("OperationSelected"));
        FileBrorActivity_pdf browser = TestFiles.browser(browse);
        TestFiles.idle();
        for (File file : files) {
            // The size taken before each tap lets the wait tell this file's selection apart from
            // earlier ones.
            int before = browser.fileAdapter.selectedItems.size();
            TestFiles.open(browser, file);
            TestFiles.waitFor(() -> browser.fileAdapter.selectedItems.size() > before);
        }
        // The title is singular for one file ("1 PDF Selected") and plural otherwise, e.g. "2 PDFs
        // Selected".
        assertEquals(files.length == 1 ? "1 PDF Selected" : files.length + " PDFs Selected", browser.actionMode.getTitle());
        // This action item confirms the selection and closes the browser with the picked files as
        // its result.
        browser.actionMode.getMenu().performIdentifierAction(R.id.menu_item_add_image, 0);
        assertTrue(browser.isFinishing());
        // Results are not passed between activities on their own under Robolectric, so the
        // browser's result code and intent are delivered to the merge screen by hand.
        shadowOf(merge).receiveResult(browse, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        TestFiles.idle();
    }

    /**
     * Leaves the browser through the home button without ticking anything, then passes whatever
     * result it set back to the merge screen.
     */
    private static MergePdfActty_pdf leaveBrowser(MergePdfActty_pdf merge) {
        Intent browse = shadowOf(merge).getNextStartedActivityForResult().intent;
        // Here the browser is built straight from the recorded intent, with no files opened in it.
        FileBrorActivity_pdf browser = start(FileBrorActivity_pdf.class, browse);
        shadowOf(browser).clickMenuItem(android.R.id.home);
        assertTrue(browser.isFinishing());
        shadowOf(merge).receiveResult(browse, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        return merge;
    }

    // The picker the images screen opened: tick the named images, press Done, hand its result back.
    private static void pickImages(MultiImageToPDFActty_pdf screen, String... names) throws Exception {
        // The images screen started the album picker for a result when it was set up.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        AlbumSelectAcity_pdf album = start(AlbumSelectAcity_pdf.class, pick);
        // The adapter is only set once the album has loaded its images, which happens after start
        // returns.
        TestFiles.waitFor(() -> album.listView.getAdapter() != null);
        for (String name : names) {
            int pos = -1;
            // The scan keeps the last index whose file name matches exactly.
            for (int i = 0; i < album.imageFiles.size(); i++) if (album.imageFiles.get(i).getName().equals(name)) pos = i;
            // The row view is built fresh from the adapter for that position, so the click works
            // whether or not the row is currently laid out as a child.
            album.listView.performItemClick(album.listView.getAdapter().getView(pos, null, album.listView), pos, pos);
        }
        album.findViewById(R.id.album_select_done).performClick();
        assertTrue(album.isFinishing());
        shadowOf(screen).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        TestFiles.idle();
    }

    // A finger on row `from`'s grab handle, moved down past row `to`, then lifted.
    private static void drag(Activity activity, int from, int to) {
        // Touches go to the decor view so they pass through the whole window's dispatch, as a
        // finger's would.
        View decor = activity.getWindow().getDecorView();
        // 100 ms lets layout and any posted work settle, so the rows have their sizes before they
        // are measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // getChildAt below counts visible children, which equals list positions only while the
        // list is scrolled to the top, as it is on a fresh screen.
        RecyclerView rows = ((com.woxthebox.draglistview.DragListView) activity.findViewById(R.id.fileBrowserList)).getRecyclerView();
        float[] grab = centre(rows.getChildAt(from).findViewById(R.id.imageViewGrab));
        View target = rows.getChildAt(to);
        // The target y is the bottom edge of row `to`: its centre plus half its height.
        float y = centre(target)[1] + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, grab[0], grab[1], 0));
        // Ten moves, 16 ms apart, each a tenth of the way along; e.g. step 5 puts the finger
        // halfway between the handle and the target.
        for (int i = 1; i <= 10; i++)
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, grab[0], grab[1] + (y - grab[1]) * i / 10, 0));
        // The finger lifts at the target bottom 200 ms after going down, after the last move.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, grab[0], y, 0));
        // A full second lets the drop finish and the list's new order reach selectedFiles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Returns window coordinates of the view's centre. E.g. a 100x50 view at (10, 40) gives (60,
     * 65).
     */
    private static float[] centre(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new float[] {at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
    }

    /**
     * Writes a plain PDF, then stamps onto a copy an outline with one GoTo bookmark per page,
     * titled title+p and aimed at "p Fit". E.g. ("mg/alpha.pdf", 3, "A") gives A1→1, A2→2, A3→3.
     * The plain copy is removed at the end.
     */
    private static File outlined(String name, int pages, String title) throws Exception {
        File plain = TestFiles.pdf(name + ".plain", pages, null);
        File file = new File(TestFiles.root(), name);
        PdfStamper stamper = new PdfStamper(new PdfReader(plain.getPath()), new FileOutputStream(file));
        List<Map<String, Object>> outline = new ArrayList<>();
        for (int p = 1; p <= pages; p++) {
            Map<String, Object> mark = new HashMap<>();
            mark.put("Title", title + p);
            mark.put("Action", "GoTo");
            mark.put("Page", p + " Fit");
            outline.add(mark);
        }
        stamper.setOutlines(outline);
        // Closing the stamper writes the outlined file; the plain copy is deleted only after that.
        stamper.close();
        plain.delete();
        return file;
    }

    // The output path the job should take; a file left there by an earlier test is removed first.
    private static String output(String name) {
        // The folder comes from TestFiles.output, so it follows whatever output directory the app
        // uses.
        File file = TestFiles.output(name);
        file.delete();
        return file.getPath();
    }

    /**
     * Writes an all-black RGB PNG of w by h pixels, making the parent folders first.
     */
    private static void png(String name, int w, int h) throws Exception {
        File file = new File(TestFiles.root(), name);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    /**
     * Joins the items' names in list order. The expected strings show FileItem.name without its
     * extension, e.g. "alpha".
     */
    private static String names(List<androidx.core.util.Pair<Long, FileItem>> list) {
        List<String> out = new ArrayList<>();
        for (androidx.core.util.Pair<Long, FileItem> p : list) out.add(p.second.name);
        return String.join(",", out);
    }

    private static String pages(PdfReader reader) throws Exception {
        List<String> out = new ArrayList<>();
        // PdfReader pages are numbered from 1.
        for (int i = 1; i <= reader.getNumberOfPages(); i++) out.add(TestFiles.text(reader, i));
        return String.join(",", out);
    }

    /**
     * Formats each top-level bookmark as "Title@page", taking the first token of the "Page" value.
     * E.g. "3 Fit" becomes "A1@3".
     */
    private static String bookmarks(PdfReader reader) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> mark : SimpleBookmark.getBookmarkList(reader))
            out.add(mark.get("Title") + "@" + ((String) mark.get("Page")).split(" ")[0]);
        return String.join(",", out);
    }

    /**
     * Page sizes are float points, so a tolerance of half a unit absorbs rounding of the pixel
     * sizes.
     */
    private static void assertSize(int w, int h, Rectangle page) {
        assertEquals(w, page.getWidth(), 0.5f);
        assertEquals(h, page.getHeight(), 0.5f);
    }
}
