/*
 * Value type for a list entry that bundles several motion clips; entries are compared by the whole
 * list, in order.
 */
package app.media;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.List;

/**
 * Group of motion-clip files.
 * files is the list of motion clip Files.
 */
public final class MotionFileGroup extends RecordingSource {

    public final List<File> files;

    public MotionFileGroup(List<File> files) {
        // The list is stored as given, with no null or emptiness check, yet RecordingSource's
        // last-modified lookup needs at least one file in it.
        this.files = files;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MotionFileGroup)) return false;
        MotionFileGroup that = (MotionFileGroup) other;
        // areEqual treats two null lists as equal and otherwise falls back to List.equals.
        return Intrinsics.areEqual(this.files, that.files);
    }

    @Override
    public final int hashCode() {
        return files.hashCode();
    }

    @Override
    public final String toString() {
        return "MotionGroup(files=" + files + ")";
    }
}
