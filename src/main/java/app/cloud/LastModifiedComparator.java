/*
 * Orders files oldest first by modification time. A missing file reports 0, so it sorts first.
 */
package app.cloud;

import java.io.File;
import java.util.Comparator;

/**
 * Comparator<File> comparing files by last modified time.
 */
public final class LastModifiedComparator implements Comparator {

    @Override
    public final int compare(java.lang.Object o1, java.lang.Object o2) {
        File a = (File) o1;
        File b = (File) o2;
        return Long.compare(a.lastModified(), b.lastModified());
    }
}
