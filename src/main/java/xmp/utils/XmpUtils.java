// App helpers: the ObjectBox store builder for the recent-files entity, and the app's version name.
package xmp.utils;

import android.content.pm.PackageManager;

import app.browser.AppState;
import app.recent.RecentFileBoxInfo;

import io.objectbox.BoxStoreBuilder;

public class XmpUtils {
    public static BoxStoreBuilder buildRecentFileSchema() {
        return new BoxStoreBuilder().entity(RecentFileBoxInfo.__INSTANCE);
    }

    public static String getVersionCode() {
        try {
            return AppState.instance.getPackageManager().getPackageInfo(AppState.instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
