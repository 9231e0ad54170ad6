/*
 * Value type for a list entry that groups several encrypted folders; entries are compared by list
 * contents, list order and the cloud flag.
 */
package app.media;

import java.io.File;
import java.util.List;

/**
 * Group of encrypted folders.
 * isCloud marks a cloud entry.
 * folders is the list of encrypted folder Files.
 */
public final class EncryptedFolderGroup extends RecordingSource {

    public final List<File> folders;
    public final boolean isCloud;

    /**
     * The list is stored as given, with no null or emptiness check. equals, hashCode and the
     * last-modified lookup all call methods on it, and the lookup also needs at least one folder.
     */
    public EncryptedFolderGroup(List<File> folders, boolean isCloud) {
        this.folders = folders;
        this.isCloud = isCloud;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof EncryptedFolderGroup)) return false;
        EncryptedFolderGroup that = (EncryptedFolderGroup) other;
        // List.equals compares element by element in order, so the same folders in a different
        // order make a different entry.
        if (!this.folders.equals(that.folders)) return false;
        return this.isCloud == that.isCloud;
    }

    @Override
    public final int hashCode() {
        return 31 * folders.hashCode() + (isCloud ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        return "EncryptedGroup(folders=" + folders + ", isCloud=" + isCloud + ")";
    }
}
