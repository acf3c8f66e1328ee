/*
 * Runs the file browser and tool screens under Robolectric on PDFs that TestFiles writes, checking
 * two failure paths. A wrong password keeps the password dialog open and creates no job, while the
 * right one stores the password in the job. The cancellation test holds the async task's work in a
 * list, so the dismissal comes first and the task runs later. It then checks that the output file
 * is removed once the main looper delivers the result.
 */
package com.dalronex.pdfeditorpdfconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import app.browser.ConversionState;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

// The rules the tools rest on: a wrong password, and a cancelled task that must leave no output behind.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolErrorsTest {

    @Before
    public void setUp() throws Exception {
        // Clears the output folder and the current job before each test, so a job left by the
        // password test cannot carry into another test.
        TestFiles.setUpStorage();
    }

    @After
    public void tearDown() {
        // Removes the executor override that cancelledTaskLeavesNoFile installs, so later tests
        // run their tasks normally.
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void wrongPasswordIsRefusedThenTheRightOneOpens() throws Exception {
        File locked = TestFiles.pdf("locked.pdf", 1, "secret");
        FileBrorActivity_pdf browser = TestFiles.browser("Remove Password");
        Dialog asked = TestFiles.pick(browser, locked);
        TestFiles.typePassword(asked, "wrong");
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
        assertTrue(asked.isShowing());
        // No operations dialog appears and no job is created until the password is accepted.
        assertNull(TestFiles.latestDialogWith(R.id.convert));
        assertNull(ConversionState.currentJob);

        TestFiles.typePassword(asked, "secret");
        assertFalse(asked.isShowing());
        assertNotNull(TestFiles.latestDialogWith(R.id.convert));
        assertEquals("secret", ConversionState.currentJob.password);

        FileBrorActivity_pdf adding = TestFiles.browser("Add Password");
        // pick returns null here because only a toast follows, not a dialog.
        assertNull(TestFiles.pick(adding, locked));
        assertEquals("The PDF is encrypted, please choose a regular PDF", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledTaskLeavesNoFile() throws Exception {
        // imagePdf sets no password, so convert taps Convert without typing one.
        ReduceSizeActty_pdf tool = TestFiles.convert(TestFiles.browser("Reduce Size"), TestFiles.imagePdf("big.pdf"));
        List<Runnable> background = new ArrayList<>();
        // Tasks are queued in the list instead of run, so the test decides when the work happens
        // relative to the dismissal.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        tool.findViewById(R.id.dialog_okButton).performClick();
        // The user closes the progress dialog while the task is writing: its dismissal is handled after
        // the task has written the whole output, before the task's result comes back.
        ShadowDialog.getLatestDialog().dismiss();
        background.get(0).run();
        File out = new File(tool.outputPath);
        // The output file exists right after the work runs; only the result that idle delivers
        // removes it.
        assertTrue(out.length() > 0);
        TestFiles.idle();
        assertFalse(out.exists());
        assertFalse(tool.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
