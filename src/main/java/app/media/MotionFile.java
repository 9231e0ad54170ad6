/*
 * Value type for one motion-clip list entry; equality and hash come from its File alone.
 */
package app.media;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

/**
 * Motion-clip file entry.
 * file is the File object of the motion clip.
 */
public final class MotionFile extends RecordingSource {

    public final File file;

    public MotionFile(File file) {
        super();
        // A null file is rejected at construction with Kotlin's null-check exception, so hashCode
        // and the last-modified lookup can use it directly.
        Intrinsics.checkNotNullParameter(file, "file");
        this.file = file;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MotionFile)) return false;
        MotionFile that = (MotionFile) other;
        // File.equals compares abstract paths, so two entries created separately for the same path
        // are equal.
        return Intrinsics.areEqual(this.file, that.file);
    }

    @Override
    public final int hashCode() {
        return file.hashCode();
    }

    @Override
    public final String toString() {
        return "Motion(file=" + file + ")";
    }
}
