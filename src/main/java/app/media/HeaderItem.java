/*
 * List entry that shows a section header; equality and hash code depend only on the label text, so
 * two headers with the same label count as the same item.
 */
package app.media;

import kotlin.jvm.internal.Intrinsics;

public final class HeaderItem extends ListItem {
    public final String label;

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HeaderItem)) {
            return false;
        }
        return Intrinsics.areEqual(this.label, ((HeaderItem) other).label);
    }

    @Override
    public int hashCode() {
        return this.label.hashCode();
    }

    @Override
    public String toString() {
        return "Header(label=" + this.label + ")";
    }

    public HeaderItem(String str) {
        this.label = str;
    }
}
