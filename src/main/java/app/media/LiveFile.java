/*
 * Value type for one live-recording list entry; equality and hash come from its File alone.
 */
package app.media;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

/**
 * Live recording file entry.
 * file is the File object of the live recording.
 */
public final class LiveFile extends RecordingSource {

    public final File file;

    /**
     * No null check is made on file. areEqual in equals accepts nulls, while hashCode and the
     * last-modified lookup call methods on it.
     */
    public LiveFile(File file) {
        super();
        this.file = file;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LiveFile)) return false;
        LiveFile that = (LiveFile) other;
        return Intrinsics.areEqual(this.file, that.file);
    }

    @Override
    public final int hashCode() {
        return file.hashCode();
    }

    @Override
    public final String toString() {
        return "Live(file=" + file + ")";
    }
}
