/*
 * Tests navigation in HomeActivy_pdf, its storage-permission flow, and the HomeScnActivity_pdf and
 * MainActivity_pdfforme screens. Navigation covers the ViewPager pages, the drawer, the bottom
 * bar, back handling and the exit dialog. The permission flow covers the request on create, the
 * rationale dialog, the settings redirect and the rescan after a grant. The helpers drawer,
 * started and shows fire a drawer item and settle the looper, pop and check the next started
 * activity, and assert page index and tab title together. setUp points storage at the app root and
 * nulls FileFilters.outputDir so the output directory is computed afresh.
 */
package com.dalronex.pdfeditorpdfconverter;

import static com.dalronex.pdfeditorpdfconverter.TestFiles.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import app.browser.AppState;
import app.browser.FileFilters;
import app.browser.FileItem;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

// The Home shell, the storage-permission flow of its base class, and the two home screens nothing starts.
@RunWith(RobolectricTestRunner.class)
public class HomePermissionTest {

    /**
     * Used both as the permission the screen is expected to request and as the permissions
     * argument fed back to onRequestPermissionsResult.
     */
    private static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() {
        TestFiles.useAppStorageRoot();
        // Nulled so a directory set by an earlier test, such as a blocked output folder, does not
        // carry over.
        FileFilters.outputDir = null;
    }

    private static void drawer(Activity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private static Intent started(Activity activity, Class<?> expected) {
        // Robolectric removes the intent from its queue when returning it, so successive calls see
        // successive starts.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void shows(HomeActivy_pdf home, int page, String title) {
        // Page index and title are joined into one string so a mismatch reports both at once.
        assertEquals(page + " " + title, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem() + " "
                + ((TextView) home.findViewById(R.id.tab_name)).getText());
    }

    @Test
    public void homeDrawerAndBottomBarSwitchPagesTitleFollowsBackReturnsHomeAndExitDialog() throws Exception {
        // Granted before Home is built, so no permission dialog interferes with navigation.
        TestFiles.grantStorage();
        File out = new File(FileFilters.getOutputDirectory());
        FileFilters.deleteRecursively(out);
        out.mkdirs();
        // A one-page PDF is moved into the output directory so the Output Files page has an entry
        // to list.
        TestFiles.pdf("made.pdf", 1, null).renameTo(new File(out, "made.pdf"));
        HomeActivy_pdf home = Robolectric.buildActivity(HomeActivy_pdf.class).setup().get();
        idle();
        BottomNavigationView bottom = home.findViewById(R.id.bottom_control);
        DrawerLayout drawerLayout = home.findViewById(R.id.drawer_layout);
        // Home opens on the middle page, index 1.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        drawerLayout.openDrawer(GravityCompat.START);
        idle();
        drawer(home, R.id.nav_output);
        shows(home, 2, "Output Files");
        // Choosing a page from the drawer also moves the bottom bar selection to match.
        assertEquals(R.id.action_favourite, bottom.getSelectedItemId());
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
        ViewPager pager = home.findViewById(R.id.viewpager);
        ListView output = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.fileBrowserList);
        // The list shows the file name without its .pdf extension.
        assertEquals("made", ((FileItem) output.getItemAtPosition(0)).name);
        // Back on a page other than Home returns to page 1 instead of offering to exit.
        home.onBackPressed();
        shows(home, 1, "Home");
        drawer(home, R.id.nav_app_pdf_file);
        shows(home, 0, "All PDF");
        home.onBackPressed();
        shows(home, 1, "Home");
        // Bottom bar mapping checked below: ic_ho to page 0, action_favourite to page 2,
        // action_schedules to page 1.
        bottom.setSelectedItemId(R.id.ic_ho);
        shows(home, 0, "All PDF");
        bottom.setSelectedItemId(R.id.action_favourite);
        shows(home, 2, "Output Files");
        bottom.setSelectedItemId(R.id.action_schedules);
        shows(home, 1, "Home");
        drawer(home, R.id.nav_home);
        shows(home, 1, "Home");
        drawer(home, R.id.nav_recent_pdf);
        // Recent PDFs opens a separate activity rather than a page.
        started(home, RecentOpenAcity_pdf.class);

        // Back while already on Home shows the custom exit dialog.
        home.onBackPressed();
        idle();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.buttonCancel).performClick();
        idle();
        // Cancel must dismiss the dialog and leave Home running.
        assertFalse(exit.isShowing() || home.isFinishing());
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOkay).performClick();
        assertTrue(home.isFinishing());
    }

    private static boolean scanned(File pdf) throws Exception {
        // Canonical paths are compared so differently spelled paths to the same file still match.
        for (File f : AppState.instance.getPdfFiles()) if (f.getCanonicalPath().equals(pdf.getCanonicalPath())) return true;
        return false;
    }

    @Test
    public void firstRunAsksForStorageAndAGrantRestartsTheScan() throws Exception {
        HomeActivy_pdf home = Robolectric.buildActivity(HomeActivy_pdf.class).setup().get();
        // Without grantStorage, the first run must request the permission with code 1010.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(1010, request.requestCode);
        assertEquals(WRITE[0], request.requestedPermissions[0]);
        // Waits for the first scan to finish before creating the file, so that scan cannot contain
        // it.
        TestFiles.waitFor(() -> AppState.instance.getScanState() == AppState.ScanState.FINISHED);
        File later = TestFiles.pdf("found-after-grant.pdf", 1, null);
        assertFalse(scanned(later));
        TestFiles.grantStorage();
        // A granted result must start a new scan that finds the file created after the first one.
        home.onRequestPermissionsResult(1010, WRITE, new int[] {PackageManager.PERMISSION_GRANTED});
        TestFiles.waitFor(() -> AppState.instance.getScanState() == AppState.ScanState.FINISHED);
        assertTrue(scanned(later));
        later.delete();
    }

    /** The dialog a PermissionActivity shows on create; checks its message and positive button. */
    private static androidx.appcompat.app.AlertDialog asked(HomeActivy_pdf home, String button) {
        // When the dialog is shown, no permission request may have been made yet.
        assertNull(shadowOf(home).getLastRequestedPermission());
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("Without the permission to write file on disk"));
        assertEquals(button, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        return dialog;
    }

    @Test
    public void refusalWithRationaleAsksAgainAndPermanentRefusalOpensSettings() {
        HomeActivy_pdf first = Robolectric.buildActivity(HomeActivy_pdf.class).setup().get();
        first.onRequestPermissionsResult(1010, WRITE, new int[] {PackageManager.PERMISSION_DENIED});
        // After one denial with rationale allowed, the next Home shows a dialog whose "Sure"
        // button requests the permission again.
        shadowOf(first.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE[0], true);
        HomeActivy_pdf second = Robolectric.buildActivity(HomeActivy_pdf.class).setup().get();
        asked(second, "Sure").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1010, shadowOf(second).getLastRequestedPermission().requestCode);

        second.onRequestPermissionsResult(1010, WRITE, new int[] {PackageManager.PERMISSION_DENIED});
        // Denial with rationale no longer allowed is treated as permanent, so the next dialog
        // offers "Goto Settings".
        shadowOf(second.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE[0], false);
        HomeActivy_pdf third = Robolectric.buildActivity(HomeActivy_pdf.class).setup().get();
        // Clears queued starts so the next popped intent is the one the settings button sends.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        asked(third, "Goto Settings").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent open = shadowOf(third).getNextStartedActivity();
        // Expects the app details settings action with a package: URI naming this app.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:" + third.getPackageName(), open.getAction() + " " + open.getDataString());
    }

    @Test
    public void secondHomeScreenGridDrawerMenuAndExitDialogAndTheEmptyMainScreen() {
        TestFiles.grantStorage();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeScnActivity_pdf.class);
        // The screen must be declared so the intent resolves, even though nothing in the app
        // starts it.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        HomeScnActivity_pdf screen = Robolectric.buildActivity(HomeScnActivity_pdf.class, intent).setup().get();
        idle();
        GridView grid = screen.findViewById(R.id.dashboard_grid);
        int tools = 0;
        // Only tools with a non-empty label appear in the grid.
        for (AppState.ToolItem tool : AppState.TOOLS) if (!tool.label.isEmpty()) tools++;
        assertEquals(tools, grid.getCount());
        for (int i = 0; i < grid.getCount(); i++) {
            String label = screen.dashboardItems.get(i).label;
            if (label.equals("Split File")) {
                // A null view is passed because only the position matters to the item listener.
                grid.performItemClick(null, i, i);
                assertEquals(label, started(screen, FileBrorActivity_pdf.class).getStringExtra("OperationSelected"));
            } else if (label.equals("Merge Files")) {
                grid.performItemClick(null, i, i);
                ShadowActivity.IntentForResult merge = shadowOf(screen).getNextStartedActivityForResult();
                // Merge is started for a result with request code 100.
                assertEquals(MergePdfActty_pdf.class.getName() + " 100", merge.intent.getComponent().getClassName() + " " + merge.requestCode);
                // Returning RESULT_OK from Merge makes the screen open the output directory.
                shadowOf(screen).receiveResult(merge.intent, Activity.RESULT_OK, new Intent());
                started(screen, OutputDireyActivity_pdf.class);
            }
        }
        drawer(screen, R.id.nav_recent_pdf);
        started(screen, RecentOpenAcity_pdf.class);
        drawer(screen, R.id.nav_app_pdf_file);
        // On this screen the All PDF drawer item opens the browser for PDF to Images.
        assertEquals("PDF to Images", started(screen, FileBrorActivity_pdf.class).getStringExtra("OperationSelected"));
        drawer(screen, R.id.nav_output);
        started(screen, OutputDireyActivity_pdf.class);
        assertTrue(shadowOf(screen).clickMenuItem(R.id.show_output_directory));
        started(screen, OutputDireyActivity_pdf.class);

        screen.onBackPressed();
        // This screen uses a standard AlertDialog titled "Exit": negative keeps the screen,
        // positive finishes it.
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit", shadowOf(exit).getTitle().toString());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(exit.isShowing() || screen.isFinishing());
        screen.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());

        MainActivity_pdfforme main = Robolectric.buildActivity(MainActivity_pdfforme.class).setup().get();
        ViewGroup content = main.findViewById(android.R.id.content);
        // MainActivity_pdfforme only shows the app name: the first child of its content root's
        // first child is that text view.
        TextView shown = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(main.getString(R.string.app_name), shown.getText().toString());
        assertTrue(shown.isShown());
    }
}
