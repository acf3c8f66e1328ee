/*
 * Covers the recent-files screen and the output-folder screen. In these tests recent entries are
 * added only by tapping View in a tool's operation dialog, and the recent screen is rebuilt
 * afterwards to read them. The output-folder tests lay out files with chosen modification times,
 * open OutputDireyActivity_pdf, and drive its row menu, its rename and delete alerts (answered
 * through TestFiles.typeInAlert) and its folder chooser. setUp waits for the app's storage scan
 * and then empties the storage root, so each test starts with no files.
 */
package com.dalronex.pdfeditorpdfconverter;

import static com.dalronex.pdfeditorpdfconverter.TestFiles.idle;
import static com.dalronex.pdfeditorpdfconverter.TestFiles.root;
import static com.dalronex.pdfeditorpdfconverter.TestFiles.typeInAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.browser.AppState;
import app.browser.AppUtils;
import app.browser.FileFilters;
import app.browser.FileItem;
import app.browser.PrefsHelper;
import com.dalronex.pdfeditorpdfconverter.databasdddde.Recent_File_Box;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

// Recent PDFs (written by the browser's View row) and the output folder with its menu and folder chooser.
@RunWith(RobolectricTestRunner.class)
public class RecentOutputTest {

    /**
     * Made on first use with the "Reduce Size" label and reused within a test, so several View
     * taps share one browser.
     */
    private FileBrorActivity_pdf browser;

    @Before
    public void setUp() throws Exception {
        TestFiles.setUpStorage();
        // Waiting for the scan first keeps it from running while the files below are removed.
        TestFiles.waitFor(() -> AppState.instance.getScanState() == AppState.ScanState.FINISHED);
        // When deleteRecursively reports failure, a plain delete is tried on that entry.
        for (File left : root().listFiles()) if (!FileFilters.deleteRecursively(left)) left.delete();
    }

    /** Picks the PDF in the file browser of a tool and taps View in its operation dialog. */
    private Intent view(File pdf) throws Exception {
        if (browser == null) browser = TestFiles.browser("Reduce Size");
        // The View tap starts the viewer; this returns that recorded intent, whose "KEY" extra
        // holds the file's URI.
        TestFiles.pick(browser, pdf).findViewById(R.id.view).performClick();
        idle();
        return shadowOf(browser).getNextStartedActivity();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View recent(RecyclerView list, int position) {
        // Uses the adapter position, not the child index, so the row found matches the list entry
        // even after removals.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Item ids are plain numbers: the tests pass 1 to share and 2 to delete. The popup's listener
     * is called directly with that item.
     */
    private static void popup(View row, int itemId) {
        row.findViewById(R.id.icon_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        idle();
    }

    /**
     * Only laid-out children are searched, matched by their shown name without extension.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i), R.id.fileName).equals(name)) return list.getChildAt(i);
        throw new AssertionError("no row " + name);
    }

    /**
     * Finds the item with this title in the latest alert dialog's list and clicks it. There is no
     * bound on the index, so a missing title ends in an exception from the adapter.
     */
    private static void menu(String title) {
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        int i = 0;
        while (!((MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle().toString().equals(title)) i++;
        shadowOf(menu).clickOnItem(i);
        idle();
    }

    /**
     * Moving the file and then setting its time makes the age labels predictable, e.g. now minus
     * 10 minutes shows "10 mins ago".
     */
    private static File move(File file, File dir, long modified) {
        File moved = new File(dir, file.getName());
        assertTrue(file.renameTo(moved));
        moved.setLastModified(modified);
        return moved;
    }

    private static String uri(File file) throws Exception {
        // The canonical form is used because the URIs the app produces match it in these asserts.
        return Uri.fromFile(file.getCanonicalFile()).toString();
    }

    private static File out() {
        // mkdirs makes sure the output folder exists before files are placed in it.
        File out = new File(FileFilters.getOutputDirectory());
        out.mkdirs();
        return out;
    }

    private static OutputDireyActivity_pdf outputScreen() {
        OutputDireyActivity_pdf screen = TestFiles.tool(OutputDireyActivity_pdf.class);
        idle();
        return screen;
    }

    /** "Change Location" from the menu; enters the storage root when the chooser starts at the list of roots. */
    private static View chooser(OutputDireyActivity_pdf screen) throws Exception {
        // The menu item opens the chooser as an alert dialog, whose view is read below.
        shadowOf(screen).clickMenuItem(R.id.change_location);
        idle();
        View chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The chooser may open on the list of roots; entering the storage root keeps the later
        // folder paths predictable.
        if (!text(chooser, R.id.currentDirectory).equals(root().getCanonicalPath())) enter(chooser, root());
        return chooser;
    }

    /** A user's tap: the view lies inside its window, and the touch goes to the window at the view's centre. */
    private static void tap(View view) {
        idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        // Fails when the view has no height or reaches below the window, i.e. a user could not see
        // and tap it.
        assertTrue(view.getHeight() > 0 && at[1] + view.getHeight() <= window.getHeight());
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // A down and an up at the same point make a click on whatever view lies there.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void enter(View chooser, File dir) throws Exception {
        ListView folders = chooser.findViewById(R.id.directoryListing);
        int i = 0;
        while (!new File(((FileItem) folders.getItemAtPosition(i)).path).getCanonicalPath().equals(dir.getCanonicalPath())) i++;
        // No row view is passed; the position alone selects the folder.
        folders.performItemClick(null, i, i);
    }

    @Test
    public void recentPdfsListViewerOpensNewestFirstAcrossRestartAndOpenShareDelete() throws Exception {
        // Built before any entry exists, so the empty-state view shows.
        RecentOpenAcity_pdf empty = Robolectric.buildActivity(RecentOpenAcity_pdf.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_item).getVisibility());
        File alpha = TestFiles.pdf("alpha.pdf", 1, null);
        File beta = TestFiles.pdf("beta.pdf", 3, null);
        // The viewer gets the file URI under "KEY".
        assertEquals(uri(alpha), view(alpha).getStringExtra("KEY"));
        view(beta);

        // The store is set up again before a new screen reads it, as an app restart would; the two
        // entries must still be found.
        AppUtils.initBoxStore(RuntimeEnvironment.getApplication());
        RecentOpenAcity_pdf screen = Robolectric.buildActivity(RecentOpenAcity_pdf.class).setup().get();
        idle();
        RecyclerView list = screen.findViewById(R.id.rv_video_list);
        assertEquals(View.GONE, screen.findViewById(R.id.no_item).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        // Newest first: beta was viewed last, so it is at position 0.
        assertEquals("beta.pdf", text(recent(list, 0), R.id.mName));
        assertEquals(FileFilters.formatFileSize(beta.length()), text(recent(list, 0), R.id.fileSize));
        assertEquals("alpha.pdf", text(recent(list, 1), R.id.mName));

        recent(list, 1).findViewById(R.id.show_pdf).performClick();
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(PDFViewerActity_pdf.class.getName(), viewer.getComponent().getClassName());
        assertEquals(uri(alpha), viewer.getStringExtra("KEY"));
        // Item 1 shares: the started intent is a chooser whose EXTRA_INTENT is the ACTION_SEND
        // carrying the file.
        popup(recent(list, 1), 1);
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " application/pdf", send.getAction() + " " + send.getType());
        assertEquals(uri(alpha), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // Item 2 asks for confirmation, which typeInAlert(null) accepts without typing. The file
        // is then deleted from disk and dropped from the list.
        popup(recent(list, 1), 2);
        typeInAlert(null);
        assertFalse(alpha.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        // Idle lets the list settle after the removal before position 0 is looked up.
        idle();
        popup(recent(list, 0), 2);
        typeInAlert(null);
        assertFalse(beta.exists());
        // Deleting the last entry brings back the empty-state view.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_item).getVisibility());
    }

    @Test
    public void outputFolderListsNewestFirstAndItsMenuOpensRenamesDeletesShares() throws Exception {
        File out = out();
        long now = System.currentTimeMillis();
        File folder = new File(out, "older");
        folder.mkdir();
        // inner.pdf is moved in before the folder's time is set, because adding entries changes a
        // folder's modification time.
        move(TestFiles.pdf("inner.pdf", 1, null), folder, now);
        File pic = new File(folder, "pic.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", pic);
        pic.setLastModified(now - 20 * 60_000L);
        // The folder's time is set last, after pic.png was written inside it, so its age stays 3
        // hours.
        folder.setLastModified(now - 3 * 3600_000L);
        File report = move(TestFiles.pdf("report.pdf", 1, null), out, now - 10 * 60_000L);
        File doc = new File(out, "notes.docx");
        new FileOutputStream(doc).close();
        doc.setLastModified(now - 5 * 60_000L);
        File fresh = move(TestFiles.pdf("fresh.pdf", 1, null), out, now);

        OutputDireyActivity_pdf screen = outputScreen();
        ListView list = screen.findViewById(R.id.fileBrowserList);
        // Rows are sorted newest first with relative ages; a file made just now reads "Recently
        // created". Names are shown without extension, and a folder sorts by its own time, not its
        // contents.
        String[] expected = {"fresh Recently created", "notes 5 mins ago", "report 10 mins ago", "older 3 hours ago"};
        assertEquals(expected.length, list.getCount());
        for (int i = 0; i < expected.length; i++)
            assertEquals(expected[i], text(list.getChildAt(i), R.id.fileName) + " " + text(list.getChildAt(i), R.id.creationDate));
        // A recycled row takes its new item's look: no blinking red date after a recently created file.
        View recycled = list.getAdapter().getView(0, null, list);
        // Row 0's view, built for "fresh", is reused for "report". Its date must lose the
        // animation and match the size text's colour.
        recycled = list.getAdapter().getView(TestFiles.position(list, "report"), recycled, list);
        TextView date = recycled.findViewById(R.id.creationDate);
        assertNull(date.getAnimation());
        assertEquals(((TextView) recycled.findViewById(R.id.fileSize)).getCurrentTextColor(), date.getCurrentTextColor());

        View row = row(list, "fresh");
        // A tap and a long press both open the same row menu, as the next file shows.
        list.performItemClick(row, list.getPositionForView(row), 0);
        menu("Open File");
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(PDFViewerActity_pdf.class.getName(), viewer.getComponent().getClassName());
        assertEquals(uri(fresh), viewer.getStringExtra("KEY"));
        row(list, "notes").performLongClick();
        menu("Open File");
        Intent word = shadowOf(screen).getNextStartedActivity();
        // A .docx opens with ACTION_VIEW on its URI and the Word MIME type rather than in the PDF
        // viewer.
        assertEquals(Intent.ACTION_VIEW + " " + uri(doc), word.getAction() + " " + word.getData());
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", word.getType());

        row(list, "report").performLongClick();
        menu("Rename");
        // Only the base name is typed; the .pdf extension is kept.
        typeInAlert("summary");
        File summary = new File(out, "summary.pdf");
        assertTrue(summary.exists() && !report.exists());
        row(list, "summary").performLongClick();
        menu("Share");
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(uri(summary), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        row(list, "summary").performLongClick();
        menu("Delete");
        typeInAlert(null);
        assertFalse(summary.exists());
        // Four rows less the deleted one leave 3.
        assertEquals(3, list.getCount());

        row = row(list, "older");
        list.performItemClick(row, list.getPositionForView(row), 0);
        idle();
        // Inside a folder the first row leads back to the parent, followed by the folder's own
        // entries.
        assertEquals("Go to parent directory", ((FileItem) list.getItemAtPosition(0)).name);
        assertEquals("inner", ((FileItem) list.getItemAtPosition(1)).name);
        // Nor a thumbnail's size on a folder after an image.
        recycled = list.getAdapter().getView(TestFiles.position(list, "pic"), null, list);
        recycled = list.getAdapter().getView(0, recycled, list);
        // -2 is LayoutParams.WRAP_CONTENT: the folder icon gets back its default width after the
        // view held a thumbnail.
        assertEquals(-2, recycled.findViewById(R.id.fileIcon).getLayoutParams().width);
        // Row 0 is the parent link, which returns to the three-row output folder.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertEquals("fresh", ((FileItem) list.getItemAtPosition(0)).name);
        assertEquals(3, list.getCount());
        // Deleting a folder removes it together with its contents, leaving 2 rows.
        row(list, "older").performLongClick();
        menu("Delete");
        typeInAlert(null);
        assertFalse(folder.exists());
        assertEquals(2, list.getCount());
    }

    @Test
    public void changeLocationCreatesFolderSavesItAndTheNextToolWritesThere() throws Exception {
        File source = TestFiles.pdf("source.pdf", 1, null);
        OutputDireyActivity_pdf screen = outputScreen();
        View chooser = chooser(screen);
        // tap sends a real touch, so the Create Folder button must lie inside the dialog's window.
        tap(chooser.findViewById(R.id.createFolder));
        typeInAlert("Reports");
        assertEquals("Folder created successfully", ShadowToast.getTextOfLatestToast());
        File reports = new File(root().getCanonicalFile(), "Reports");
        assertTrue(reports.isDirectory());
        // Entering the new folder shows its path as the current directory.
        enter(chooser, reports);
        assertEquals(reports.getPath(), text(chooser, R.id.currentDirectory));
        tap(chooser.findViewById(R.id.dialog_okButton));
        assertEquals("Output directory updated", ShadowToast.getTextOfLatestToast());
        // Saving dismisses the chooser.
        assertFalse(chooser.isAttachedToWindow());
        assertEquals(reports.getPath(), text(screen.getWindow().getDecorView(), R.id.currentDirectory));
        // Clearing the static outputDir makes getOutputDirectory read the stored choice again.
        // Getting Reports back shows the choice was saved, not just kept in that field.
        FileFilters.outputDir = null;
        assertEquals(reports.getPath(), FileFilters.getOutputDirectory());

        // A Reduce Size run with default inputs then writes exactly one PDF into Reports.
        Activity tool = TestFiles.convert(TestFiles.browser("Reduce Size"), source);
        tool.findViewById(R.id.dialog_okButton).performClick();
        TestFiles.waitFor(tool::isFinishing);
        String[] written = reports.list();
        assertEquals(1, written.length);
        assertTrue(written[0].endsWith(".pdf"));
    }

    @Test
    public void reopeningAFileReplacesItsRecentEntryInsteadOfAddingOne() throws Exception {
        File alpha = TestFiles.pdf("alpha.pdf", 1, null);
        File beta = TestFiles.pdf("beta.pdf", 1, null);
        view(alpha);
        view(beta);
        // Viewing alpha again replaces its old entry with one added after beta's, so the store
        // still holds 2, with beta first.
        view(alpha);
        List<Recent_File_Box> entries = AppUtils.boxStore.boxFor(Recent_File_Box.class).getAll();
        assertEquals(2, entries.size());
        assertEquals("beta.pdf", entries.get(0).name);
        assertEquals(uri(alpha), entries.get(1).path);
    }

    @Test
    public void renameAndShareInOutputFolderKeepAWordFileWordAndRenameTakesAnUnchangedNameQuietly() throws Exception {
        new FileOutputStream(new File(out(), "notes.docx")).close();
        move(TestFiles.pdf("same.pdf", 1, null), out(), System.currentTimeMillis());
        OutputDireyActivity_pdf screen = outputScreen();
        ListView list = screen.findViewById(R.id.fileBrowserList);
        row(list, "notes").performLongClick();
        menu("Rename");
        typeInAlert("memo");
        // Renaming a Word file keeps its .docx extension.
        assertTrue(new File(out(), "memo.docx").exists());
        row(list, "memo").performLongClick();
        menu("Share");
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing it keeps the Word MIME type instead of a PDF type.
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", send.getType());

        int toasts = ShadowToast.shownToastCount();
        row(list, "same").performLongClick();
        menu("Rename");
        // Renaming to the unchanged name closes the dialog with no toast and leaves the file in
        // place.
        typeInAlert("same");
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(new File(out(), "same.pdf").exists());
    }

    @Test
    public void chooserRefusesAnExistingFolderNameABadPathAndAFolderThatIsNotWritable() throws Exception {
        String before = FileFilters.getOutputDirectory();
        new File(root(), "Existing").mkdirs();
        // plain.pdf is a file, so "plain.pdf/inner" cannot be created as a folder under it.
        TestFiles.pdf("plain.pdf", 1, null);
        File gone = new File(root(), "Gone");
        // Gone exists when the chooser lists it, and is removed only after it has been entered.
        gone.mkdirs();
        View chooser = chooser(outputScreen());
        int toasts = ShadowToast.shownToastCount();
        tap(chooser.findViewById(R.id.createFolder));
        // An empty name is ignored without any toast.
        typeInAlert("");
        assertEquals(toasts, ShadowToast.shownToastCount());
        tap(chooser.findViewById(R.id.createFolder));
        typeInAlert("Existing");
        assertEquals("Folder with same name already exists!", ShadowToast.getTextOfLatestToast());
        tap(chooser.findViewById(R.id.createFolder));
        typeInAlert("plain.pdf/inner");
        assertEquals("Error while creating directory", ShadowToast.getTextOfLatestToast());

        enter(chooser, gone);
        assertTrue(gone.delete());
        // Saving a folder that no longer exists is refused as not writable.
        tap(chooser.findViewById(R.id.dialog_okButton));
        assertEquals("This directory doesn't have write permissions, please choose another one.", ShadowToast.getTextOfLatestToast());
        // The chooser stays open, and neither the output directory nor its saved preference
        // changes.
        assertTrue(chooser.isAttachedToWindow());
        assertEquals(before, FileFilters.getOutputDirectory());
        assertNull(PrefsHelper.getStringPref("OutputDirectoryPath"));
    }
}
