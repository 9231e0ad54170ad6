/*
 * Accepts only directories that hold an entry named cloud.pending; plain files are rejected.
 * File.exists does not tell files from directories, so a cloud.pending directory counts too.
 */
package app.cloud;

import java.io.File;
import java.io.FileFilter;

/**
 * Filters local video directories that have a cloud.pending marker.
 */
public final class PendingFilter implements FileFilter {
    public final CloudRepository helper;
    public PendingFilter(CloudRepository cloudHelper) {
        super();
        helper = cloudHelper;
    }

    @Override
    public final boolean accept(File file) {
        if (file.isDirectory()) {
            return new File(file, "cloud.pending").exists();
        }
        return false;
    }
}
