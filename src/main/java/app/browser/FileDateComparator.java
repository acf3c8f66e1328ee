/*
 * Orders File objects newest first by modification time, falling back to ascending name order when
 * times are equal; a file changed later than another sorts before it.
 */
package app.browser;

import java.io.File;
import java.util.Comparator;

public final class FileDateComparator implements Comparator {
    public int compare(Object first, Object second) {

        File file1 = ((File) first);
        File file2 = ((File) second);
        long val = file2.lastModified() - file1.lastModified();

        return
                ((val == 0L)) ? file1.getName().compareTo(file2.getName()) :
                        (val > 0L) ? 1 : -1;
    }
}
