/*
 * Robolectric tests that drive Home's All PDF page, the viewer and the Open-with screen through
 * taps, row popup menus, typed alert answers and password dialogs. Each test starts from
 * TestFiles.sampleStorage. The helper allPdf builds Home on pager page 0 and returns its PDF grid,
 * and rowMenu picks an item from a row's popup menu. The checks look at started intents, files on
 * disk, the ObjectBox recent-files box, ConversionState fields and the viewer's renderer.
 */
package com.dalronex.pdfeditorpdfconverter;

import static com.dalronex.pdfeditorpdfconverter.TestFiles.names;
import static com.dalronex.pdfeditorpdfconverter.TestFiles.root;
import static com.dalronex.pdfeditorpdfconverter.TestFiles.sorted;
import static com.dalronex.pdfeditorpdfconverter.TestFiles.tap;
import static com.dalronex.pdfeditorpdfconverter.TestFiles.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;
import app.browser.AppState;
import app.browser.AppUtils;
import app.browser.ConversionState;
import app.browser.PrefsHelper;
import com.dalronex.pdfeditorpdfconverter.databasdddde.Recent_File_Box;
import com.github.barteksc.pdfviewer.PDFView;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

// The All PDF page of Home, the PDF viewer and "Open with", as a user runs them.
@RunWith(RobolectricTestRunner.class)
public class AllPdfAndViewerTest {

    /**
     * home is set by allPdf, so a test reads it only after calling allPdf.
     */
    private HomeActivy_pdf home;

    @Before
    public void setUp() throws Exception {
        TestFiles.sampleStorage();
    }

    /**
     * Runs idle after switching the pager so queued UI work settles before the grid is read.
     */
    private GridView allPdf() {
        home = Robolectric.buildActivity(HomeActivy_pdf.class).setup().get();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(0);
        idle();
        return home.findViewById(R.id.flatFileList);
    }

    private void rowMenu(GridView grid, String name, int item) {
        // Builds the named row's view from the adapter and clicks its more icon to show the popup.
        // item is the id findItem looks up; here 1 shares, 2 renames, 3 deletes and 4 opens the
        // PDF tools.
        grid.getAdapter().getView(TestFiles.position(grid, name), null, grid).findViewById(R.id.icon_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu listener directly instead of clicking, then idle lets its work run.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    /** Page count and current page (0-based) of the PDF view stand-in. */
    private static List<Integer> pages(PDFView view) {
        // Private fields are read by reflection, so renaming either field breaks these tests only
        // at run time.
        PdfRenderer renderer = ReflectionHelpers.getField(view, "renderer");
        return Arrays.asList(renderer.getPageCount(), ReflectionHelpers.<Integer>getField(view, "currentPage"));
    }

    @Test
    public void allPdfPageLoadsUntilTheScanEndsListsPdfsUnderFolderHeadersOpensAndSearches() throws Exception {
        GridView grid;
        // The app's scan first reads its saved folders from the preferences: while the test holds the lock that
        // getSharedPreferences takes, the scan stays at its start and Home opens during it.
        synchronized (Class.forName("android.app.ContextImpl")) {
            AppState.instance.startScanning();
            grid = allPdf();
            assertEquals(View.VISIBLE, home.findViewById(R.id.loadingFilesLayout).getVisibility());
        }
        // Waits until the scan has delivered both sample PDFs; only then is the loading layout
        // expected to be gone.
        TestFiles.waitFor(() -> names(grid).size() == 2);
        assertEquals(View.GONE, home.findViewById(R.id.loadingFilesLayout).getVisibility());
        assertEquals(Arrays.asList("a", "inner"), sorted(grid));
        // Two files give four adapter rows, so two rows are not files; the test name calls them
        // folder headers.
        assertEquals(4, grid.getAdapter().getCount());

        // The tap opens the viewer with the file URI in "KEY" and records the file in the
        // recent-files box.
        tap(grid, "inner");
        File inner = new File(root(), "Docs/inner.pdf");
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(PDFViewerActity_pdf.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Uri.fromFile(inner).toString(), viewer.getStringExtra("KEY"));
        List<Recent_File_Box> recent = AppUtils.boxStore.boxFor(Recent_File_Box.class).getAll();
        assertEquals("inner.pdf", recent.get(0).name);
        assertEquals(inner.length(), recent.get(0).size.longValue());

        Toolbar toolbar = home.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("INN", true);
        idle();
        assertEquals(Arrays.asList("inner"), names(grid));
    }

    @Test
    public void rowMenuSharesRenamesAndDeletesAndTheListFollows() throws Exception {
        PrefsHelper.setIntPref("FILE_BROWSER_VIEWING_MODE", 0);
        GridView grid = allPdf();
        rowMenu(grid, "a", 1);
        // Share starts a chooser. The send intent is nested in it as EXTRA_INTENT and carries the
        // file URI as EXTRA_STREAM.
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(root(), "a.pdf")), send.getParcelableExtra(Intent.EXTRA_STREAM));

        rowMenu(grid, "a", 2);
        // The file is renamed on disk at once, but the grid updates later, hence waitFor.
        TestFiles.typeInAlert("b");
        assertTrue(new File(root(), "b.pdf").exists());
        TestFiles.waitFor(() -> names(grid).contains("b"));
        assertEquals(Arrays.asList("b", "inner"), sorted(grid));

        rowMenu(grid, "b", 3);
        // null confirms the delete prompt without typing anything.
        TestFiles.typeInAlert(null);
        assertFalse(new File(root(), "b.pdf").exists());
        TestFiles.waitFor(() -> names(grid).size() == 1);
        assertEquals(Arrays.asList("inner"), names(grid));
    }

    @Test
    public void pdfToolsAsksThePasswordOffersTwelveToolsAndStartsTheChosenOne() throws Exception {
        // Builds a 2-page PDF locked with "secret", and the rescan lets the grid list it.
        File locked = TestFiles.pdf("locked.pdf", 2, "secret");
        TestFiles.rescan();
        GridView grid = allPdf();
        rowMenu(grid, "locked", 4);
        // Answers first with a wrong password, then with the right one; the tool picker appears
        // only after "secret".
        TestFiles.password("wrong", "secret");
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(12, shadowOf(picker).getItems().length);
        shadowOf(picker).clickOnItem(0);
        ShadowActivity.IntentForResult tool = shadowOf(home).getNextStartedActivityForResult();
        // Item 0 starts the split tool. The path and password end up in
        // ConversionState.currentJob, with selectedIndex 2.
        assertEquals(SplitPDFActity_pdf.class.getName(), tool.intent.getComponent().getClassName());
        assertEquals(locked.getAbsolutePath(), ConversionState.currentJob.path);
        assertEquals("secret", ConversionState.currentJob.password);
        assertEquals(2, ConversionState.selectedIndex);
    }

    @Test
    public void viewerShowsTheFirstPageAsksThePasswordAndBackLeaves() throws Exception {
        File doc = TestFiles.pdf("three.pdf", 3, null);
        // The viewer is launched two ways, with the path in the "KEY" extra and with the file URI
        // as intent data; both show 3 pages at page 0.
        Intent key = new Intent(Intent.ACTION_VIEW).putExtra("KEY", Uri.fromFile(doc).toString());
        PDFViewerActity_pdf viewer = Robolectric.buildActivity(PDFViewerActity_pdf.class, key).setup().get();
        idle();
        assertEquals(Arrays.asList(3, 0), pages(viewer.pdfView));
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());

        Intent data = new Intent(Intent.ACTION_VIEW, Uri.fromFile(doc));
        viewer = Robolectric.buildActivity(PDFViewerActity_pdf.class, data).setup().get();
        assertEquals(Arrays.asList(3, 0), pages(viewer.pdfView));

        File locked = TestFiles.pdf("locked.pdf", 2, "secret");
        // The same intent is reused, and the new KEY replaces the earlier extra.
        key.putExtra("KEY", Uri.fromFile(locked).toString());
        viewer = Robolectric.buildActivity(PDFViewerActity_pdf.class, key).setup().get();
        TestFiles.password("wrong", "secret");
        assertEquals(Arrays.asList(2, 0), pages(viewer.pdfView));

        // A file that is no PDF gets a message, not a password dialog that no password opens.
        key.putExtra("KEY", Uri.fromFile(new File(root(), "note.txt")).toString());
        Robolectric.buildActivity(PDFViewerActity_pdf.class, key).setup();
        assertEquals(null, TestFiles.latestDialogWith(R.id.password_textbox));
        assertEquals("The PDF might be encrypted / invalid / unknown format, please try with some other file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openWithLoadsTheFileOffersTheToolsAndStartsOneThenTheOutputScreen() throws Exception {
        File locked = TestFiles.pdf("locked.pdf", 2, "secret");
        // The manifest must route a VIEW of application/pdf to PDFViewerActivityLah_pdf, and
        // resolveActivity checks this.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(locked), "application/pdf");
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(PDFViewerActivityLah_pdf.class.getName(), handler.activityInfo.name);
        view.setClassName(RuntimeEnvironment.getApplication(), handler.activityInfo.name);
        // Left within its first second, the screen loads nothing and shows no dialog.
        Robolectric.buildActivity(PDFViewerActivityLah_pdf.class, view).setup().get().finish();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, ShadowDialog.getLatestDialog());
        PDFViewerActivityLah_pdf open = Robolectric.buildActivity(PDFViewerActivityLah_pdf.class, view).setup().get();
        // This instance stays open past the one-second delay, so its password dialog appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestFiles.password("wrong", "secret");
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(12, shadowOf(picker).getItems().length);
        // Item 10 starts the watermark tool.
        shadowOf(picker).clickOnItem(10);
        ShadowActivity.IntentForResult tool = shadowOf(open).getNextStartedActivityForResult();
        assertEquals(AddWatermarkAvity_pdf.class.getName(), tool.intent.getComponent().getClassName());
        assertEquals(locked.getAbsolutePath(), ConversionState.currentJob.path);
        assertEquals("secret", ConversionState.currentJob.password);

        // Returning RESULT_OK for the tool's request makes the screen start the output screen and
        // finish itself.
        shadowOf(open).receiveResult(tool.intent, android.app.Activity.RESULT_OK, null);
        assertEquals(OutputDireyActivity_pdf.class.getName(), shadowOf(open).getNextStartedActivity().getComponent().getClassName());
        assertTrue(open.isFinishing());
    }
}
