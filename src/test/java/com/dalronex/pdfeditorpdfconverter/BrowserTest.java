/*
 * Robolectric tests of the file browser that a tool opens: the folder view with storage roots, the
 * All Files list, search, and the operation dialog a picked PDF shows with view, convert, share,
 * rename and delete. The folders helper returns the folder list, and pick opens a PDF and waits
 * for the dialog holding R.id.view. Each test starts from TestFiles.sampleStorage. The checks
 * cover row names, started intents, ConversionState, the recent-files box, toasts and files on
 * disk.
 */
package com.dalronex.pdfeditorpdfconverter;

import static com.dalronex.pdfeditorpdfconverter.TestFiles.browser;
import static com.dalronex.pdfeditorpdfconverter.TestFiles.idle;
import static com.dalronex.pdfeditorpdfconverter.TestFiles.names;
import static com.dalronex.pdfeditorpdfconverter.TestFiles.root;
import static com.dalronex.pdfeditorpdfconverter.TestFiles.sorted;
import static com.dalronex.pdfeditorpdfconverter.TestFiles.tap;
import static com.dalronex.pdfeditorpdfconverter.TestFiles.typeInAlert;
import static com.dalronex.pdfeditorpdfconverter.TestFiles.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import app.browser.AppState;
import app.browser.AppUtils;
import app.browser.ConversionState;
import com.dalronex.pdfeditorpdfconverter.databasdddde.Recent_File_Box;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// File browser (folder view, All Files, search) and the operation dialog on a picked PDF, then the rules they rest on.
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    private static AbsListView folders(FileBrorActivity_pdf browser) {
        return browser.findViewById(R.id.fileBrowserList);
    }

    /** Opens the PDF from where the browser stands (Internal Storage first if needed): the operation dialog. */
    private static Dialog pick(FileBrorActivity_pdf browser, String name) throws Exception {
        TestFiles.open(browser, new File(root(), name + ".pdf"));
        return waitForDialog(R.id.view);
    }

    @Before
    public void setUp() throws Exception {
        TestFiles.sampleStorage();
    }

    @Test
    public void homeToolOpensFolderViewWithRootsFoldersFirstThenPdfsAndNavigates() throws Exception {
        // fromHome starts the browser from Home's tool grid; later tests open it with browser and
        // a tool name.
        FileBrorActivity_pdf browser = browser(TestFiles.fromHome("Split File"));
        assertEquals(View.VISIBLE, browser.findViewById(R.id.folderViewLayout).getVisibility());
        assertEquals("Internal Storage", names(folders(browser)).get(0));

        tap(folders(browser), "Internal Storage");
        // The parent-directory row comes first, then folders, then PDFs by name without extension.
        assertEquals(Arrays.asList("Go to parent directory", "Docs", "PDF Tools", "a"), names(folders(browser)));
        tap(folders(browser), "PDF Tools");
        // The dot-named folder is not listed.
        assertFalse(names(folders(browser)).contains(".Temporary"));
        tap(folders(browser), "Go to parent directory");
        tap(folders(browser), "Docs");
        assertEquals(Arrays.asList("Go to parent directory", "inner"), names(folders(browser)));

        // With Word to PDF the same folder lists "report" instead of "a", so the listed files
        // depend on the tool.
        FileBrorActivity_pdf word = browser("Word to PDF");
        tap(folders(word), "Internal Storage");
        assertEquals(Arrays.asList("Go to parent directory", "Docs", "PDF Tools", "report"), names(folders(word)));
    }

    @Test
    public void allFilesIsRememberedListsPdfsUnderFolderHeadersAndRefreshesAfterScan() throws Exception {
        FileBrorActivity_pdf browser = browser("Rotate Pages");
        // Navigation item 1 selects All Files. The last assertion shows a new browser for the same
        // tool opens on it again.
        browser.getSupportActionBar().setSelectedNavigationItem(1);
        idle();
        assertEquals(View.VISIBLE, browser.findViewById(R.id.flatListLayout).getVisibility());
        GridView flat = browser.findViewById(R.id.flatFileList);
        assertEquals(Arrays.asList("a", "inner"), sorted(flat));
        assertEquals(4, flat.getAdapter().getCount());

        // a.pdf sits at the root while inner and new share Docs, so rows go from 4 to 5 with no
        // new non-file row.
        TestFiles.pdf("Docs/new.pdf", 1, null);
        TestFiles.rescan();
        TestFiles.waitFor(() -> names(flat).size() == 3);
        assertEquals(Arrays.asList("a", "inner", "new"), sorted(flat));
        assertEquals(5, flat.getAdapter().getCount());
        assertEquals(View.VISIBLE, browser("Rotate Pages").findViewById(R.id.flatListLayout).getVisibility());
    }

    @Test
    public void searchSwitchesToAllFilesAndFiltersByName() throws Exception {
        FileBrorActivity_pdf browser = browser("Reduce Size");
        // Search switches to All Files, but this is not kept: a new browser for the same tool
        // opens on the folder view.
        shadowOf(browser).clickMenuItem(R.id.search);
        browser.searchView.setQuery("INN", true);
        idle();
        assertEquals(View.VISIBLE, browser.findViewById(R.id.flatListLayout).getVisibility());
        assertEquals(Arrays.asList("inner"), names(browser.findViewById(R.id.flatFileList)));
        assertEquals(View.VISIBLE, browser("Reduce Size").findViewById(R.id.folderViewLayout).getVisibility());
    }

    @Test
    public void operationDialogViewsConvertsAndShares() throws Exception {
        FileBrorActivity_pdf browser = browser("Split File");
        File a = new File(root(), "a.pdf");
        pick(browser, "a").findViewById(R.id.view).performClick();
        Intent viewer = shadowOf(browser).getNextStartedActivity();
        assertEquals(PDFViewerActity_pdf.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Uri.fromFile(a).toString(), viewer.getStringExtra("KEY"));
        List<Recent_File_Box> recent = AppUtils.boxStore.boxFor(Recent_File_Box.class).getAll();
        // The recent entry stores the name, the canonical path in share_path, and the size in
        // bytes.
        assertEquals(Arrays.asList("a.pdf", a.getCanonicalPath(), a.length()), Arrays.asList(recent.get(0).name, recent.get(0).share_path, recent.get(0).size));

        pick(browser, "a").findViewById(R.id.convert).performClick();
        ShadowActivity.IntentForResult tool = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(SplitPDFActity_pdf.class.getName(), tool.intent.getComponent().getClassName());
        // Convert starts the tool for a result with request code 100 and records the canonical
        // path.
        assertEquals(100, tool.requestCode);
        assertEquals(a.getCanonicalPath(), ConversionState.currentJob.path);
        assertEquals(2, ConversionState.selectedIndex);

        pick(browser, "a").findViewById(R.id.share).performClick();
        Intent send = shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Share sends the file as application/pdf inside a chooser.
        assertEquals(Arrays.asList(Intent.ACTION_SEND, "application/pdf"), Arrays.asList(send.getAction(), send.getType()));
        assertEquals(Uri.fromFile(a), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void operationDialogRenamesAndDeletesAndTheListReloads() throws Exception {
        FileBrorActivity_pdf browser = browser("Split File");
        pick(browser, "a").findViewById(R.id.rename).performClick();
        idle();
        // The new name is typed without extension, and the file keeps .pdf.
        typeInAlert("b");
        assertTrue(new File(root(), "b.pdf").exists());
        assertFalse(new File(root(), "a.pdf").exists());
        // The folder list reloads right after the rename, with no waitFor.
        assertEquals(Arrays.asList("Go to parent directory", "Docs", "PDF Tools", "b"), names(folders(browser)));

        pick(browser, "b").findViewById(R.id.delete).performClick();
        idle();
        typeInAlert(null);
        assertFalse(new File(root(), "b.pdf").exists());
        assertEquals(Arrays.asList("Go to parent directory", "Docs", "PDF Tools"), names(folders(browser)));
    }

    @Test
    public void renameRefusesForbiddenCharactersEmptyAndExistingNames() throws Exception {
        FileBrorActivity_pdf browser = browser("Split File");
        TestFiles.pdf("taken.pdf", 1, null);
        pick(browser, "a").findViewById(R.id.rename).performClick();
        idle();
        EditText input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("a", input.getText().toString());
        // The input filter drops / | ? * as they are typed, so appending them leaves "x".
        input.setText("x");
        input.append("/|?*");
        assertEquals("x", input.getText().toString());
        // A typed name with a forbidden character ends in the empty-name toast.
        typeInAlert("a/b");
        assertEquals("Empty file name not allowed", ShadowToast.getTextOfLatestToast());

        pick(browser, "a").findViewById(R.id.rename).performClick();
        idle();
        typeInAlert("taken");
        // An existing name is refused, and a.pdf stays in place.
        assertEquals("File with given name already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root(), "a.pdf").exists());
    }

    @Test
    public void goingUpFromAStorageRootShowsTheRootsAndBackFromThemLeaves() throws Exception {
        FileBrorActivity_pdf browser = browser("Split File");
        List<String> roots = names(folders(browser));
        // The first screen has one row per storage path that AppState reports.
        assertEquals(AppState.instance.getStoragePaths().size(), roots.size());
        tap(folders(browser), "Internal Storage");
        assertEquals(root().getCanonicalPath(), ((TextView) browser.findViewById(R.id.currentDirectory)).getText().toString());
        // Going up from a storage root returns to the same roots list and hides the
        // current-directory label.
        tap(folders(browser), "Go to parent directory");
        assertEquals(roots, names(folders(browser)));
        assertEquals(View.GONE, browser.findViewById(R.id.currentDirectory).getVisibility());
        // Back from the roots list finishes the browser.
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }
}
