/*
 * List entry that wraps one recording; equality and hash code delegate to the wrapped recording,
 * so two entries for equal recordings count as the same item.
 */
package app.media;

import kotlin.jvm.internal.Intrinsics;

public final class VideoItem extends ListItem {
    public final RecordingSource item;

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VideoItem)) {
            return false;
        }
        return Intrinsics.areEqual(this.item, ((VideoItem) other).item);
    }

    @Override
    public int hashCode() {
        return this.item.hashCode();
    }

    @Override
    public String toString() {
        return "Video(item=" + this.item + ")";
    }

    public VideoItem(RecordingSource entry) {
        this.item = entry;
    }
}
