/*
 * Robolectric test of start-up with native graphics. It checks the manifest's application class,
 * grants both storage permissions and launches whatever activity the launch intent names. It then
 * advances the main looper six seconds, so the splash starts Home. Home is built from that intent,
 * its pager and tool grid are checked, and the window is drawn into target/screens/home.png.
 */
package com.dalronex.pdfeditorpdfconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import androidx.viewpager.widget.ViewPager;
import app.browser.AppState;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// The start: the manifest's application, then its launcher, past the splash to Home with the tool grid.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherGoesPastSplashToHomeWithToolGrid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the package manager's launch intent rather than being
        // named, so the test follows the manifest.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // Six seconds of looper time let the splash's delayed start of Home run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivy_pdf.class.getName(), next.getComponent().getClassName());

        HomeActivy_pdf home = Robolectric.buildActivity(HomeActivy_pdf.class, next).setup().get();
        TestFiles.idle();
        assertEquals(3, ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter().getCount());
        GridView grid = home.findViewById(R.id.dashboard_grid);
        // One grid cell per entry of AppState.TOOLS.
        assertEquals(AppState.TOOLS.length, grid.getAdapter().getCount());

        // The decor view is drawn into a bitmap and saved for inspection only; nothing compares
        // the image.
        View root = home.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
