// App helper: the ObjectBox store builder for the recent-files entity.
package xmp.utils;

import app.recent.RecentFileBoxInfo;

import io.objectbox.BoxStoreBuilder;

public class XmpUtils {
    public static BoxStoreBuilder buildRecentFileSchema() {
        return new BoxStoreBuilder().entity(RecentFileBoxInfo.__INSTANCE);
    }
}
