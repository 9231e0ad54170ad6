/*
 * Value type for one encrypted-folder list entry; two entries are equal only when both the folder
 * File and the cloud flag match.
 */
package app.media;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

/**
 * Encrypted folder entry.
 * folder is the encrypted folder.
 * isCloud marks a cloud entry.
 */
public final class EncryptedFolder extends RecordingSource {

    public final File folder;
    public final boolean isCloud;

    public EncryptedFolder(File folder, boolean isCloud) {
        super();
        // A null folder is rejected here, so hashCode and the last-modified lookup can call
        // methods on it directly.
        Intrinsics.checkNotNullParameter(folder, "folder");
        this.folder = folder;
        this.isCloud = isCloud;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof EncryptedFolder)) return false;
        EncryptedFolder that = (EncryptedFolder) other;
        if (!Intrinsics.areEqual(this.folder, that.folder)) return false;
        return this.isCloud == that.isCloud;
    }

    @Override
    public final int hashCode() {
        // Adds 1231 for true and 1237 for false, the same constants Boolean.hashCode uses, so two
        // entries that differ only in the flag usually hash apart.
        return 31 * folder.hashCode() + (isCloud ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        return "Encrypted(folder=" + folder + ", isCloud=" + isCloud + ")";
    }
}
